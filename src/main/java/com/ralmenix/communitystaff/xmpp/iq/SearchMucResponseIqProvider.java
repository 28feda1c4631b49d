/*
 * Parses a room search reply into a SearchMucResponseIq. It builds one ChatRoom from each room
 * element's attributes, prints it, and stops at the closing query tag.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import com.ralmenix.communitystaff.model.bean.ChatRoom;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SearchMucResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		SearchMucResponseIq result = new SearchMucResponseIq();
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG) {
				// Room elements are matched by the literal name room.
				if ("room".equals(xp.getName())) {
					ChatRoom cr = new ChatRoom();
					String name = xp.getAttributeValue("", "name");
					String jid = xp.getAttributeValue("", "jid");
					String subject = xp.getAttributeValue("", "subject");
					String description = xp.getAttributeValue("", "description");
					// Only five attributes are read; naturalName is written by SearchMucResponseIq
					// but not read here, so it stays unset on parsed rooms.
					String occupantsCount = xp.getAttributeValue("", "occupantsCount");

					cr.setName(name);
					cr.setJid(jid);
					cr.setSubject(subject);
					cr.setDescription(description);
					cr.setOccupantsCount(occupantsCount);

					result.addRoom(cr);
					System.out.println("解析数据：" + cr);
				}
			} else if (n == XmlPullParser.END_TAG) {
				// Closing room tags do not match, so the loop runs on until the query end tag.
				if (SearchMucResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
