// Stand-in for MjSip's org.zoolu.sip.message.BaseMessageFactory: builds requests and responses with jain-sip.
package org.zoolu.sip.message;

import java.util.Collections;

import javax.sip.header.ContentTypeHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipStack;
import org.zoolu.tools.Random;

public class BaseMessageFactory {
	/** A new out-of-dialog request to "to"; a null call_id makes a new one. */
	public static Request createRequest(SipProvider sp, String method, NameAddress to, NameAddress from, NameAddress contact, String call_id, long cseq,
			String content_type, String body) {
		try {
			if (call_id == null)
				call_id = Random.nextNumString(12) + "@" + sp.getViaAddress();
			// The Via transport is always "udp" and rport is always asked for in this stub; MjSip
			// takes the transport from the request URI or the provider's default, and adds rport
			// only when the provider is set to.
			ViaHeader via = SipProvider.headerFactory.createViaHeader(sp.getViaAddress(), sp.getPort(), "udp", null);
			via.setRPort();
			Request req = SipProvider.messageFactory.createRequest(to.jain.getURI(), method, SipProvider.headerFactory.createCallIdHeader(call_id),
					SipProvider.headerFactory.createCSeqHeader(cseq, method), SipProvider.headerFactory.createFromHeader(from.jain, Random.nextNumString(8)),
					SipProvider.headerFactory.createToHeader(to.jain, null), Collections.singletonList(via), SipProvider.headerFactory.createMaxForwardsHeader(70));
			if (contact != null)
				req.addHeader(SipProvider.headerFactory.createContactHeader(contact.jain));
			if (SipStack.ua_info != null)
				req.addHeader(SipProvider.headerFactory.createHeader("User-Agent", SipStack.ua_info));
			setBody(req, content_type, body);
			return req;
		} catch (Exception e) {
			throw new IllegalArgumentException(method + " to " + to + ": " + e, e);
		}
	}

	static void setBody(javax.sip.message.Message msg, String content_type, String body) throws Exception {
		if (body == null)
			return;
		String[] type = (content_type != null ? content_type : "application/sdp").split("/", 2);
		ContentTypeHeader ct = SipProvider.headerFactory.createContentTypeHeader(type[0], type[1]);
		msg.setContent(body, ct);
	}

	public static Message createResponse(Message req, int code, String reason, NameAddress contact) {
		return createResponse(req, code, reason, null, contact, null, null);
	}

	/** A null reason is the standard one; a response above 100 gets local_tag (or a new tag) as To tag. */
	public static Message createResponse(Message req, int code, String reason, String local_tag, NameAddress contact, String content_type, String body) {
		try {
			Response resp = SipProvider.messageFactory.createResponse(code, (Request) req.jain);
			if (reason != null)
				resp.setReasonPhrase(reason);
			ToHeader to = (ToHeader) resp.getHeader(ToHeader.NAME);
			if (code > 100 && to.getTag() == null)
				to.setTag(local_tag != null ? local_tag : Random.nextNumString(8));
			if (contact != null)
				resp.addHeader(SipProvider.headerFactory.createContactHeader(contact.jain));
			if (SipStack.server_info != null)
				resp.addHeader(SipProvider.headerFactory.createHeader("Server", SipStack.server_info));
			setBody(resp, content_type, body);
			return new Message(resp, req.st, req.dialog);
		} catch (Exception e) {
			throw new IllegalArgumentException("response " + code + ": " + e, e);
		}
	}
}
