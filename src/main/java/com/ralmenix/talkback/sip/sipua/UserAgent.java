package com.ralmenix.talkback.sip.sipua;

import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.talkback.manager.CallManager;
import com.ralmenix.talkback.media.MediaSession;
import com.ralmenix.talkback.media.SdpHelper;
import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.utils.PhoneUtils;

import java.util.Iterator;
import java.util.Vector;

import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.address.NameAddress;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.CallListenerAdapter;
import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.header.PAssertedIdentityHeader;
import org.zoolu.sip.header.StatusLine;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.message.MessageFactory;
import org.zoolu.sip.provider.SipProvider;
import org.zoolu.sip.transaction.TransactionClient;
import org.zoolu.tools.Log;

/**
 * VOIP User Agent.
 * 
 * @see UserAgentProfile
 */
public class UserAgent extends CallListenerAdapter {
	public static final String TAG = "UserAgent";
	/** My profile. */
	public UserAgentProfile user_profile;

	/** SipProvider */
	protected SipProvider sip_provider;

	/**
	 * Logger
	 */
	Log log;

	private ExtendedCall call_transfered;

	/**
	 * 是否适用于测试环境
	 */
	private static final boolean TEST = false;

	public UserAgent(SipProvider sip_provider, UserAgentProfile user_profile) {
		this.sip_provider = sip_provider;
		log = sip_provider.getLog();

		// user profile
		this.user_profile = user_profile;

		// init the contact_url field
		user_profile.initContactAddress(sip_provider);
	}

	public void sendMessage(String targetURL, String message,
			String messageType) {
		printLog("SEND A MESSAGE");
		// A target without "@" gets "@" plus the profile realm, e.g. "1001" becomes "1001@" +
		// realm; this runs before the IMS suffix so the suffix stays at the end.
		targetURL = autoCompleteSipUri(targetURL);
		// IMS profiles mark the target as a telephone number by appending ";user=phone" to the
		// URI.
		if (SipEngine.IMS.equals(user_profile.profileName)) {
			targetURL += ";user=phone";
		}
		NameAddress target = new NameAddress(targetURL);
		NameAddress from = new NameAddress(user_profile.from_url);
		NameAddress contact = new NameAddress(user_profile.contact_url);
		// A null content type falls back to "application/xml"; a non-null type is passed through
		// unchanged.
		if (null == messageType) {
			messageType = "application/xml";
		}
		Message msg = MessageFactory.createMessageRequest(sip_provider, target,
				from, contact, null, messageType, message);
		// Only the request is started here; the null listener means no response or timeout reaches
		// this class.
		TransactionClient t = new TransactionClient(sip_provider, msg, null,
				30000);
		t.request();
	}

	// ************************* Call callbacks *************************
	/**
	 * When a new call is incoming and ring the localPhoneNumber's user
	 * 
	 * @param call
	 *            the call object
	 * @param localPhoneNumber
	 *            the local (callee) address
	 * @param remotePhoneNumber
	 *            the remote caller's address
	 */
	@Override
	public void onCallIncoming(Call call, NameAddress localPhoneNumber,
			NameAddress remotePhoneNumber, String sdp, Message invite) {
		// Do-not-disturb is checked first, so the call is answered busy before any SDP is parsed.
		if (HoriConstants.dontDisturbStauts == 1) {
			call.busy();
			printLog("免打扰生效，拒绝该请求");
			return;
		}
		if (sdp != null) {
			// Any offer containing the text "null" anywhere is refused outright, before parsing.
			if(sdp.indexOf("null")>-1) {
				 
				call.refuse();
				printLog("获取对端sdp失败，拒绝该请求");
				return;
			}
			
			SessionDescriptor remote_sdp = null; 
			// The offer is parsed and a trial answer built only to prove the SDP is usable; the
			// results are discarded, and any exception refuses the call.
			try {
				remote_sdp = new SessionDescriptor(sdp);
				MediaSession ms = new MediaSession(user_profile.from_url,
						sip_provider.getViaAddress(), 999);
				// only checks that an answer can be built from the remote SDP
				SdpHelper.createAnswer(remote_sdp, ms, false);
			} catch (Exception e) {
				e.printStackTrace();
				call.refuse();
				printLog("对端SDP解析发生错误，拒绝本次呼叫");
				return;
			}
		} else {
			// An INVITE without SDP is not refused; it goes on to CallManager like any other call.
			printLog("invite without sdp");
		}

		// IMS profiles show the display form of the caller number, other profiles the raw form.
		String callingNumber = SipEngine.IMS
				.equals(user_profile.profileName) ? PhoneUtils
				.getDisplayPhoneNum(remotePhoneNumber.toString()) : PhoneUtils
				.getRawPhoneNum(remotePhoneNumber.toString());
		// a P-Asserted-Identity number takes precedence
		String paiNum = getPaiTelNo(invite);
		if (null != paiNum) {
			callingNumber = paiNum;
		}
		// The chosen number, not the From address, is what CallManager receives.
		CallManager.getInstance().takeCall(this, call, callingNumber);
	}

