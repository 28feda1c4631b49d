// Stand-in for the customised MjSip's org.zoolu.sip.call.Call: one INVITE call, caller or callee side, over jain-sip transactions and dialog.
package org.zoolu.sip.call;

import java.util.ListIterator;
import java.util.Vector;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.ServerTransaction;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.BaseMessageFactory;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.provider.SipProviderListener;
import org.zoolu.sip.transaction.TransactionServer;
import org.zoolu.sip.transaction.TransactionServerListener;
import org.zoolu.tools.Random;

public class Call implements SipProviderListener, TransactionServerListener {
	static final int IDLE = 0, OUTGOING = 1, INCOMING = 2, ACCEPTED = 3, ACTIVE = 4, CLOSED = 5;

	protected final SipProvider sip_provider;
	protected final String from_url, contact_url, username, realm, passwd;
	protected final ExtendedCallListener listener;
	protected int state = IDLE;
	protected Dialog dialog;
	protected String local_tag = Random.nextNumString(8);
	private String call_id;
	String local_sdp, remote_sdp;
	private int handle_id = -1;
	private boolean auth_tried = false;
	private ClientTransaction invite_ct;
	private ServerTransaction invite_st, reinvite_st;
	private Message invite, reinvite;

	Call(SipProvider sip_provider, String from_url, String contact_url, String username, String realm, String passwd, ExtendedCallListener listener) {
		this.sip_provider = sip_provider;
		this.from_url = from_url;
		this.contact_url = contact_url;
		this.username = username;
		this.realm = realm;
		this.passwd = passwd;
		this.listener = listener;
	}

	public int getHandleId() {
		return handle_id;
	}

	public void setHandleId(int handle_id) {
		this.handle_id = handle_id;
	}

	public String getLocalSessionDescriptor() {
		return local_sdp;
	}

	public void setLocalSessionDescriptor(String sdp) {
		local_sdp = sdp;
	}

	/** The peer's last SDP, null if it sent none. */
	public String getRemoteSessionDescriptor() {
		return remote_sdp;
	}

	public String getFromUrl() {
		return from_url;
	}

	public SipProvider getSipProvider() {
		return sip_provider;
	}

	// ---- caller side

	/** Sends the INVITE; a null sdp sends no offer. ppi adds P-Preferred-Identity (the From address). */
	void invite(String callee, String sdp, boolean ppi) {
		local_sdp = sdp;
		NameAddress from = new NameAddress(from_url);
		try {
			Request req = BaseMessageFactory.createRequest(sip_provider, Request.INVITE, new NameAddress(callee), from, new NameAddress(contact_url), null, 1,
					"application/sdp", sdp);
			if (ppi)
				req.addHeader(SipProvider.headerFactory.createHeader("P-Preferred-Identity", from.toString()));
			call_id = ((CallIdHeader) req.getHeader(CallIdHeader.NAME)).getCallId();
			local_tag = ((FromHeader) req.getHeader(FromHeader.NAME)).getTag();
			sip_provider.addCall(call_id, this);
			state = OUTGOING;
			invite_ct = sip_provider.newClientTransaction(req, (p, resp) -> onInviteResponse(resp));
			dialog = sip_provider.newDialog(invite_ct);
			invite_ct.sendRequest();
		} catch (Exception e) {
			System.err.println("Call.invite: " + e);
			close();
			listener.onCallTimeout(this);
		}
	}

