// Stand-in for the customised MjSip's org.zoolu.sip.message.Message: a SIP request or response, a jain-sip message.
package org.zoolu.sip.message;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ListIterator;
import java.util.Vector;

import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.header.FromHeader;
import org.zoolu.sip.header.PAssertedIdentityHeader;
import org.zoolu.sip.header.StatusLine;
import org.zoolu.sip.provider.SipProvider;

public class Message {
	/** The parsed message; null for a blank keep-alive. */
	public final javax.sip.message.Message jain;
	/** Where a received message came in: its server transaction and dialog, if the stack knew them. */
	public final ServerTransaction st;
	public final Dialog dialog;
	private final String text;

	/** Parses the text of a request or response; blank text is a keep-alive. */
	public Message(String str) {
		text = str;
		st = null;
		dialog = null;
		try {
			if (str.trim().length() == 0)
				jain = null;
			else if (str.startsWith("SIP/"))
				jain = SipProvider.messageFactory.createResponse(str);
			else
				jain = SipProvider.messageFactory.createRequest(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad SIP message: " + e.getMessage(), e);
		}
	}

	public Message(javax.sip.message.Message jain, ServerTransaction st, Dialog dialog) {
		this.jain = jain;
		this.st = st;
		this.dialog = dialog;
		text = null;
	}

	private boolean isRequest(String method) {
		return jain instanceof Request && ((Request) jain).getMethod().equals(method);
	}

	public boolean isInvite() {
		return isRequest(Request.INVITE);
	}

	public boolean isNotify() {
		return isRequest(Request.NOTIFY);
	}

	public boolean isMessage() {
		return isRequest(Request.MESSAGE);
	}

	public boolean isOptions() {
		return isRequest(Request.OPTIONS);
	}

	public boolean isOption() {
		return isOptions();
	}

	public boolean isInfo() {
		return isRequest(Request.INFO);
	}

	public boolean isAck() {
		return isRequest(Request.ACK);
	}

	/** The body as UTF-8 text, null if there is none. */
	public String getBody() {
		byte[] body = jain != null ? jain.getRawContent() : null;
		return body != null && body.length > 0 ? new String(body, StandardCharsets.UTF_8) : null;
	}

	public FromHeader getFromHeader() {
		return new FromHeader((javax.sip.header.FromHeader) jain.getHeader(javax.sip.header.FromHeader.NAME));
	}

	/** null for a request. */
	public StatusLine getStatusLine() {
		return jain instanceof Response ? new StatusLine(((Response) jain).getStatusCode(), ((Response) jain).getReasonPhrase()) : null;
	}

	/** null if there are none. */
	public Vector<PAssertedIdentityHeader> getPAssertedIdentityHeaders() {
		Vector<PAssertedIdentityHeader> v = new Vector<PAssertedIdentityHeader>();
		for (ListIterator<?> it = jain.getHeaders("P-Asserted-Identity"); it.hasNext();) {
			String h = it.next().toString();
			v.add(new PAssertedIdentityHeader(h.substring(h.indexOf(':') + 1).trim()));
		}
		return v.isEmpty() ? null : v;
	}

	@Override
	public String toString() {
		return jain != null ? jain.toString() : text;
	}
}
