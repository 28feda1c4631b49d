/*
 * Holds the list of chat rooms returned for a rooms query and can write them back out as XML. The
 * provider fills the list through addRoom while parsing. getRooms returns the live list, so any
 * changes a caller makes show up in later serialization. getChildElementXML writes one room
 * element per ChatRoom, with its five fields as escaped attributes that match the ones the
 * provider reads.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetMyMucsResponseIq extends IQ {
	public static final String ELEMEMT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMyMucsIq";

	/**
	 * The list starts empty, so a reply with no room tags gives an empty list rather than null.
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
		buf.append("<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\" >");
		for (ChatRoom cr : rooms) {
			buf.append("<room ");
			buf.append("name=\"" + StringUtils.escapeForXML(cr.getName()) + "\" ");
			buf.append("jid=\"" + StringUtils.escapeForXML(cr.getJid()) + "\" ");
			buf.append("subject=\"" + StringUtils.escapeForXML(cr.getSubject()) + "\" ");
			buf.append("description=\"" + StringUtils.escapeForXML(cr.getDescription()) + "\" ");
			// occupantsCount is kept as the attribute's text and is never parsed as a number, so
			// "3" comes back out as "3".
			buf.append("occupantsCount=\"" + StringUtils.escapeForXML(cr.getOccupantsCount()) + "\" ");
			buf.append(" />");
		}
		buf.append("</" + ELEMEMT + ">");
		return buf.toString();
	}

	/**
	 * Plain holder for one room's attributes, Serializable so that instances can be written with
	 * Java serialization.
	 */
	public static class ChatRoom implements Serializable {
		private static final long serialVersionUID = -2495292091142570395L;
		private String name;
		private String jid;
		private String description;
		private String subject;
		private String occupantsCount;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getJid() {
			return jid;
		}

		public void setJid(String jid) {
			this.jid = jid;
		}

		public String getOccupantsCount() {
			return occupantsCount;
		}

		public void setOccupantsCount(String occupantsCount) {
			this.occupantsCount = occupantsCount;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public String toString() {
			return "ChatRoom [name=" + name + ", jid=" + jid
					+ ", occupantsCount=" + occupantsCount + ", description="
					+ description + ", subject=" + subject + "]";
		}

	}
}