	private void onInviteResponse(Message resp) {
		if (resp == null) {
			if (state == OUTGOING) {
				close();
				listener.onCallTimeout(this);
			}
			return;
		}
		Response r = (Response) resp.jain;
		int code = r.getStatusCode();
		if (code < 200) {
			if (code > 100 && state == OUTGOING) {
				if (resp.getBody() != null)
					remote_sdp = resp.getBody();
				listener.onCallRinging(this, resp);
			}
		} else if (code < 300) {
			sendAck(resp);
			if (state == CLOSED)
				bye();
			else if (state == OUTGOING) {
				state = ACTIVE;
				if (resp.getBody() != null)
					remote_sdp = resp.getBody();
				listener.onCallAccepted(this, remote_sdp, resp);
			}
		} else if ((code == 401 || code == 407) && !auth_tried && passwd != null && state == OUTGOING) {
			auth_tried = true;
			try {
				invite_ct = sip_provider.authenticate(r, invite_ct, username, passwd);
				dialog = sip_provider.newDialog(invite_ct);
				invite_ct.sendRequest();
			} catch (Exception e) {
				System.err.println("Call: digest answer failed: " + e);
				close();
				listener.onCallRefused(this, r.getReasonPhrase(), resp);
			}
		} else if (state == OUTGOING) {
			close();
			if (code < 400) {
				Vector<String> contacts = new Vector<String>();
				for (ListIterator<?> it = r.getHeaders(ContactHeader.NAME); it.hasNext();)
					contacts.add(((ContactHeader) it.next()).getAddress().toString());
				listener.onCallRedirection(this, r.getReasonPhrase(), contacts, resp);
			} else
				listener.onCallRefused(this, r.getReasonPhrase(), resp);
		}
	}

	private void sendAck(Message resp) {
		try {
			Dialog d = resp.dialog != null ? resp.dialog : dialog;
			Request ack = d.createAck(((CSeqHeader) resp.jain.getHeader(CSeqHeader.NAME)).getSeqNumber());
			d.sendAck(sip_provider.route(ack));
		} catch (Exception e) {
			System.err.println("Call: ACK failed: " + e);
		}
	}

	// ---- callee side

	/** The call's first INVITE, from its invite TransactionServer. */
	public void onTransRequest(TransactionServer ts, Message req) {
		invite = req;
		invite_st = ts.getServerTransaction();
		call_id = ((CallIdHeader) req.jain.getHeader(CallIdHeader.NAME)).getCallId();
		sip_provider.addCall(call_id, this);
		state = INCOMING;
		remote_sdp = req.getBody();
		try {
			dialog = sip_provider.newDialog(invite_st);
		} catch (Exception e) {
			System.err.println("Call: no dialog: " + e);
		}
		respond(invite_st, invite, 100, null, null);
		listener.onCallIncoming(this, new NameAddress(((ToHeader) req.jain.getHeader(ToHeader.NAME)).getAddress()),
				new NameAddress(((FromHeader) req.jain.getHeader(FromHeader.NAME)).getAddress()), remote_sdp, req);
	}

	public void ring(String sdp) {
		progress(180, sdp);
	}

	public void ring181(String sdp) {
		progress(181, sdp);
	}

	/** 183 Session Progress with the early-media SDP. */
	public void ring183(String sdp) {
		progress(183, sdp);
	}

	private void progress(int code, String sdp) {
		if (state != INCOMING)
			return;
		if (sdp != null)
			local_sdp = sdp;
		respond(invite_st, invite, code, null, sdp);
	}

	/** 200 OK to the INVITE or to a pending re-INVITE; a null sdp answers with the current local SDP. */
	public void accept(String sdp) {
		if (sdp != null)
			local_sdp = sdp;
		if (state == INCOMING) {
			state = ACCEPTED;
			respond(invite_st, invite, 200, null, local_sdp);
		} else if (reinvite_st != null) {
			respond(reinvite_st, reinvite, 200, null, local_sdp);
			reinvite_st = null;
		}
	}

	public void busy() {
		refuse(486);
	}

	/** 603 Decline. */
	public void refuse() {
		refuse(603);
	}

	/** 302 to the given address. */
	public void redirect(String redirect_to) {
		if (state != INCOMING)
			return;
		state = CLOSED;
		sip_provider.removeCall(call_id);
		Message resp = BaseMessageFactory.createResponse(invite, 302, null, local_tag, new NameAddress(redirect_to), null, null);
		respond(invite_st, resp);
	}

	private void refuse(int code) {
		if (state != INCOMING)
			return;
		close();
		respond(invite_st, invite, code, null, null);
	}

	/** Ends the call as its state asks: CANCEL, refusal, or BYE. */
	public void hangup() {
		if (state == OUTGOING) {
			close();
			try {
				sip_provider.newClientTransaction(invite_ct.createCancel(), (p, resp) -> {
				}).sendRequest();
			} catch (Exception e) {
				System.err.println("Call: CANCEL failed: " + e);
			}
		} else if (state == INCOMING)
			refuse();
		else if (state == ACCEPTED || state == ACTIVE)
			bye();
	}

