// Stand-in for MjSip's org.zoolu.sip.call.CallListenerAdapter: an ExtendedCallListener that ignores every event.
package org.zoolu.sip.call;

import java.util.Vector;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;

public abstract class CallListenerAdapter implements ExtendedCallListener {
	/**
	 * Does nothing, so the call stays unanswered; MjSip's adapter rings and accepts here.
	 */
	public void onCallIncoming(Call call, NameAddress callee, NameAddress caller, String sdp, Message invite) {
	}

	/**
	 * Does nothing, so a re-INVITE waits for accept(); MjSip's adapter accepts it.
	 */
	public void onCallModifying(Call call, String sdp, Message invite) {
	}

	public void onCallUpdate(Call call, String sdp, Message update) {
	}

	public void onCallRinging(Call call, Message resp) {
	}

	public void onCallAccepted(Call call, String sdp, Message resp) {
	}

	public void onCallConfirmed(Call call, String sdp, Message ack) {
	}

	public void onCallReInviteAccepted(Call call, String sdp, Message resp) {
	}

	public void onCallReInviteRefused(Call call, String reason, Message resp) {
	}

	public void onCallRefused(Call call, String reason, Message resp) {
	}

	public void onCallRedirection(Call call, String reason, Vector<String> contact_list, Message resp) {
	}

	public void onCallCanceling(Call call, Message cancel) {
	}

	public void onCallClosing(Call call, Message bye) {
	}

	public void onCallClosed(Call call, Message resp) {
	}

	public void onCallTimeout(Call call) {
	}

	public void onCallTransfer(ExtendedCall call, NameAddress refer_to, NameAddress referred_by, Message refer) {
	}

	public void onCallTransferAccepted(ExtendedCall call, Message resp) {
	}

	public void onCallTransferRefused(ExtendedCall call, String reason, Message resp) {
	}

	public void onCallTransferSuccess(ExtendedCall call, Message notify) {
	}

	public void onCallTransferFailure(ExtendedCall call, String reason, Message notify) {
	}
}
