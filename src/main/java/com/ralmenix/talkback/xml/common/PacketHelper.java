/*
 * Reads message type information straight from raw packet text, without a full XML parse.
 */
package com.ralmenix.talkback.xml.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PacketHelper {
	public static String getMessageType(String packet) {
		// Takes the first MsgType="..." made of word characters, e.g. MsgType="MSG_UNLOCK_REQ"
		// gives "MSG_UNLOCK_REQ", and returns "" when none is found.
		Pattern p = Pattern.compile("MsgType=\"(\\w*)\"");
		Matcher m = p.matcher(packet);
		if (m.find()) {
			return m.group(1);
		}
		return "";
	}

	public static String getRspMessageType(String reqMessageType) {
		String rspMessageType = null;
		// Null or empty input gives null. replace changes every "_REQ" occurrence, not just the
		// suffix.
		if (reqMessageType != null && !"".equals(reqMessageType)) {
			rspMessageType = reqMessageType.replace("_REQ", "_RSP");
		}
		return rspMessageType;
	}

	public static boolean isRequest(String messageType) {
		// A null type throws.
		return messageType.endsWith("_REQ");
	}
}
