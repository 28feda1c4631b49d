/*
 * Builds a get-type IQ that names a room and a user JID, both as escaped element text inside a
 * query element in the JoinMUCIQ namespace. JoinMucResponseIq uses the same namespace and element
 * names for the reply. Both values are set in the constructor and can be changed through setters
 * before sending.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class JoinMucRequestIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String USERJID = "userJid";
	public static final String ROOMJID = "roomJid";
	public static final String NAMESPACE = "cn.kinglian.openfire.JoinMUCIQ";

	private String roomJid;
	private String userJid;

	/**
	 * The IQ type is fixed at get; the first argument is the room and the second the user, so
	 * swapping them swaps the XML elements.
	 */
	public JoinMucRequestIq(String roomJid, String userJid) {
		setType(IQ.Type.GET);
		this.roomJid = roomJid;
		this.userJid = userJid;
	}

	@Override
	public String getChildElementXML() {
		// Reads through the getters, so values changed with the setters after construction are the
		// ones sent.
		String s = "<" + ROOMJID + ">" + StringUtils.escapeForXML(getRoomJid()) + "</" + ROOMJID + ">";
		String s1 = "<" + USERJID + ">" + StringUtils.escapeForXML(getUserJid()) + "</" + USERJID + ">";
		// roomJid always comes before userJid inside the query element.
		return "<" + ELEMENT + " xmlns=\"" + NAMESPACE + "\" >" + s + s1 + "</" + ELEMENT + ">";
	}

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
}
