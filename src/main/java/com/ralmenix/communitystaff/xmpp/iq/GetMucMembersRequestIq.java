/*
 * Builds a get-type IQ that asks for the members of one room, identified by its room JID.
 * getChildElementXML places the escaped JID inside a roomJid element in the GetMucMembersIq
 * namespace, which GetMucMembersResponseIq also uses.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetMucMembersRequestIq extends IQ {

	public static final String ROOMJID = "roomJid";
	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMucMembersIq";

	private String roomJid;

	public GetMucMembersRequestIq(String roomJid) {
		this.roomJid = roomJid;
		setType(Type.GET);
	}

	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	@Override
	public String getChildElementXML() {
		// The escaped JID becomes element text, not an attribute, so quotes in it need no special
		// handling.
		String s = "<" + ROOMJID + ">" + StringUtils.escapeForXML(roomJid) + "</" + ROOMJID + ">";
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + s + "</" + ELEMENT + ">";
	}

}
