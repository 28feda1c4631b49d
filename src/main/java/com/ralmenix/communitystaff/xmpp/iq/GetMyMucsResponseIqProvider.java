/*
 * Parses a my-rooms reply into a GetMyMucsResponseIq. Each room start tag gives one ChatRoom,
 * built from eight attributes, and the loop ends at the closing query tag. Each parsed room is
 * also printed to standard output.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import com.ralmenix.communitystaff.model.bean.ChatRoom;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class GetMyMucsResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		GetMyMucsResponseIq result = new GetMyMucsResponseIq();
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG) {
				// Room elements are matched by the literal name room rather than a shared
				// constant.
				if ("room".equals(xp.getName())) {
					ChatRoom cr = new ChatRoom();
					String name = xp.getAttributeValue("", "name");
					String naturalName = xp.getAttributeValue("", "naturalName");
					String jid = xp.getAttributeValue("", "jid");
					String subject = xp.getAttributeValue("", "subject");
					String description = xp.getAttributeValue("", "description");
					String occupantsCount = xp.getAttributeValue("", "occupantsCount");
					// maxUsers and creationDate are read here even though GetMyMucsResponseIq
					// never writes them; a missing attribute yields null from getAttributeValue.
					String maxUsers = xp.getAttributeValue("", "maxUsers");
					String creationDate = xp.getAttributeValue("", "creationDate");

					cr.setName(name);
					cr.setNaturalName(naturalName);
					cr.setJid(jid);
					cr.setSubject(subject);
					cr.setDescription(description);
					cr.setOccupantsCount(occupantsCount);
					cr.setMaxUsers(maxUsers);
					cr.setCreationDate(creationDate);

					result.addRoom(cr);
					// Prints each ChatRoom as it is added, using its toString.
					System.out.println("解析数据：" + cr);
				}
			} else if (n == XmlPullParser.END_TAG) {
				// A closing room tag does not match, so parsing carries on until the closing query
				// tag.
				if (GetMyMucsResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
