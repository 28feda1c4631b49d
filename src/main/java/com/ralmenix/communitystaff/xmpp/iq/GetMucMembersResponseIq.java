/*
 * Holds the member list that comes back for a room-members request.
 * GetMucMembersResponseIqProvider fills it through addMember while parsing, and getChildElementXML
 * can write it back out as one self-closing member element per entry, with attributes. It shares
 * the GetMucMembersIq namespace with the request.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import com.ralmenix.communitystaff.model.bean.MucMember;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class GetMucMembersResponseIq extends IQ {

	public static final String MEMBER = "member";

	public static final String ELEMENT = "query";
	public static final String NAMESPACE = "cn.kinglian.openfire.GetMucMembersIq";

	/**
	 * Members keep insertion order, and getMembers hands out this same list, so callers can change
	 * it directly.
	 */
	private List<MucMember> members = new ArrayList<MucMember>();

	public List<MucMember> getMembers() {
		return members;
	}

	public void addMember(MucMember mucMember) {
		members.add(mucMember);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<" + ELEMENT + " xmlns=\"").append(NAMESPACE).append("\" >");
		for (MucMember member : members) {
			buf.append("<" + MEMBER + " ");
			buf.append("jid=\"" + StringUtils.escapeForXML(member.getJid()) + "\" ");
			buf.append("username=\"" + StringUtils.escapeForXML(member.getUsername()) + "\" ");
			buf.append("name=\"" + StringUtils.escapeForXML(member.getName()) + "\" ");
			buf.append("email=\"" + StringUtils.escapeForXML(member.getEmail()) + "\" ");
			buf.append("type=\"" + StringUtils.escapeForXML(member.getType()) + "\" ");
			// online is written from a boolean as true or false without escaping; every string
			// field is escaped.
			buf.append("online=\"" + member.isOnline() + "\" ");
			buf.append("roomJid=\"" + StringUtils.escapeForXML(member.getRoomJid()) + "\" ");
			// Each member is an empty element, so a parser only needs to read its attributes.
			buf.append(" />");
		}
		buf.append("</" + ELEMENT + ">");
		return buf.toString();
	}
}