	private void bye() {
		close();
		try {
			ClientTransaction ct = sip_provider.newClientTransaction(dialog.createRequest(Request.BYE), (p, resp) -> {
				if (resp == null || ((Response) resp.jain).getStatusCode() >= 200)
					listener.onCallClosed(this, resp);
			});
			dialog.sendRequest(ct);
		} catch (Exception e) {
			System.err.println("Call: BYE failed: " + e);
		}
	}

	/** re-INVITE with a new offer. */
	public void modify(String contact, String sdp) {
		// The contact argument is ignored in this stub; MjSip's Call passes it on, and its
		// re-INVITE carries it as the Contact header.
		local_sdp = sdp;
		send(Request.INVITE, "application/sdp", sdp, (p, resp) -> {
			int code = resp != null ? ((Response) resp.jain).getStatusCode() : 0;
			if (code >= 200 && code < 300) {
				sendAck(resp);
				if (resp.getBody() != null)
					remote_sdp = resp.getBody();
				listener.onCallReInviteAccepted(this, resp.getBody(), resp);
			} else if (code >= 300)
				listener.onCallReInviteRefused(this, ((Response) resp.jain).getReasonPhrase(), resp);
		});
	}

	/** Sends a request in the dialog with the given headers ("Name: value"); its responses (null on timeout) go to l. */
	protected void send(String method, String type, String body, SipProviderListener l, String... headers) {
		try {
			Request req = dialog.createRequest(method);
			for (String h : headers) {
				String[] nv = h.split(":", 2);
				req.addHeader(SipProvider.headerFactory.createHeader(nv[0], nv[1].trim()));
			}
			if (body != null) {
				String[] t = type.split("/", 2);
				req.setContent(body, SipProvider.headerFactory.createContentTypeHeader(t[0], t[1]));
			}
			ClientTransaction ct = sip_provider.newClientTransaction(req, l);
			dialog.sendRequest(ct);
		} catch (Exception e) {
			System.err.println("Call: " + method + " failed: " + e);
		}
	}

	protected void close() {
		state = CLOSED;
		if (call_id != null)
			sip_provider.removeCall(call_id);
	}

	protected void respond(ServerTransaction st, Message req, int code, String reason, String sdp) {
		respond(st, BaseMessageFactory.createResponse(req, code, reason, local_tag, code > 100 && code < 300 ? new NameAddress(contact_url) : null,
				sdp != null ? "application/sdp" : null, sdp));
	}

	private void respond(ServerTransaction st, Message resp) {
		try {
			st.sendResponse((Response) resp.jain);
		} catch (Exception e) {
			System.err.println("Call: response failed: " + e);
		}
	}

	/** Requests inside the call's dialog (and CANCEL), from the SipProvider. */
	public void onReceivedMessage(SipProvider provider, Message msg) {
		if (!(msg.jain instanceof Request))
			return;
		String method = ((Request) msg.jain).getMethod();
		String body = msg.getBody();
		if (method.equals(Request.ACK)) {
			if (state == ACCEPTED) {
				state = ACTIVE;
				if (body != null)
					remote_sdp = body;
				listener.onCallConfirmed(this, body, msg);
			}
			return;
		}
		ServerTransaction st;
		try {
			st = msg.st != null ? msg.st : sip_provider.newServerTransaction((Request) msg.jain);
		} catch (Exception e) {
			return;
		}
		if (method.equals(Request.CANCEL)) {
			respond(st, msg, 200, null, null);
			if (state == INCOMING) {
				close();
				respond(invite_st, invite, 487, null, null);
				listener.onCallCanceling(this, msg);
			}
		} else if (method.equals(Request.BYE)) {
			respond(st, msg, 200, null, null);
			if (state != CLOSED) {
				close();
				listener.onCallClosing(this, msg);
			}
		} else if (method.equals(Request.INVITE)) {
			reinvite_st = st;
			reinvite = msg;
			if (body != null)
				remote_sdp = body;
			listener.onCallModifying(this, body, msg);
		} else
			onDialogRequest(st, msg);
	}

	/** Other requests in the dialog: 200. */
	protected void onDialogRequest(ServerTransaction st, Message msg) {
		respond(st, msg, 200, null, null);
	}
}
