/*
 * Carries a room JID and a user JID for a join-room exchange and writes them as roomJid and
 * userJid child elements inside a namespaced query element. No type is set here, so the IQ keeps
 * its default type.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class JoinMucResponseIq extends IQ {
	public static final String ELEMEMT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.JoinMUCIQ";

	public static final String ROOMJID = "roomJid";
	public static final String USERJID = "userJid";
	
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
		// The order is fixed: roomJid comes first, then userJid.
		String roomJidXml = "<" + ROOMJID + ">" + roomJid + "</" + ROOMJID + ">";
		String userJidXml = "<" + USERJID + ">" + userJid + "</" + USERJID + ">";
		return "<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\" >" + roomJidXml + userJidXml + "</" + ELEMEMT + ">";
	}

}
