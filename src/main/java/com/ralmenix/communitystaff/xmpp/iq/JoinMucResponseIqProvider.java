package com.ralmenix.communitystaff.xmpp.iq;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class JoinMucResponseIqProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser xp) throws Exception {
		JoinMucResponseIq result = new JoinMucResponseIq();
		while (true) {
			int n = xp.next();
			if (n == XmlPullParser.START_TAG) {
				if (JoinMucResponseIq.ROOMJID.equals(xp.getName())) {
					// nextText reads the element text and leaves the parser on its end tag. The
					// text is stored as parsed, without entity escaping.
					result.setRoomJid(xp.nextText());
				} else if (JoinMucResponseIq.USERJID.equals(xp.getName())) {
					result.setUserJid(xp.nextText());
				}
			} else if (n == XmlPullParser.END_TAG) {
				// Only the closing query tag ends the loop.
				if (JoinMucResponseIq.ELEMENT.equals(xp.getName())) {
					break;
				}
			}
		}
		return result;
	}

}
