// Stand-in for MjSip's org.zoolu.sip.call.ExtendedCallListener: the events of a call (ExtendedCall).
package org.zoolu.sip.call;

import java.util.Vector;

import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.message.Message;

public interface ExtendedCallListener {
	void onCallIncoming(Call call, NameAddress callee, NameAddress caller, String sdp, Message invite);

	void onCallModifying(Call call, String sdp, Message invite);

	void onCallUpdate(Call call, String sdp, Message update);

	void onCallRinging(Call call, Message resp);

	void onCallAccepted(Call call, String sdp, Message resp);

	void onCallConfirmed(Call call, String sdp, Message ack);

	void onCallReInviteAccepted(Call call, String sdp, Message resp);

	void onCallReInviteRefused(Call call, String reason, Message resp);

	void onCallRefused(Call call, String reason, Message resp);

	void onCallRedirection(Call call, String reason, Vector<String> contact_list, Message resp);

	void onCallCanceling(Call call, Message cancel);

	void onCallClosing(Call call, Message bye);

	void onCallClosed(Call call, Message resp);

	void onCallTimeout(Call call);

	void onCallTransfer(ExtendedCall call, NameAddress refer_to, NameAddress referred_by, Message refer);

	void onCallTransferAccepted(ExtendedCall call, Message resp);

	void onCallTransferRefused(ExtendedCall call, String reason, Message resp);

	void onCallTransferSuccess(ExtendedCall call, Message notify);

	void onCallTransferFailure(ExtendedCall call, String reason, Message notify);
}
