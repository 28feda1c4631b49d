/*
 * Builds a set-type IQ that carries one room name to the server. The name is sent as the escaped
 * text of a roomName element inside a query element in this class's own namespace. The type is
 * fixed in the constructor, and the room name can be swapped through the setter until the packet
 * is serialised.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class ExitMucRequestIq extends IQ {

	public static final String ROOMNAME = "roomName";
	public static final String ELEMEMT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.ExitMucRequestIq";

	private String roomName;

	public ExitMucRequestIq(String roomName) {
		setType(IQ.Type.SET);
		this.roomName = roomName;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	@Override
	public String getChildElementXML() {
		// The name is escaped first, so a room name such as a&b is sent as a&amp;b inside
		// roomName.
		String s = "<" + ROOMNAME + ">" + StringUtils.escapeForXML(roomName) + "</" + ROOMNAME + ">";
		return "<" + ELEMEMT + " xmlns=\"" + NAMESPACE + "\" >" + s + "</" + ELEMEMT + ">";
	}

	/**
	 * Prints the full stanza for the sample name csdn, showing the IQ wrapper around the query and
	 * roomName elements.
	 */
	public static void main(String[] args) {
		String roomName = "csdn";
		ExitMucRequestIq iq = new ExitMucRequestIq(roomName);
		System.out.println(iq.toXML());
	}
}
