/*
 * Holds the room list from a room search reply. SearchMucResponseIqProvider adds the rooms, and
 * getChildElementXML writes one self-closing room element per ChatRoom, with its attributes.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import com.ralmenix.communitystaff.model.bean.ChatRoom;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class SearchMucResponseIq extends IQ {

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.SearchMUCIQ";

	/**
	 * Rooms keep insertion order, and getRooms hands out this same list.
	 */
	private List<ChatRoom> rooms = new ArrayList<ChatRoom>();

	public void addRoom(ChatRoom cr) {
		rooms.add(cr);
	}

	public List<ChatRoom> getRooms() {
		return rooms;
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		// Uses the same namespace as SearchMucRequestIq.
		buf.append("<query xmlns=\"").append(NAMESPACE).append("\" >");
		for (ChatRoom cr : rooms) {
			buf.append("<room ");
			buf.append("name=\"" + StringUtils.escapeForXML(cr.getName()) + "\" ");
			buf.append("naturalName=\"" + StringUtils.escapeForXML(cr.getNaturalName()) + "\" ");
			buf.append("jid=\"" + StringUtils.escapeForXML(cr.getJid()) + "\" ");
			buf.append("subject=\"" + StringUtils.escapeForXML(cr.getSubject()) + "\" ");
			buf.append("description=\"" + StringUtils.escapeForXML(cr.getDescription()) + "\" ");
			// The occupant count is not escaped, unlike the string attributes.
			buf.append("occupantsCount=\"" + cr.getOccupantsCount() + "\" ");
			buf.append(" />");
		}
		buf.append("</query>");
		return buf.toString();
	}
}
