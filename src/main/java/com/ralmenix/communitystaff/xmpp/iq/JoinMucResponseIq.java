/*
 * Holds the room JID and user JID from a join reply, filled by the provider. getChildElementXML
 * writes them back as roomJid and userJid elements in the JoinMUCIQ namespace.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class JoinMucResponseIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String USERJID = "userJid";
	public static final String ROOMJID = "roomJid";
	public static final String NAMESPACE = "cn.kinglian.openfire.JoinMUCIQ";

	private String roomJid;
	private String userJid;

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	public String getUserJid() {
		return userJid;
	}

	public void setUserJid(String userJid) {
		this.userJid = userJid;
	}

	@Override
	public String getChildElementXML() {
		// Values are escaped on output, and the provider stores them unescaped, so a round trip
		// keeps text such as a&b.
		String s = "<" + ROOMJID + ">" + StringUtils.escapeForXML(roomJid) + "</" + ROOMJID + ">";
		String s1 = "<" + USERJID + ">" + StringUtils.escapeForXML(userJid) + "</" + USERJID + ">";
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + s + s1 + "</" + ELEMENT + ">";
	}
}
