/*
 * Builds a set-type IQ that sends a room name together with a list of user JIDs.
 * getChildElementXML writes the name and then a users element holding one userJid element per
 * entry. One constructor starts the list with a single JID; the other takes a whole list.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class PullToMucRequestIq extends IQ{
	public static final String ROOMNAME = "roomName";
	public static final String ELEMENT = "query";
	public static final String USERJID = "userJid";
	public static final String USERS = "users";
	public static final String NAMESPACE = "cn.kinglian.openfire.PullToMucRequestIq";
	
	private String roomName;
	/**
	 * The list starts empty, so the single-JID constructor can add to it straight away.
	 */
	private List<String> userJids = new ArrayList<String>();
	
	/**
	 * With one JID the list holds exactly that entry; for example, roomName r and userJid u give
	 * one userJid element u.
	 */
	public PullToMucRequestIq(String roomName, String userJid) {
		setType(IQ.Type.SET);
		this.roomName = roomName;
		if (userJids == null) {
			userJids = new ArrayList<String>();
		}
		userJids.add(userJid);
	}
	/**
	 * The given list is stored as is, not copied, so later changes to it appear in the XML.
	 */
	public PullToMucRequestIq(String roomName, List<String> userJids) {
		setType(IQ.Type.SET);
		this.roomName = roomName;
		this.userJids=userJids;
	}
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
	    // Element order is fixed: roomName first, then users with its userJid children in list
	    // order.
	    buf.append("<"+ROOMNAME+">"+StringUtils.escapeForXML(roomName)+"</"+ROOMNAME+">");
	    buf.append("<"+USERS+">");
	    // An empty list still writes an empty users element.
	    for (String jid : userJids) {
	    	buf.append("<"+USERJID+">"+StringUtils.escapeForXML(jid)+"</"+USERJID+">");
		}
	    buf.append("</"+USERS+">");
		buf.append("</" + ELEMENT + ">");
		return buf.toString();
	}

}