	/**
	 * When a re-INVITE is received for the established call.
	 * 
	 * @param call
	 *            the call object
	 * @param reinvite
	 *            the INVITE message
	 */
	@Override
	public void onCallModifying(Call call, String sdp, Message reinvite) {
		printLog("onCallModifying()", 5);
		CallManager.getInstance().onReinvite(call.getHandleId(), sdp);
	}

	/**
	 * When a UPDATE is received for the established call.
	 * 
	 * @param call
	 *            the call object
	 * @param update
	 *            the UPDATE message
	 */
	@Override
	public void onCallUpdate(Call call, String sdp, Message update) {
		printLog("onCallUpdate()", 5);
		CallManager.getInstance().onUpdate(call.getHandleId(), update, sdp);
	}

	/** When a call is remotely ringing. */
	@Override
	public void onCallRinging(Call call, Message resp) {
		CallManager.getInstance().onCallAlerting(call.getHandleId());
	}

	/** When a call is accepted. */
	@Override
	public void onCallAccepted(Call call, @SuppressWarnings("unused") String sdp, Message resp) {
		printLog("onCallAccepted()", 5);
		// For a call placed because of a REFER, the transferor learns the final status before the
		// original call is reported ended.
		ExtendedCall transfer_from = ((ExtendedCall) call).getTransfer_from();
		if (transfer_from != null) {
			StatusLine status_line = resp.getStatusLine();
			int code = status_line.getCode();
			String reason = status_line.getReason();
			transfer_from.notify(code, reason);
			CallManager.getInstance().onCallEnded(transfer_from.getHandleId(), "HANGUP");

			((ExtendedCall) call).setTransfer_from(null);

		}
		CallManager.getInstance().onCallAccepted(call.getHandleId());
	}

	/** When the call is confirmed. */
	@Override
	public void onCallConfirmed(Call call, String sdp, Message ack) {
		printLog("onCallConfirmed()", 5);
		// CallManager hears of the confirmation only when the ACK carries SDP; an ACK without a
		// body is only logged.
		if (sdp != null) {
			printLog("receive ACK with sdp", 5);
			CallManager.getInstance().onCallConfirmed(call.getHandleId());
		}
	}

	/** When a re-INVITE is accepted. */
	@Override
	public void onCallReInviteAccepted(Call call, @SuppressWarnings("unused") String sdp, Message resp) {
		printLog("onCallReInviteAccepted()", 5);
		CallManager.getInstance().onReinviteAccepted(call.getHandleId());
	}

	/**
	 * When a re-INVITE is refused.
	 * 
	 * @param call
	 *            the call object
	 * @param resp
	 *            the response message
	 */
	@Override
	public void onCallReInviteRefused(Call call, @SuppressWarnings("unused") String reason, Message resp) {
		printLog("onCallReInviteRefused()", 5);
		CallManager.getInstance().onReinviteRefused(call.getHandleId());
	}

	/** When a call is refused. */
	@Override
	public void onCallRefused(Call call, String reason, Message resp) {
		printLog("onCallRefused()", 5);
		ExtendedCall transfer_from = ((ExtendedCall) call).getTransfer_from();
		if (transfer_from != null) {
			StatusLine status_line = resp.getStatusLine();
			int code = status_line.getCode();
			transfer_from.notify(code, reason);
			((ExtendedCall) call).setTransfer_from(null);
		}
		// The end reason is the numeric status code as text, e.g. a 486 response gives "486".
		CallManager.getInstance().onCallEnded(call.getHandleId(), String.valueOf(resp.getStatusLine().getCode()));
	}

	/**
	 * When a call is redirected.
	 * 
	 * @param call
	 *            the call object
	 * @param resp
	 *            the response message
	 */
	@Override
	public void onCallRedirection(Call call, String reason, Vector<String> contact_list, Message resp) {
		printLog("onCallRedirection()", 5);
		printLog("REDIRECTION (" + reason + ")", 1);
	}

