// Stand-in for the customised MjSip's org.zoolu.sip.call.ExtendedCall: a Call with UPDATE and transfer (REFER/NOTIFY).
package org.zoolu.sip.call;

import javax.sip.ServerTransaction;
import javax.sip.header.HeaderAddress;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.dialog.InviteDialog;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionServer;

public class ExtendedCall extends Call {
	private InviteDialog invite_dialog;
	private ExtendedCall transfer_from;
	private ServerTransaction refer_st;

	public ExtendedCall(SipProvider sip_provider, String from_url, String contact_url, String username, String realm, String passwd,
			ExtendedCallListener listener) {
		super(sip_provider, from_url, contact_url, username, realm, passwd, listener);
	}

	/** INVITE without an offer. */
	public void call(String callee, boolean isPPI) {
		invite(callee, null, isPPI);
	}

	/** INVITE with the sdp offer; icsi is not used. */
	public void call(String callee, String sdp, String icsi, boolean isPPI) {
		invite(callee, sdp, isPPI);
	}

	/** Makes this call wait for an INVITE: see getDialog().getInviteTs(). */
	public void getReady() {
		invite_dialog = new InviteDialog(new TransactionServer(sip_provider, this));
	}

	public InviteDialog getDialog() {
		return invite_dialog;
	}

	public ExtendedCall getTransfer_from() {
		return transfer_from;
	}

	public void setTransfer_from(ExtendedCall transfer_from) {
		this.transfer_from = transfer_from;
	}

	/** 200 OK with sdp to the UPDATE. */
	public void acceptUpdate(Message update, String sdp) {
		local_sdp = sdp;
		respond(update.st, update, 200, null, sdp);
	}

	/** 202 Accepted to the REFER. */
	public void acceptTransfer() {
		if (refer_st != null)
			respond(refer_st, new Message(refer_st.getRequest(), refer_st, null), 202, null, null);
	}

	/** Tells the transferor how the new call goes: a NOTIFY with "SIP/2.0 code reason". */
	public void notify(int code, String reason) {
		send(Request.NOTIFY, "message/sipfrag", "SIP/2.0 " + code + " " + reason + "\r\n", (p, resp) -> {
		}, "Event: refer", "Subscription-State: " + (code >= 200 ? "terminated;reason=noresource" : "active"));
	}

	/** REFER to transfer_to. */
	public void transfer(String transfer_to) {
		send(Request.REFER, null, null, (p, resp) -> {
			int code = resp != null ? ((Response) resp.jain).getStatusCode() : 0;
			if (code >= 200 && code < 300)
				listener.onCallTransferAccepted(this, resp);
			else if (code >= 300)
				listener.onCallTransferRefused(this, ((Response) resp.jain).getReasonPhrase(), resp);
		}, "Refer-To: " + new NameAddress(transfer_to), "Referred-By: " + new NameAddress(from_url));
	}

	@Override
	protected void onDialogRequest(ServerTransaction st, Message msg) {
		String method = ((Request) msg.jain).getMethod();
		String body = msg.getBody();
		Message req = new Message(msg.jain, st, msg.dialog);
		if (method.equals(Request.UPDATE)) {
			if (body != null)
				remote_sdp = body;
			listener.onCallUpdate(this, body, req);
		} else if (method.equals(Request.REFER)) {
			refer_st = st;
			listener.onCallTransfer(this, address(msg, "Refer-To"), address(msg, "Referred-By"), req);
		} else {
			respond(st, msg, 200, null, null);
			if (method.equals(Request.NOTIFY) && body != null && body.startsWith("SIP/")) {
				String[] status = body.trim().split(" ", 3);
				int code = Integer.parseInt(status[1]);
				if (code >= 200 && code < 300)
					listener.onCallTransferSuccess(this, msg);
				else if (code >= 300)
					listener.onCallTransferFailure(this, status.length > 2 ? status[2] : "", msg);
			}
		}
	}

	private static NameAddress address(Message msg, String header) {
		javax.sip.header.Header h = msg.jain.getHeader(header);
		return h instanceof HeaderAddress ? new NameAddress(((HeaderAddress) h).getAddress()) : null;
	}
}
