// Stand-in for the customised MjSip's org.zoolu.sip.message.MessageFactory: builds MESSAGE requests.
package org.zoolu.sip.message;

import javax.sip.message.Request;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;

public class MessageFactory extends BaseMessageFactory {
	public static Message createMessageRequest(SipProvider sip_provider, NameAddress to, NameAddress from, NameAddress contact, String subject, String type,
			String body) {
		Request req = createRequest(sip_provider, Request.MESSAGE, to, from, contact, null, 1, type, body);
		try {
			if (subject != null)
				req.addHeader(SipProvider.headerFactory.createSubjectHeader(subject));
		} catch (Exception e) {
			throw new IllegalArgumentException("Subject: " + subject, e);
		}
		return new Message(req, null, null);
	}
}
