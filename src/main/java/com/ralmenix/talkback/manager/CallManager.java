/*
 * Keeps a fixed array of call slots, one per handle ID, and is the single entry point for
 * starting, answering, holding, converting, transferring and ending talkback calls. SIP callbacks
 * arrive by handle ID and are passed to the matching slot, with the manager changing slot states
 * and broadcasting intents to the UI. Because re-INVITE responses carry no meaning of their own,
 * the manager records which re-INVITE it sent in reinviteEvent and reads it back when the answer
 * comes. Work that must wait for another call to be held or released is stored as a single
 * ForwardQuest and run later by dealQuest. init(Context) must run before the first getInstance(),
 * since the constructor and every broadcast use the static context.
 */
package com.ralmenix.talkback.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.base.PhoneCall.State;
import com.ralmenix.iit.base.PhoneCall.TalkBackType;
import com.ralmenix.talkback.SipType;
import com.ralmenix.talkback.jni.MediaControl;
import com.ralmenix.talkback.media.SdpHelper;
import com.ralmenix.talkback.sip.sipua.SipEngine;
import com.ralmenix.talkback.sip.sipua.UserAgent;
import com.ralmenix.talkback.utils.Logger;

import java.util.ArrayList;

import org.zoolu.sip.call.Call;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

/*******************************************************************************
 * callManager 管理呼叫信息
 * 所有管理和单个呼叫信息的操作的入口点
 *******************************************************************************/
public class CallManager {
    private static final String TAG = "CallManager";
	/**
	 * Lazily created by getInstance(), which takes no lock, so the first call is expected on one
	 * thread.
	 */
	private static CallManager callManager;
	/**
	 * Size of the slot array and thus the range of valid handle IDs, here only 0; with one slot, a
	 * busy slot leaves getIdleCall() returning null.
	 */
	private static final int MAX_CALL_COUNT_NUM = 1;
	/**
	 * Handle of the call currently shown; -1 means none, which is why onCallCanceled tests
	 * topHandle > -1 before indexing.
	 */
	public static int topHandle = -1;
	
	/**
	 * Set by init(); a null value here reaches every CallInfo built by the constructor and makes
	 * sendBroadcast calls fail.
	 */
	private static Context mContext;
	/**
	 * Kind of the last re-INVITE sent, one of the REINVITE_EVENT_* values or -1; only one is
	 * tracked, so a second request sent before the first response overwrites it.
	 */
	private int reinviteEvent = -1;
	private CallInfo[] callInfos;
	
	//reinvite事件类型
	private static final int REINVITE_EVENT_HOLD = 1;			//保持reinvite事件
	private static final int REINVITE_EVENT_UNHOLD = 2;			//恢复reinvite事件
	private static final int REINVITE_EVENT_JUMP2UNHOLD = 3;	//恢复并切换reinvite事件
	private static final int REINVITE_EVENT_VOICE2VIDEO = 4;	//语音转视频reinvite事件
	private static final int REINVITE_EVENT_VIDEO2VOICE = 5;	//视频转语音reinvite事件
	
	/**
	 * Slot to pause once a REINVITE_EVENT_JUMP2UNHOLD is accepted; only unholdAndJump sets it, and
	 * -1 skips the pause.
	 */
	private static int jump_from = -1;
	
	/**
	 * Each slot gets its array index as handle ID, so callInfos[id].getHandleId() == id, which
	 * every lookup by handle relies on.
	 */
	public CallManager(){
		if(mContext == null){
			Logger.e(TAG, "mContext未初始化");
		}
		callInfos = new CallInfo[MAX_CALL_COUNT_NUM];
		for(int i=0;i<MAX_CALL_COUNT_NUM;i++){
			callInfos[i] = new CallInfo(i,mContext);
			callInfos[i].setHandleId(i);
		}
	}
	
	public void clearQuest(){
		forwardQuest = null;
	}
	
