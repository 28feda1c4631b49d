/*
 * Holds the version string, a release flag and byte codes for socket transports, with TCP 1 and
 * UDP 2.
 */
package com.ralmenix.talkback.sip.sipua;

public class Constants {

	public static final String VERSION = "1.0";
	
	public static final boolean RELEASE = false;
	
	public class TransportConstants{
		public static final byte UND_SOCK = 0;
		public static final byte TCP_SOCK = 1;
		public static final byte UDP_SOCK = 2;
	}
}