	@Override
	public void onCallCanceling(Call call, Message cancel) {
		printLog("onCallCanceling()", 5);
		CallManager.getInstance().onCallCanceled(call.getHandleId());
	}

	/** When a call closes (received a BYE) */
	@Override
	public void onCallClosing(Call call, Message bye) {
		printLog("onCallClosing()", 5);
		CallManager.getInstance().onCallEnded(call.getHandleId(), "PEER_BYE");
	}

	@Override
	public void onCallClosed(Call call, Message resp) {
	}

	/** When a call timeouts (no answer). */
	@Override
	public void onCallTimeout(Call call) {
		printLog("onCallTimeout()", 1);
		// The registering agent of this profile is told about the timeout whenever a session
		// exists for the profile name.
		SipSession sipSession = SipEngine.sessionMap.get(user_profile.profileName);
		if (sipSession != null) {
			sipSession.registerAgent.onInviteTimeout();
		}

		ExtendedCall transfer_from = ((ExtendedCall) call).getTransfer_from();
		if (transfer_from != null) {
			// A timed-out transfer target is reported to the transferor as 408.
			int code = 408;
			String reason = "Request Timeout";
			transfer_from.notify(code, reason);
			((ExtendedCall) call).setTransfer_from(null);
		}
	}

	/**
	 * When a Refer-to message is received for the existing call.
	 * 
	 * @param call
	 *            the call object
	 * @param refer_to
	 *            the refer-to address
	 * @param refered_by
	 *            the Referred-By header
	 * @param refer
	 *            the REFER message
	 */
	@Override
	public void onCallTransfer(ExtendedCall call, NameAddress refer_to, NameAddress refered_by, Message refer) {
		printLog("Transfer to " + refer_to.toString(), 1);
		// The REFER is accepted and a 100 Trying NOTIFY is sent before CallManager starts the new
		// call.
		call.acceptTransfer();
		call.notify(100, "Trying");
		CallManager.getInstance().onCallTransfer(call.getHandleId(),refer_to.toString(), this);
	}

	@Override
	public void onCallTransferAccepted(ExtendedCall call, Message resp) {
		printLog("Transfer accepted", 1);
	}

	@Override
	public void onCallTransferRefused(ExtendedCall call, String reason, Message resp) {
		printLog("Transfer refused", 1);
	}

	@Override
	public void onCallTransferSuccess(ExtendedCall call, Message notify) {
		printLog("Transfer successed", 1);
		// Once the transfer has succeeded, the local leg is hung up and reported ended.
		call.hangup();
		CallManager.getInstance().onCallEnded(call.getHandleId(), "HANGUP");
	}

	@Override
	public void onCallTransferFailure(ExtendedCall call, String reason, Message notify) {
		printLog("Transfer failed", 1);
	}

	/** Auto complete sipUri. If the sipUri has no host part, the realm is appended.*/
	private String autoCompleteSipUri(String sipUri) {
		if (sipUri.indexOf("@") < 0) {
			sipUri = sipUri + "@" + user_profile.realm;
		}
		return sipUri;
	}

	/** Adds a new string to the default output */
	void printLog(String str) {
		this.printLog(str, 1);
	}

	/**
	 * Adds a new string to the default output; the level is ignored.
	 */
	void printLog(String str, int level) {

		// The level argument is never used; every message is logged verbosely.
		Logger.v(TAG, str);
	}

	public UserAgentProfile getUserProfile() {
		return user_profile;
	}

	public SipProvider getSipProvider() {
		return sip_provider;
	}

	/**
	 * Returns null when there are no P-Asserted-Identity headers; otherwise the shortest display
	 * number wins, and on equal length the first one is kept.
	 */
	private String getPaiTelNo(Message invite) {
		String telNo = null;
		Vector<PAssertedIdentityHeader> pais = invite.getPAssertedIdentityHeaders();
		if (pais != null) {
			Iterator<PAssertedIdentityHeader> it = pais.iterator();
			while (it.hasNext()) {
				PAssertedIdentityHeader pai = it.next();
				String value = pai.getValue();
				String tel = PhoneUtils.getDisplayPhoneNum(value);
				if (telNo == null) {
					telNo = tel;
				} else {
					if (tel.length() < telNo.length()) {
						telNo = tel;
					}
				}
			}
		}
		return telNo;
	}
}
