// Stand-in for MjSip's org.zoolu.sip.provider.SipStack: the stack-wide settings the app sets and reads.
package org.zoolu.sip.provider;

public class SipStack {
	public static int debug_level = 1;
	public static long max_retransmission_timeout = 4000;
	public static String[] default_transport_protocols = { "udp" };
	/** User-Agent header of requests, Server header of responses. */
	public static String ua_info = null;
	public static String server_info = null;
	public static int default_expires = 3600;
	public static int default_port = 5060;

	/** No settings file is read: the values above are the settings. */
	public static void init(String file) {
	}
}
