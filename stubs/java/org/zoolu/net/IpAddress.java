// Stand-in for the customised MjSip's org.zoolu.net.IpAddress: the address the SIP stack binds to.
package org.zoolu.net;

import java.net.InetAddress;

public class IpAddress {
	/** The address the local host name resolves to; 127.0.0.1 when it cannot be resolved. */
	public static String getLocalIpAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			return "127.0.0.1";
		}
	}
}
