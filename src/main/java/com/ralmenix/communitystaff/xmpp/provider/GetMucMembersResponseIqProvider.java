/*
 * Turns the child element of a members reply into a GetMucMembersResponseIq, adding one MucMember
 * for each member tag with its jid, username, email, type and online attributes.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMucMembersResponseIqProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser xp) throws Exception {

		GetMucMembersResponseIq result = new GetMucMembersResponseIq();
		// Reads events until the closing query tag; member tags are picked up at any depth, and
		// all other start tags are skipped.
		while (true) {

			int eventType = xp.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("member".equals(xp.getName())) {
					GetMucMembersResponseIq.MucMember mucMember = new GetMucMembersResponseIq.MucMember();
					String jid = xp.getAttributeValue("", "jid");
					String username = xp.getAttributeValue("", "username");
					String email = xp.getAttributeValue("", "email");
					String type = xp.getAttributeValue("", "type");
					String online = xp.getAttributeValue("", "online");
					// Only the exact string "true" sets online, so a missing or different value
					// leaves the flag unset.
					if ("true".equals(online)){
						mucMember.setOnline(true);
					}

					mucMember.setJid(jid);
					mucMember.setUsername(username);
					mucMember.setEmail(email);
					mucMember.setType(type);

					result.addMember(mucMember);
				}
			} else if ((eventType == XmlPullParser.END_TAG)
					&& "query".equals(xp.getName())) {
				break;
			}
		}

		return result;
	}
}
