// Stand-in for the customised MjSip's org.zoolu.net.IpAddress: the address the SIP stack binds to.
package org.zoolu.net;

public class IpAddress {
	/** The device's address: system property sip.localAddress, by default loopback, where the servers are here. */
	public static String getLocalIpAddress() {
		return System.getProperty("sip.localAddress", "127.0.0.1");
	}
}