	/**
	 * 处理延时操作
	 */
	public void dealQuest(){
		// Queued work: QUEST_ANSWER_VOICE answers the ringing call as voice, QUEST_ANSWER answers it
		// as video, QUEST_UNHOLD unholds a held call. It runs once and is then cleared.
		if(forwardQuest != null){
			if(forwardQuest.getQuestType()==ForwardQuest.QUEST_UNHOLD){  //延迟恢复通话操作
				CallInfo call = callInfos[forwardQuest.getForwardHandleID()];
				if(call != null){
					Logger.d(TAG, "处理延时操作:unhold");
					switchHolding(call.getHandleId());
				}
			}else if(forwardQuest.getQuestType() == ForwardQuest.QUEST_ANSWER_VOICE){//延时接听音频通话
				Logger.d(TAG, "处理延时操作:answer voice");
				// answer() looks for a TALKING call again: if none remains it answers the ringing
				// call directly, otherwise it queues a new quest.
				answer(true,true);
			}else if(forwardQuest.getQuestType() == ForwardQuest.QUEST_ANSWER){
				Logger.d(TAG, "处理延时操作:answer");
				answer(true,false);
			}
			// Cleared after the branch runs, so any quest that answer() or switchHolding() stored
			// during this same run is dropped too.
			forwardQuest = null;
		} 
	}
	
	/**
	 * 获取PhoneCall
	 * @param handleID
	 * @return
	 */
	public PhoneCall getPhoneCall(int handleID){
		// Only 0 through MAX_CALL_COUNT_NUM - 1 are valid; with one slot, handleID 1 or -1 returns
		// null.
		if(handleID < 0 || handleID > MAX_CALL_COUNT_NUM -1){
			return null;
		}
		return callInfos[handleID];
	}
	
	/**
	 * 释放呼叫缓存
	 * @param handleID
	 */
	public void releaseCall(int handleID) {
		if (handleID < 0 || handleID > MAX_CALL_COUNT_NUM - 1) {
			return;
		}
		Log.v(TAG, "释放呼叫缓存handleID:" + handleID);
		// The slot is cleared first; then a quest tied to this handle as its forward ID is
		// dropped, while one tied to it as its backward ID runs now.
		callInfos[handleID].clear();
		if (forwardQuest != null) {
			if (forwardQuest.getForwardHandleID() == handleID) {
				Log.d(TAG, "清除延时任务");
				clearQuest();
			} else if (forwardQuest.getBackwardHandleID() == handleID) {
				Log.d(TAG, "处理后续任务");
				dealQuest();
			}
		}
		// Runs last so that the wake lock and audio player are restored only once every slot,
		// including the one just cleared, is IDLE.
		checkIdle();
	}
  
	/**
	 * Ringing and dialing checks use the State helpers isRinging()/isDialing(), which may group
	 * several states; the active, holding and idle checks compare one exact state.
	 */
	public boolean hasRingingCall() {
		boolean result = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState().isRinging()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean hasActiveCall() {
		boolean result = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.TALKING) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean hasHoldingCall() {
		boolean result = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.HOLDING) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean hasIdleCall() {
		boolean result = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.IDLE) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public boolean hasDailingCall() {
		boolean result = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState().isDialing()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	
	/**
	 * Returns the first IDLE slot or null; takeCall and dail use the result without a null check,
	 * relying on canTake/canDial having found an idle slot.
	 */
	public CallInfo getIdleCall() {
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.IDLE) {
				return callInfos[i];
			}
		}
		return null;
	}
	
