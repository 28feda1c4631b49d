/*
 * Call-end reason strings: three named events plus SIP status codes 603 Decline, 404 Not Found,
 * 480 Temporarily Unavailable and 486 Busy Here.
 */
package com.ralmenix.iit.base;

public class CalloffReason {
	public static final String HANGUP = "HANGUP";
	public static final String PEER_BYE = "PEER_BYE";
	public static final String PEER_CANCEL = "PEER_CANCEL";
	public static final String DECLINE = "603";
	public static final String NOT_FOUND = "404";
	public static final String TEMPORARILY_UNAVAILABLE = "480";
	public static final String BUSY_HERE = "486";
}
