/*
 * Parses an add-users reply into a PullToMucResponseIq, reading the roomName text and each userJid
 * text in order. The loop ends at the closing query tag.
 */
package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class PullToMucResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		PullToMucResponseIq result = new PullToMucResponseIq();
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG) {
				if (PullToMucResponseIq.ROOMNAME.equals(xp.getName())) {
					// Stored as parsed text, so &amp; becomes &.
					result.setRoomName(xp.nextText());
				}
				// After nextText the parser sits on the roomName end tag, so this second check
				// does not match the same element.
				if (PullToMucResponseIq.USERJID.equals(xp.getName())) {
					// Each userJid is appended, so the list keeps the order in the reply.
					result.getUserJids().add(xp.nextText());
				}
			} else if (n == XmlPullParser.END_TAG) {
				// The closing users tag does not match, so parsing ends only at the query end tag.
				if (PullToMucResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