	public CallInfo getActiveCall() {
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.TALKING) {
				return callInfos[i];
			}
		}
		return null;
	}
	
	public CallInfo getRingingCall() {
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState().isRinging()) {
				return callInfos[i];
			}
		}
		return null;
	}
	
	public CallInfo getFirstHoldingCall(){
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.HOLDING) {
				return callInfos[i];
			}
		}
		return null;
	}
	
	/**
	 * Compares by reference, so the slot passed in is skipped even while it is still HOLDING.
	 */
	public CallInfo getOtherHoldingCall(CallInfo exceptCall){
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.HOLDING && callInfos[i] != exceptCall) {
				return callInfos[i];
			}
		}
		return null;
	}
	
	public void closeHoldingHeldCallScreen() {
		for (int i = 0; i < callInfos.length; i++) {
			CallInfo info = callInfos[i];
			// Broadcasts CMD_CLOSE_SCREEN for each holding or held call that is not on screen.
			if ((topHandle != info.getHandleId())
					&& ((info.getState() == State.HOLDING) || (info.getState() == State.HELD))) {
				Intent intent = new Intent();
				intent.putExtra("cmd", Commands.CMD_CLOSE_SCREEN);
				intent.putExtra("handleID", info.getHandleId());
				intent.setAction("com.ralmenix.talkback.action.phone");
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Builds a new list on each call, holding the slot objects themselves rather than copies.
	 */
	public ArrayList<PhoneCall> getHoldingCalls() {
		ArrayList<PhoneCall> list = new ArrayList<PhoneCall>();
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() == State.HOLDING) {
				Logger.d(TAG, callInfos[i].toString());
				list.add(callInfos[i]);
			}
		}
		Logger.d(TAG, "getHoldingCalls():" + list.size());
		return list;
	}
	/**
	 * 打开门锁
	 * 需要通过在通话的UserAgent来发送消息
	 */
	public void openlock(int handleID) {
		// handleID must be a valid slot index, since the array is indexed directly without a range
		// check.
		CallInfo call = callInfos[handleID];
		if (call != null && call.getState() != State.IDLE) {
			// Fixed XML body of an unlock request, sent to the call's remote number with a null
			// content type.
			String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?><MESSAGE Version=\"1.0\"><HEADER MsgType=\"MSG_UNLOCK_REQ\" MsgSeq=\"0\" /></MESSAGE>";
			if (call != null) {
				UserAgent ua_ims = SipEngine.getUa(SipType.IMS.getName());
				UserAgent ua_sps = SipEngine.getUa(SipType.CLOUD.getName());
				// The message goes out through the user agent whose SipProvider carries this call,
				// CLOUD (the SPS account) checked first. If neither matches, nothing is sent.
				if (null != ua_sps && ua_sps.getSipProvider() == call.getCall().getSipProvider()) {
					ua_sps.sendMessage(call.getNumber(), content, null);
				} else if (null != ua_ims && ua_ims.getSipProvider() == call.getCall().getSipProvider()) {
					ua_ims.sendMessage(call.getNumber(), content, null);
				}
			}
		}
	}
	
	/**
	 * Picks the user agent whose SipProvider is the one passed in, checking CLOUD before IMS; if
	 * neither matches, the message is dropped.
	 */
	public void sendMessage(String user, SipProvider sip_provider,String body,String content_type){
		UserAgent ua_ims = SipEngine.getUa(SipType.IMS.getName());
		UserAgent ua_sps = SipEngine.getUa(SipType.CLOUD.getName());
		if (null != ua_sps && ua_sps.getSipProvider() == sip_provider) {
			ua_sps.sendMessage(user, body, content_type);
		} else if (null != ua_ims && ua_ims.getSipProvider() == sip_provider) {
			ua_ims.sendMessage(user, body, content_type);
		}
	}
	
	/**
	 * Receivers on the phone action read the "cmd" extra to tell this result apart from other
	 * commands sent on the same action.
	 */
	public void onOpenLockResponse(int resultCode) {
		Intent intent = new Intent();
		intent.putExtra("cmd", Commands.CMD_OPEN_LOCK_RESULT);
		intent.putExtra("resultCode", resultCode);
		intent.setAction("com.ralmenix.talkback.action.phone");
		mContext.sendBroadcast(intent);
	}
	
	public void onLeaveMessageRequest() {
		Intent intent = new Intent();
		intent.putExtra("cmd", Commands.CMD_LEAVE_MESSAGE);
		intent.setAction("com.ralmenix.talkback.action.phone");
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * An INCOMING call is ended and another call resumed; a WAITING call first cancels the
	 * multi-party call on the top slot and is then released at once. Other states are ignored.
	 */
	public synchronized void onCallCanceled(int handleID) {
		CallInfo call = callInfos[handleID];
		if(call != null){
			if(call.getState() == State.INCOMING){
				call.waitASecond();
				call.setState(State.TERMINATE);
				resumeAnotherCall(call);
				call.onEndCall(true,"PEER_CANCEL");
			}else if (call.getState() == State.WAITING){   //先取消多方，再取消主
				if(topHandle > -1){
					CallInfo topCall = callInfos[topHandle];
					if(topCall != null){
						topCall.cancelMutiCall();
					}
				}
				call.setState(State.TERMINATE);
				call.onEndCall(false,"PEER_CANCEL");
				releaseCall(handleID);
			}
		}
	}
	
	/**
	 * Alerting is taken only in exactly DIALING, while acceptance below takes any state for which
	 * isDialing() is true.
	 */
	public synchronized void onCallAlerting(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call != null && (call.getState() == State.DIALING)) {
			call.handleAlerting();
		}
	}
	
	public synchronized void onCallAccepted(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call != null && (call.getState().isDialing())) {
			call.handleAccepted();
		}
	}

	/**
	 * Confirm, re-INVITE and UPDATE events go to the slot whatever its state; the slot decides
	 * what to do.
	 */
	public synchronized void onCallConfirmed(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call != null) {
			call.handleConfirmed();
		}
	}
	

	public synchronized void onReinvite(int handleID, String sdp) {
		CallInfo call = callInfos[handleID];
		if (call != null) {
			call.handleReinvite(sdp);
		}
	}
	
	public synchronized void onUpdate(int handleID, Message update_req, String sdp) {
		CallInfo call = callInfos[handleID];
		if (call != null) {
			call.handleUpdate(update_req, sdp);
		}
	}
	
	/**
	 * IDLE slots are skipped, so an end event that arrives after the slot was released does
	 * nothing.
	 */
	public synchronized void onCallEnded(int handleID, String ReasonCode) {
		CallInfo call = callInfos[handleID];
		if (call != null && call.getState() != State.IDLE) {
			call.waitASecond();
			resumeAnotherCall(call);
			call.setState(State.TERMINATE);
			call.onEndCall(true,ReasonCode);
		}
	}
	
	/**
	 * Undoes the effect of the refused request according to reinviteEvent; a refused hold also
	 * drops any queued follow-up work.
	 */
	public synchronized void onReinviteRefused(int handleID) {
		Logger.d(TAG, "onReinviteRefused(" + handleID + ")");
		final CallInfo call = callInfos[handleID];
		CallInfo ringing;
		if (call != null) {
			switch (reinviteEvent) {
			case REINVITE_EVENT_HOLD:		//hold
				call.onHold(false);
				if (forwardQuest != null && forwardQuest.getQuestType() == ForwardQuest.QUEST_ANSWER) {
					ringing = callInfos[forwardQuest.getForwardHandleID()];
					if (ringing != null && ringing.getTalkbackType() == TalkBackType.DOOR_TALK) {
						// Reset here because the return below skips the reset at the end;
						// answer(false, false) then ends the active call instead of holding it, so
						// a door call can still be answered.
						reinviteEvent = -1;
						answer(false, false);	
						return;
					} else {
						clearQuest();// 中断
					}
				} else {
					clearQuest();// 中断
				}
				break;
			case REINVITE_EVENT_UNHOLD:	//unhold
			case REINVITE_EVENT_JUMP2UNHOLD:
				call.onUnhold(false);
				break;
			case REINVITE_EVENT_VOICE2VIDEO:	//语音转视频
				call.onVoice2Video(true, false);
				break;
			case REINVITE_EVENT_VIDEO2VOICE:
				call.onVideo2Voice(true, false);//视频转语音
				break;
			default:
				Logger.d(TAG, "reinvite event is not regist");
				break;
			}
			reinviteEvent = -1;
		}
	}
	
	/**
	 * Completes the request recorded in reinviteEvent; for a hold, media on that handle is stopped
	 * and queued work tied to this handle runs next.
	 */
	public synchronized void onReinviteAccepted(int handleID) {
		Logger.d(TAG, "onReinviteAccepted(" + handleID + "),reinviteEvent:" + reinviteEvent);
		CallInfo call = callInfos[handleID];
		if (call != null) {
			switch (reinviteEvent) {
			case REINVITE_EVENT_HOLD:   //hold
				call.onHold(true);
				MediaControl.getInstance().stop(handleID);
				if (forwardQuest != null
						&& forwardQuest.getBackwardHandleID() == handleID) {
					// The return skips the reset below, so reinviteEvent keeps whatever
					// dealQuest's path stored, or stays REINVITE_EVENT_HOLD.
					dealQuest();
					return;
				}
				break;
			case REINVITE_EVENT_UNHOLD:		//unhold
				call.onUnhold(true);
				break;
			case REINVITE_EVENT_JUMP2UNHOLD:
				call.onUnhold(true);
				Logger.d(TAG, "jump_from:" + jump_from);
				if (jump_from >= 0 && callInfos[jump_from] != null) {
					callInfos[jump_from].onPause();
				}
				break;
			case REINVITE_EVENT_VOICE2VIDEO:	//语音转视频
				// Even after a 200 OK, a remote SDP without video counts as a refusal of the
				// upgrade.
				if (!SdpHelper.hasVideo(call.getCall().getRemoteSessionDescriptor())) {
					Logger.d(TAG, "对方拒绝视频请求");
					call.onVoice2Video(true, false);
				} else {
					Logger.d(TAG, "对方接受视频请求");
					call.onVoice2Video(true, true);
				}
				break;
			case REINVITE_EVENT_VIDEO2VOICE:	//视频转语音
				call.onVideo2Voice(true, true);
				break;
			default:
				Logger.d(TAG, "reinvite event is not regist");
				break;
			}
			reinviteEvent = -1;
		}
	}
	

	/**
	 * Acts only when the ended call is the one on screen; a different ringing call takes priority
	 * over a held call. Example: topHandle 0 ends while another slot rings, so that slot goes back
	 * to INCOMING and its call-in screen is shown.
	 */
	private void resumeAnotherCall(CallInfo endCall) {
		int handleID = endCall.getHandleId();
		CallInfo ringing = getRingingCall();
		CallInfo holding = getOtherHoldingCall(endCall);
		Logger.d(TAG, "endCall handleID:" + handleID + ", topHandle:" + topHandle);
		if (handleID != topHandle) {
			Logger.d(TAG, "resume nothing");
		} else if (ringing != null && ringing != endCall) {
			ringing.setState(State.INCOMING);
			ringing.onCallin();
			Logger.d(TAG, "resume ringingCall>>>" + ringing + ",endCall>>>" + endCall);
		} else if (holding != null) {
			Logger.d(TAG, "resume holdingCall>>>" + holding);
			switchHolding(getFirstHoldingCall().getHandleId());
		}
	}

	
	/**
	 * 挂断指定呼叫
	 * @param handleID
	 */
	public synchronized void hangup(int handleID) {
		Logger.d(TAG, "hangup handleID:" + handleID);
		CallInfo call = null;
		// A negative handle means "pick automatically" and selects the ringing call, if any.
		if(handleID < 0){   	//根据状态自动选择
			call = getRingingCall();
		}else{
			call = callInfos[handleID];
		}
		if (call != null) {
			if(call != null){
				call.hangup();
			}
			// A WAITING call is not followed by a resume, which matches onCallCanceled, where
			// WAITING calls are released without resuming others.
			if(call.getState() != State.WAITING){
				resumeAnotherCall(call);
			}
		} 
	
	}
	
	
	 /* 挂断全部通话*/
	public synchronized void hangupAll() {
		// Hangs up every slot whatever its state and resumes nothing.
		for (int i = 0; i < callInfos.length; i++) {
			callInfos[i].hangup();
		}
	}

	/**
	 * 接受呼叫
	 * @param holdCurrent 是否保持当前通话
	 * @param accept_voice 是否只接受音频
	 */
	public synchronized void answer(boolean holdCurrent, boolean accept_voice) {
		// With no TALKING call the ringing call is answered now. Otherwise the answer is queued as
		// a ForwardQuest, and the active call is held or hung up so that the quest runs when that
		// completes.
		Log.d(TAG, "enter answer");
		CallInfo ringing = getRingingCall();
		if (ringing != null) {
			CallInfo active = getActiveCall();
			if (active != null) {
				if (accept_voice) {
					Log.d(TAG, "设置延时接听音频电话");
					forwardQuest = new ForwardQuest(ForwardQuest.QUEST_ANSWER_VOICE,active.getHandleId(),ringing.getHandleId());
				} else {
					Log.d(TAG, "设置延时接听视频电话");
					forwardQuest = new ForwardQuest(ForwardQuest.QUEST_ANSWER,active.getHandleId(),ringing.getHandleId());
				}
				if (holdCurrent) {
					Log.d(TAG, "hold active then answer the ringing");
					switchHolding(active.getHandleId());
				} else {
					Log.d(TAG, "end active then answer the ringing");
					active.hangup();
				}
			} else{
				ringing.answerCall(accept_voice);
			}

		} else {
			Log.d(TAG, "no call ringing?");
		}
	}

	/**
	 * Only a VIDEO_TALK call is switched; reinviteEvent is set so onReinviteAccepted/Refused know
	 * to finish a video-to-voice change.
	 */
	public synchronized void video2voice(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call.getTalkbackType() == TalkBackType.VIDEO_TALK) {
			call.video2voice();
			reinviteEvent = REINVITE_EVENT_VIDEO2VOICE;
		}
	}
	
	/**
	 * @param handleID
	 */
	public synchronized void voice2video(int handleID) {
		// Only a VOICE_TALK call is upgraded, and REINVITE_EVENT_VOICE2VIDEO marks the pending
		// response.
		CallInfo call = callInfos[handleID];
		if (call.getTalkbackType() == TalkBackType.VOICE_TALK) {
			call.voice2video();
			reinviteEvent = REINVITE_EVENT_VOICE2VIDEO;
		}
	}
	
	/**
	 * 切换通话得保持状态
	 * @param handleID
	 */
	public synchronized void switchHolding(int handleID) {
		// TALKING: hold it. HOLDING with another TALKING call: hold that one first and queue the
		// unhold. HOLDING alone: unhold it. Any other state does nothing.
		CallInfo call = callInfos[handleID];
		if(call != null){
			Logger.d(TAG,"切换保持通话"+call);
			if (call.getState() == State.TALKING){
				call.holdCall();
				reinviteEvent = REINVITE_EVENT_HOLD;
			}else if (call.getState() == State.HOLDING){
				CallInfo activing = getActiveCall();
				if (activing != null) {		//保持当前通话,并重新通话挂起通话
					Log.d(TAG, "hold active then unhold the holding");
					forwardQuest = new ForwardQuest(ForwardQuest.QUEST_UNHOLD,activing.getHandleId(),call.getHandleId());
					activing.holdCall();
					reinviteEvent = REINVITE_EVENT_HOLD;
				}else{
					call.unholdCall();
					reinviteEvent = REINVITE_EVENT_UNHOLD;
				}
			}
		}
	}
	
	@Deprecated
	public synchronized void unholdAndJump(int handleID, int jumpFrom) {
		Logger.d(TAG, "unholdAndJump(" + handleID + "),jumpFrom:" + jumpFrom);
		CallInfo call = callInfos[handleID];
		if (call != null && call.getState() == State.HOLDING) {
			call.unholdCall();
			reinviteEvent = REINVITE_EVENT_JUMP2UNHOLD;
			jump_from = jumpFrom;
		}
	}
	
	public synchronized void acceptVoice2Video(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call != null) {
			call.acceptVoice2Video();
		}
	}
	
	public synchronized void rejectVoice2Video(int handleID) {
		CallInfo call = callInfos[handleID];
		if (call != null) {
			call.rejectVoice2Video();
		}
	}
	
	/**
	 * Called at the start of takeCall and dail so that a door-monitoring session gives way to a
	 * real call.
	 */
	public void stopMonitoring() {
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getTalkbackType() == PhoneCall.TalkBackType.DOOR_MONITORING) {
				callInfos[i].hangup();
			}
		}
	}
	
	/** 接受呼入呼叫 */
	public synchronized void takeCall(UserAgent ua, Call call, String remote) {
		stopMonitoring();
		// Busy is sent when the call cannot be taken; the audio player is paused only when the
		// call is taken.
		if (canTake()) {
			PhoneManager.getInstance().pauseAudioPlayer();
			boolean hasCallActive = hasActiveCall();
			CallInfo info = getIdleCall();
			info.initIncomingCall(ua, call, remote, hasCallActive);
		} else {
			call.busy();
		}
	}
	
	/**
	 * False if any slot is ringing or dialing; otherwise true only when an idle slot exists.
	 * Example: the single slot is TALKING, so hasIdle stays false and takeCall answers busy.
	 */
	public boolean canTake() {
		boolean can = true;
		boolean hasIdle = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState().isRinging()) {
				can = false;
				break;
			}
			if (callInfos[i].getState().isDialing()) {
				can = false;
				break;
			}
			if (callInfos[i].getState() == State.IDLE) {
				hasIdle = true;
			}
		}
		Logger.d(TAG, "canTake:" + can + ", hasIdle:" + hasIdle);
		return can && hasIdle;
	}
	
	/**
	 * Same rule as canTake, without the log line.
	 */
	public boolean canDial() {
		boolean can = true;
		boolean hasIdle = false;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState().isRinging()) {
				can = false;
				break;
			}
			if (callInfos[i].getState().isDialing()) {
				can = false;
				break;
			}
			if (callInfos[i].getState() == State.IDLE) {
				hasIdle = true;
			}
		}
		return can && hasIdle;
	}
	
	/**
	 * Returns the new handle ID, or -1 on an empty number, an offline or missing user agent, or a
	 * state where dialing is not allowed; ipScName is both the UA key and a SipType constant name.
	 */
	public synchronized int dail(String phoneNum,TalkBackType type,String ipScName) {
		int handleID = -1;
		if (TextUtils.isEmpty(phoneNum)) {
			showTips("被叫号码不正确");
			Logger.v(TAG, "非法被叫号码:" + phoneNum);
			return -1;
		}else{
			Logger.v(TAG, "被叫号码:" + phoneNum);
		}
		UserAgent ua = SipEngine.getUa(ipScName);
		if(ua==null || !SipEngine.isOnline(ipScName)){
			SipType sipType = SipType.valueOf(ipScName);
			if(sipType != null){
				showTips(sipType.getRemark()+"服务未登录");
			}
			return -1;
		}
		stopMonitoring();
		if(!canDial()){
			Log.d(TAG, "cannot dial in current state");
			return -1;
		}
		PhoneManager.getInstance().pauseAudioPlayer();
		CallInfo callInfo = getActiveCall();
		if (callInfo != null) {
			// The active call is put on hold before dialing; the dial goes ahead without waiting
			// for the hold response.
			switchHolding(callInfo.getHandleId());
		} 
		CallInfo info = getIdleCall();
		info.dail(phoneNum, type, ua,null);
		handleID = info.getHandleId();
		return handleID;
	}
	
	/**
	 * Must run before the first getInstance(), because the constructor hands mContext to every
	 * slot.
	 */
	public static void init(Context c) {
		mContext = c;
	}

	public static CallManager getInstance() {
		if (callManager == null){
			callManager = new CallManager();
		}
		return callManager;
	}
	
	/**
	 * Counterpart to pauseAudioPlayer in takeCall and dail: once all slots are IDLE, the wake lock
	 * is released and playback resumes.
	 */
	public void checkIdle() {
		boolean allIdle = true;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() != State.IDLE) {
				allIdle = false;
			}
		}
		if (allIdle) {
			PhoneManager.getInstance().releaseWakeLock();
			PhoneManager.getInstance().resumeAudioPlayer();
		}
	}

	/**
	 * Same all-idle test as checkIdle, without side effects.
	 */
	public boolean isAllIdle(){
		boolean allIdle = true;
		for (int i = 0; i < callInfos.length; i++) {
			if (callInfos[i].getState() != State.IDLE) {
				allIdle = false;
			}
		}
		return allIdle;
	}
	
	/**
	 * INCOMING calls are redirected and TALKING calls transferred; other states are ignored.
	 */
	public synchronized void redirect(int handleID,String redirectPhoneNum) {
		CallInfo call = callInfos[handleID];
		if (State.INCOMING == call.getState()) {
			printLog("REDIRECT");
			call.redirectCall(redirectPhoneNum);
		} else if (State.TALKING == call.getState()) {	
			printLog("REFER/TRANSFER");
			call.transferCall(redirectPhoneNum);
		}
	}
	
	/**
	 * At most one deferred task; setting a new one replaces any task still pending.
	 */
	private ForwardQuest forwardQuest;
	/**
	 * 转移单方通话
	 * @param handleID
	 * @param number
	 * @param ua
	 */
	public void onCallTransfer(int handleID,String number,UserAgent ua) {
		// The new leg is dialed in an idle slot with the same talkback type, passing the original
		// Call; with no idle slot nothing happens.
		CallInfo call = callInfos[handleID];
		if (call != null) {
			CallInfo idle = getIdleCall();
			if (idle != null) {
				idle.dail(number,call.getTalkbackType(),ua,call.getCall());
			}
		}
	}

	/**
	 * UI receivers for SHOWTIPS display the "tips" text.
	 */
	public void showTips(String tipstext) {
		Intent intent = new Intent();
		intent.setAction("com.ralmenix.talkback.action.SHOWTIPS");
		intent.putExtra("tips", tipstext);
		mContext.sendBroadcast(intent);
	}

	void printLog(String log) {
		printLog(log, 1);
	}

	void printLog(String log, int log_level) {
		Logger.v(TAG, log);
	}
	
}
