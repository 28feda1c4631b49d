/*
 * Builds a GET IQ that asks for the members of one chat room, identified by the room JID given to
 * the constructor, and writes that JID as a roomJid child inside a namespaced query element.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;

public class GetMucMembersRequestIq extends IQ {
	public static final String ELEMEMT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMucMembersIq";

	public static final String ROOMJID = "roomJid";
	private String roomJid;

	
	public GetMucMembersRequestIq(String roomJid) {
		super();
		this.roomJid = roomJid;
		// The type is fixed to GET here, so callers only need to supply the room JID.
		this.setType(IQ.Type.GET);
	}
	
	public String getRoomJid() {
		return roomJid;
	}

	public void setRoomJid(String roomJid) {
		this.roomJid = roomJid;
	}

	@Override
	public String getChildElementXML() {
		String roomJidXml = "<" + ROOMJID + ">" + roomJid + "</" + ROOMJID + ">";
		return "<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\" >" + roomJidXml + "</" + ELEMEMT + ">";
	}

}
