/*
 * Holds the room name and user JIDs of a reply to PullToMucRequestIq, filled by
 * PullToMucResponseIqProvider. It uses the same namespace and element layout as the request.
 * getChildElementXML writes the escaped name and one userJid per list entry inside users.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PullToMucResponseIq extends IQ{
	public static final String ROOMNAME = "roomName";
	public static final String ELEMENT = "query";
	public static final String USERJID = "userJid";
	public static final String USERS = "users";
	/**
	 * This namespace is identical to the request's.
	 */
	public static final String NAMESPACE = "cn.kinglian.openfire.PullToMucRequestIq";
	
	private String roomName;
	/**
	 * The provider appends to this list through getUserJids, so it must not be null before
	 * parsing.
	 */
	private List<String> userJids = new ArrayList<String>();
	
	public String getRoomName() {
		return roomName;
	}
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	public List<String> getUserJids() {
		return userJids;
	}
	public void setUserJids(List<String> userJids) {
		this.userJids = userJids;
	}
	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<" + ELEMENT + " xmlns=\"").append(NAMESPACE).append("\" >");
	    buf.append("<"+ROOMNAME+">"+StringUtils.escapeForXML(roomName)+"</"+ROOMNAME+">");
	    buf.append("<"+USERS+">");
	    // Entries are written in list order and each one is escaped.
	    for (String jid : userJids) {
	    	buf.append("<"+USERJID+">"+StringUtils.escapeForXML(jid)+"</"+USERJID+">");
		}
	    buf.append("</"+USERS+">");
		buf.append("</" + ELEMENT + ">");
		return buf.toString();
	}
	public static void main(String[] args) {
	}

}
