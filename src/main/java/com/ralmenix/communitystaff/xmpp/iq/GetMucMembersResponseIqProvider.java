/*
 * Turns the query element of a room-members reply into a GetMucMembersResponseIq. It walks the
 * parser event by event and builds one MucMember from each member element's attributes. It stops
 * at the closing query tag and returns the filled packet.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import com.ralmenix.communitystaff.model.bean.MucMember;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMucMembersResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		GetMucMembersResponseIq result = new GetMucMembersResponseIq();
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG) {
				// Start tags with any other name are passed over, so extra elements inside query
				// do no harm.
				if (GetMucMembersResponseIq.MEMBER.equals(xp.getName())) {
					MucMember mucMember = new MucMember();
					String jid = xp.getAttributeValue("", "jid");
					String username = xp.getAttributeValue("", "username");
					String name = xp.getAttributeValue("", "name");
					String email = xp.getAttributeValue("", "email");
					String type = xp.getAttributeValue("", "type");
					String roomJid = xp.getAttributeValue("", "roomJid");
					String online = xp.getAttributeValue("", "online");
					// Only the exact text true sets the flag; a missing attribute or, for example,
					// True leaves setOnline uncalled.
					if ("true".equals(online)) {
						mucMember.setOnline(true);
					}
					mucMember.setJid(jid);
					mucMember.setUsername(username);
					mucMember.setName(name);
					mucMember.setEmail(email);
					mucMember.setType(type);
					mucMember.setRoomJid(roomJid);
					result.addMember(mucMember);
				}
			} else if (n == XmlPullParser.END_TAG) {
				// A closing member tag does not match here, so the loop runs on until the closing
				// query tag.
				if (GetMucMembersResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
