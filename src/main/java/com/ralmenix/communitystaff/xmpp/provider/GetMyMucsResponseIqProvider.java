/*
 * Parses a rooms reply into GetMyMucsResponseIq. It builds a ChatRoom from the name, jid, subject,
 * description and occupantsCount attributes of each room tag and adds the rooms in document order.
 */
package com.ralmenix.communitystaff.xmpp.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMyMucsResponseIqProvider implements IQProvider {

	public IQ parseIQ(XmlPullParser xp) throws Exception {
		GetMyMucsResponseIq result = new GetMyMucsResponseIq();
		// The loop stops at the end tag named by ELEMEMT ("query"); XmlPullParser returns null for
		// any missing attribute, and that null is stored.
		while (true) {

			int eventType = xp.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("room".equals(xp.getName())) {
					GetMyMucsResponseIq.ChatRoom cr = new GetMyMucsResponseIq.ChatRoom();
					String name = xp.getAttributeValue("", "name");
					String jid = xp.getAttributeValue("", "jid");
					String subject = xp.getAttributeValue("", "subject");
					String description = xp.getAttributeValue("", "description");
					String occupantsCount = xp.getAttributeValue("", "occupantsCount");

					cr.setName(name);
					cr.setJid(jid);
					cr.setSubject(subject);
					cr.setDescription(description);
					cr.setOccupantsCount(occupantsCount);

					result.addRoom(cr);
					// Prints each parsed room to standard output using ChatRoom.toString.
					System.out.println("解析数据：" + cr);

				}
			} else if ((eventType == XmlPullParser.END_TAG)
					&& GetMyMucsResponseIq.ELEMEMT.equals(xp.getName())) {
				break;
			}
		}

		return result;
	}
}
