/*
 * Holds the state of one SIP talkback call, keyed by handleID, and drives it from setup to
 * hang-up. An outgoing call starts in dail; an incoming call starts in initIncomingCall and is
 * answered in answerCall. Both build SDP through SdpHelper and a MediaSession, and the negotiated
 * media settings are parsed into phoneParam. The handle* methods react to later SIP events
 * (ringing, 2xx, ACK, re-INVITE, UPDATE) and renegotiate media. The hold, unhold, video2voice and
 * voice2video methods start such exchanges from this side. Progress is reported to screens by
 * starting activities and by broadcasting Intents that carry handleID. The call, mediaSession and
 * ua fields must be set by dail or initIncomingCall before the other SIP methods run, and clear
 * resets every field so the instance can be reused.
 */
package com.ralmenix.talkback.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.utils.CommonUtil;
import com.ralmenix.talkback.SipType;
import com.ralmenix.talkback.jni.MediaControl;
import com.ralmenix.talkback.jni.PhoneParam;
import com.ralmenix.talkback.media.MediaSession;
import com.ralmenix.talkback.media.SdpHelper;
import com.ralmenix.talkback.schedule.AutoRejectTimerTask;
import com.ralmenix.talkback.sip.sipua.SipEngine;
import com.ralmenix.talkback.sip.sipua.UserAgent;
import com.ralmenix.talkback.sip.sipua.UserAgentProfile;
import com.ralmenix.talkback.utils.Logger;
import com.ralmenix.talkback.utils.PhoneUtils;

import java.util.Timer;

import org.zoolu.sdp.MediaDescriptor;
import org.zoolu.sdp.SessionDescriptor;
import org.zoolu.sip.call.Call;
import org.zoolu.sip.call.ExtendedCall;
import org.zoolu.sip.message.Message;
import org.zoolu.sip.provider.SipProvider;

/**
 * One instance per call handle. The fields below are read and written across the SIP callbacks, so
 * their values depend on which setup path (dail or initIncomingCall) ran first.
 */
public class CallInfo implements PhoneCall {
    private static final String TAG = "CallInfo";
    private static final boolean DEBUG = true;
    /**
     * 90 seconds. Scheduled by dail for every outgoing call and by initIncomingCall for an
     * incoming door-talk call after its 183. answerCall and handleAccepted cancel it once the call
     * is answered.
     */
    private static final long AUTO_REJECT_DELAY_MS=90*1000;//等待应答的时间长度
    /**
     * 65 seconds. Scheduled only in handleAccepted, once an outgoing door-monitoring call has been
     * answered, so monitoring is cut off after this time.
     */
    private static final long AUTO_REJECT_MONITORING_DELAY_MS=65*1000;//门口监视中自动挂断电话的时间长度

	/**
	 * Passed to the SIP call, MediaControl, BaseEngine, AutoRejectTimerTask and every broadcast,
	 * so receivers can tell which call an event belongs to.
	 */
	private int handleID;
    private String number;
    /**
     * Wall-clock milliseconds when the call was placed or received; waitASecond measures against
     * it.
     */
    private long date;
    /**
     * SystemClock.elapsedRealtime() taken when the call connects; stays 0 until then and is sent
     * in the end-of-call broadcasts.
     */
    private long base;
    private int duration;
    private boolean incoming=true;
    private boolean isVideoCall=true;
    /**
     * Created in dail, in answerCall and in initIncomingCall for door talk. Every later SDP built
     * from it is preceded by increaseVersion, so it must not be null when a re-INVITE, UPDATE,
     * hold or conversion runs.
     */
    MediaSession mediaSession;
    private ExtendedCall call;
    /**
     * Media settings parsed from the local and remote SDP. It is replaced after each exchange, and
     * door calls overwrite videoDirect and mode after parsing.
     */
    PhoneParam phoneParam;
    /**
     * Set once initIncomingCall has sent a 183 with SDP. answerCall then reuses that local SDP
     * instead of building a second answer.
     */
    private boolean send183=false;
    /**
     * Wall-clock time of onInCall; 0 means not yet connected, which waitASecond uses to skip the
     * in-call check.
     */
    private long incallTime=0;
    private UserAgent ua;
    private Context mContext;
    PhoneCall.State mState = PhoneCall.State.IDLE;
    PhoneCall.TalkBackType talkbackType = PhoneCall.TalkBackType.UNDIFINED;
    /**
     * True when the incoming INVITE carried no SDP. In that case the 200 OK must carry the offer,
     * and answerCall skips media parsing and onInCall.
     */
    private boolean inviteWithoutSdp=false;
    
    /**
     * At most one pending timer exists; null means none is scheduled.
     */
    private Timer autoRejectTimer=null;
    
    public CallInfo(int handle, Context c) {
    	handleID = handle;
        mContext = c;
    }
    /**
     * Leaves handleID at 0 until setHandleId is called.
     */
    public CallInfo(Context c) {
        mContext = c;
    }
    
    //将该电话数据设置为空状态
    public void clear  (){
        // Setting IDLE first goes through setState, so a call still in ALERTING has its ringback
        // stopped. Note that talkbackType becomes null here, not UNDIFINED.
        setState(PhoneCall.State.IDLE);
        setBase(0);
        setCall(null);
        setDate(0);
        setDuration(0);
        setIncoming(true);
        setNumber(null);
        setPhoneParam(null);
        setMediaSession(null);
        setTalkBackType(null);
        send183 =false;
        inviteWithoutSdp=false;
        incallTime=0;
        setVideoCall(true);//视频电话
        setUa(null);
        // Cancels any pending timer, so an AutoRejectTimerTask from the finished call cannot fire
        // for this handle after reset.
        unsetAutoReject();
    }


    /**
     * Broadcasts CMD_PAUSE_CALL for this handle.
     */
    public void onPause(){
        Logger.d(TAG, "发起暂停电话，临时关闭窗口的广播");
        Intent intent = new Intent();
        intent.putExtra("cmd", Commands.CMD_PAUSE_CALL);
        intent.putExtra("handleID", handleID);
        intent.setAction("com.ralmenix.talkback.action.phone");
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Starts the ringtone, then shows a screen. Only DOOR_TALK goes through showActivity (the
     * door-talk screen); every other type gets CallinActivity.
     */
    public void onCallin(){
        MediaManager.getInstance().palyRingtone();
        if(talkbackType==PhoneCall.TalkBackType.DOOR_TALK)//门口对讲
            showActivity();
        else
            showCallinActivity();
    }


    /**
     * The transfered flag is true when dail received a call to transfer from. Ringback still
     * plays, but CalloutActivity is not started and topHandle is left unchanged. Door monitoring
     * gets neither ringback nor a callout screen. The hold screen is closed in every case.
     */
    public void onOutgoingCall(boolean transfered){
        log("onOutgoingCall() 被调用");
        PhoneManager.getInstance().checkWifi();
        //启动callOut布局
        if(talkbackType != PhoneCall.TalkBackType.DOOR_MONITORING){//不是门口监视
            PhoneManager.getInstance().playRingBack();//播放回铃音
            if(!transfered){
                // Marks this call as the one on screen; showActivity and unholdCall also read or
                // set it.
                CallManager.topHandle=handleID;
                Intent newIntent = createIntent("com.ralmenix.iit.activity.call.CalloutActivity");//拨打电话时callout的activity
                newIntent.putExtra("handleID", handleID);
                mContext.startActivity(newIntent);
            }
        }
        CallManager.getInstance().closeHoldingHeldCallScreen();//保持或被保持挂起界面
    }
    /**
     * Stops ringtone and ringback, then notifies screens by type. For door talk and monitoring
     * answered from WAITING, it first starts the screen and then blocks the calling thread for 1
     * second before broadcasting CMD_IN_CALL. Other types show their screen and broadcast
     * CMD_CLOSE_PROGRESSING.
     */
    public void onInCall(boolean callwait ){
        Logger.d(TAG,"inCall()");
        // Recorded before the UI steps so waitASecond can hold off a hang-up within the first
        // second of talk.
        incallTime=System.currentTimeMillis();
        PhoneManager.getInstance().stopRingtone();
        PhoneManager.getInstance().stopRingBack();
        if(talkbackType==PhoneCall.TalkBackType.DOOR_TALK||talkbackType==PhoneCall.TalkBackType.DOOR_MONITORING){//门口对讲或门口监视
            if(callwait){
                showActivity();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }//END if(callwait)
            Intent intent = new Intent();
            intent.putExtra("cmd", Commands.CMD_IN_CALL);
            intent.putExtra("handleID", handleID);
            intent.setAction(getAction(talkbackType));
            mContext.sendBroadcast(intent);
        }else{
            showActivity();//CallActivity
            Intent intent = new Intent();
            intent.putExtra("cmd",Commands.CMD_CLOSE_PROGRESSING);
            intent.putExtra("handleID",handleID);
            intent.setAction("com.ralmenix.talkback.action.phone");
            mContext.sendBroadcast(intent);
        }
    }
    /**
     * The broadcast flag controls only the CMD_END_CALL and CMD_CLOSE_SCREEN intents; the
     * IM_CALL_END intent is always sent. hangup passes false for a waiting call, which is released
     * instead.
     */
    public void onEndCall(boolean broadcast,String reason){
        log("onEndCall() 被调用");
        // The ringtone is kept when another call is still ringing, so ending this call does not
        // silence a waiting one.
        if(!CallManager.getInstance().hasRingingCall())
            PhoneManager.getInstance().stopRingtone();
        PhoneManager.getInstance().stopRingBack();
        MediaManager.getInstance().playEndTone();
        //记录通讯记录
        String number=this.number;
        long date=this.date;
        long base=this.base;
        boolean incoming= this.incoming;
        int type;
        // Only VIDEO_TALK maps to 1. Every other type, including DOOR_TALK, DOOR_MONITORING and a
        // null type after clear, maps to 2.
        if(talkbackType==PhoneCall.TalkBackType.VIDEO_TALK)
            type=1;//可视对讲
        else
            type=2;
        //waitASecond()保证对方有时间关闭摄像头
        waitASecond();
        BaseEngine.mediaClose(handleID);

       	Intent intentIM = new Intent();
       	intentIM.setAction("com.ralmenix.talkback.action.IM_CALL_END");
       	intentIM.putExtra("package", mContext.getPackageName());
       	intentIM.putExtra("number", number);
       	intentIM.putExtra("type", type);
       	intentIM.putExtra("base", base);
       	// 0 for an incoming call, 1 for an outgoing one.
       	intentIM.putExtra("direction",incoming?0:1);
       	mContext.sendBroadcast(intentIM);

        if(broadcast){
            log("发送挂机广播");
            Intent intent = new Intent();
            intent.putExtra("cmd", Commands.CMD_END_CALL);
            intent.putExtra("handleID", handleID);

            intent.putExtra("calloffReason",reason);
            intent.putExtra("number", number);
            intent.putExtra("date", date);
            intent.putExtra("base", base);
            intent.putExtra("isIncoming", incoming);
            intent.putExtra("talkbackType", type);
            intent.setAction(getAction(talkbackType));
            mContext.sendBroadcast(intent);
        }

        if(broadcast) {
            Intent intent = new Intent();
            intent.putExtra("cmd", Commands.CMD_CLOSE_SCREEN);
            intent.putExtra("handleID", handleID);
            intent.setAction("com.ralmenix.talkback.action.phone");
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * On success, this re-parses media from the current SDP pair, disables the camera and sink
     * video channels, switches to VOICE_TALK with isVideoCall false, and reopens the matching
     * screen. The result broadcast is sent either way: resultCode 0 on success, 1 on failure.
     */
    public void onVideo2Voice(boolean imOffer, boolean result){
        if(result){
            //视频降级为音频，所以需要重新设置字段
            phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(),imOffer);
            MediaControl.getInstance().disableChannel(handleID,MediaControl.CHANNEL_VIDEO_CAMERA);//视频释放
            MediaControl.getInstance().disableChannel(handleID,MediaControl.CHANNEL_VIDEO_SINK);//应用释放
            setTalkBackType(PhoneCall.TalkBackType.VOICE_TALK);//语音对讲
            setVideoCall(false);//普通电话
            showActivity();
        }
        Intent intent = new Intent();
        intent.putExtra("cmd", Commands.CMD_VIDEO2VOICE);
        intent.putExtra("handleID", handleID);
        intent.putExtra("resultCode", result ? 0 : 1);
        intent.setAction(getAction(talkbackType));
        mContext.sendBroadcast(intent);
    }
    /**
     * The result is broadcast first, and on success the fields are updated and the video screen
     * shown afterwards. The parse here always passes false as its last argument.
     */
    public void onVoice2Video(boolean imOffer, boolean result){
        Intent intent = new Intent();
        intent.putExtra("cmd", Commands.CMD_VOICE2VIDEO);
        intent.putExtra("resultCode",(result ? 0 : 1));
        intent.putExtra("handleID",handleID);
        intent.setAction(getAction(talkbackType));
        mContext.sendBroadcast(intent);
        if(result) {
            //音频升为视频，所以需要重新设置字段
        	phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(),false);
            setTalkBackType(PhoneCall.TalkBackType.VIDEO_TALK);//视频对讲
            setVideoCall(true);//可视电话
            showActivity();
        }
    }
    
    //接通电话
    public void answerCall(boolean voiceOnly){
    	boolean callwait=false;
       	// mState must be read before setState(TALKING) below, or a waiting call would lose its
       	// callwait handling in onInCall.
       	if (mState == PhoneCall.State.WAITING) 
        {//接通等待电话
       		callwait = true;
        }
        setState(PhoneCall.State.TALKING);//业务上的接通
        
        inviteWithoutSdp = call.getRemoteSessionDescriptor() == null;
        String sdp = null;
        // Only door-talk calls reach this branch, because only they send a 183 in
        // initIncomingCall.
        if (send183) {
            sdp = call.getLocalSessionDescriptor();//183时已生成本地sdp
            Logger.v(TAG, "183 sdp");
        }else{
        	Logger.v(TAG, "new sdp");
        	if(inviteWithoutSdp){//本地offer
               
                // Needs ua set beforehand; initIncomingCall sets it.
                SipProvider sip_provider = ua.getSipProvider();
                UserAgentProfile user_profile = ua.getUserProfile();
                mediaSession = new MediaSession(user_profile.from_url, sip_provider.getViaAddress());
                SessionDescriptor local_sdp = SdpHelper.createOffer(null, null, mediaSession, true, !voiceOnly);
                // Audio is always sendrecv; for example, voiceOnly=true gives an audio sendrecv
                // and video inactive answer.
                sdp = SdpHelper.setMediaDirect(local_sdp, "sendrecv", voiceOnly?"inactive":"sendrecv").toString();
                
            }else{//远程offer
                SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
                mediaSession = new MediaSession(call.getFromUrl(), call.getSipProvider().getViaAddress());
                SessionDescriptor sd = SdpHelper.createAnswer(remote_sdp, mediaSession,voiceOnly);
                sdp = SdpHelper.setMediaDirect(sd, "sendrecv", voiceOnly?"inactive":"sendrecv").toString();
            }
        }
        
        call.accept(sdp);
        
        if(!inviteWithoutSdp){
        	phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(),false);
        	 // A positive videoDirect keeps the call as video. Otherwise VIDEO_TALK falls back to
        	 // VOICE_TALK, while door types keep their type.
        	 if(phoneParam.videoDirect>0){//带视频的呼叫
                 Logger.v(TAG, "带视频的呼叫");
                 setVideoCall(true);//可视电话
             }else{
                 setVideoCall(false);//普通电话
                 if(talkbackType==PhoneCall.TalkBackType.VIDEO_TALK)
                	 setTalkBackType(PhoneCall.TalkBackType.VOICE_TALK);//语音对讲
            }
        	
        	// Applied after parsing, so it overrides whatever video direction the SDP produced.
        	if(talkbackType==PhoneCall.TalkBackType.DOOR_TALK){//门口对讲不开摄像头
                phoneParam.videoDirect=1;
        		phoneParam.mode=99;
        	}
        }//if(!inviteWithoutSdp)
        
        // Start of talk time, taken even when the INVITE had no SDP.
        setBase(SystemClock.elapsedRealtime());
        
        if(!inviteWithoutSdp){
            onInCall(callwait);//接通电话调用
        }else{ 
            //等待reinvite,可能出现多电话可能
        }
        // Cancels the 90-second timer that initIncomingCall started for a door-talk call.
        unsetAutoReject();//关闭定时器
    }  
    
    /**
     * Stores ua and type, builds the caller and target URIs, creates an SDP offer, sends the
     * INVITE, records the number, and then starts the callout UI and the 90-second auto-reject. ua
     * must not be null.
     */
    public void dail(String phoneNum,PhoneCall.TalkBackType talkBackType,UserAgent ua, ExtendedCall transfer_from){
        setUa(ua);
        setState(PhoneCall.State.DIALING);//将状态设置成dialing状态
        setTalkBackType(talkBackType);
        boolean ePhone;
        SipProvider sip_provider = ua.getSipProvider();
        UserAgentProfile user_profile = ua.getUserProfile();
        // A profile whose name matches SipType.IMS is treated as IMS. The caller URI then uses
        // HoriConstants.ce_ims_tel_number, and the target gets user=phone.
        if (user_profile.profileName.equals(SipType.IMS.name()))//IMS为ePhone
            ePhone = true;
        else
            ePhone = false;

        String from_url=ua.getUserProfile().from_url; 
        if (ePhone)
        {
            from_url="<sip:"+HoriConstants.ce_ims_tel_number+"@"+ user_profile.realm+">";
        }

        call=new ExtendedCall(sip_provider,from_url,
                user_profile.contact_url,user_profile.username,user_profile.realm,user_profile.passwd,ua);
        // PPI is used only for IMS, and not for feature codes: a number starting with * or # turns
        // it off.
        boolean isPPI=true;
        if(!ePhone)
            isPPI = false;
        else if (phoneNum.startsWith("*") || phoneNum.startsWith("#"))
        	isPPI = false;
        // With realm R, "1001" becomes "<sip:1001@R>", or "<sip:1001@R;user=phone>" under IMS. A
        // number that already contains "@" gets no "<sip:" prefix, but ";user=phone" and ">" are
        // still appended.
        if(phoneNum.indexOf("@")<0)
            phoneNum="<sip:"+phoneNum+"@"+user_profile.realm;
        if(ePhone)//处理一下user=phone地址
            phoneNum=phoneNum+";user=phone";
        phoneNum=phoneNum+">";

        boolean audio=true;
        boolean video=true;
        // Only VOICE_TALK drops video. Door monitoring still offers video and makes audio inactive
        // just below.
        if (talkBackType == PhoneCall.TalkBackType.VOICE_TALK)
            video = false;

        mediaSession = new MediaSession(user_profile.from_url, sip_provider.getViaAddress());
        SessionDescriptor local_sdp = SdpHelper.createOffer(null, null, mediaSession, audio, video);

        if (talkBackType == PhoneCall.TalkBackType.DOOR_MONITORING) {
            local_sdp = SdpHelper.setMediaDirect(local_sdp, "inactive", "sendrecv");
            //音频字段是inactive,视频字段是sendrecv
        } else {
            local_sdp =  SdpHelper.setMediaDirect(local_sdp, "sendrecv", "sendrecv");
            //音频和视频字段都是sendrecv
        }//设置完成，

        // With no_offer, the INVITE carries no SDP, and the peer's 2xx is expected to carry the
        // offer.
        if (user_profile.no_offer)
            call.call(phoneNum, isPPI);
        else
            call.call(phoneNum, local_sdp.toString(), null,isPPI);

        call.setHandleId(handleID);
        if (transfer_from != null) {
            call.setTransfer_from(transfer_from);
        }
        setCall(call);

        // Derived from the formatted target URI. The IMS check here uses SipEngine.IMS, while the
        // check above uses SipType.IMS.name().
        String numTemp;
        if (SipEngine.IMS.equals(user_profile.profileName)) {
            numTemp = PhoneUtils.getDisplayPhoneNum(phoneNum);
        } else {
            numTemp = PhoneUtils.getRawPhoneNum(phoneNum);
        }
        setNumber(numTemp);//解析检查目标地址

        setIncoming(false);
        setDate(System.currentTimeMillis());

        // A transfer suppresses the callout screen in onOutgoingCall.
        onOutgoingCall(transfer_from != null);
        // Has no effect if a timer is already pending.
        setAutoReject(AUTO_REJECT_DELAY_MS);
    }

    /**
     * makeCallWait chooses WAITING over INCOMING. Waiting calls are rung with ring181, others with
     * ring. A door-talk call also sends a 183 with answer SDP at once. The screen step differs: a
     * waiting call only rings and notifies the active call, while others open the incoming screen
     * through onCallin.
     */
    public  void initIncomingCall(UserAgent ua, Call call,String caller,boolean makeCallWait){
    	setUa(ua);
        PhoneCall.State newState;
        if (makeCallWait)//有通话电话，新进来电显示等待状态
            newState = PhoneCall.State.WAITING;
        else
            newState = PhoneCall.State.INCOMING;//false
        call.setHandleId(handleID);
        setNumber(caller);
        // Only DOOR_TALK or VIDEO_TALK can result here; VOICE_TALK comes later from the SDP check
        // below.
        setTalkBackType(genTalkBackType(caller));//门口对讲或视频电话
        setCall((ExtendedCall) call);
        setState(newState);//来电状态设置
        setIncoming(true);
        setDate(System.currentTimeMillis());

        // mState was just set from makeCallWait, so this test equals that flag.
        if (mState == PhoneCall.State.WAITING)
            call.ring181(null);
        else
            call.ring(null);

        // Builds the answer early so it can go out in the 183. phoneParam gets the door overrides
        // before the call is even answered.
        if(talkbackType==PhoneCall.TalkBackType.DOOR_TALK){//门口对讲发送183
            SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
            mediaSession = new MediaSession(call.getFromUrl(), call.getSipProvider().getViaAddress());
            SessionDescriptor local_sdp = SdpHelper.createAnswer(remote_sdp, mediaSession,false);
            //createAnswer方法返回的是local_sdp
            String sdp183 = local_sdp.toString();
            phoneParam = SdpHelper.parseMediaParam(handleID, sdp183, call.getRemoteSessionDescriptor(),false);
            phoneParam.videoDirect=1;
            phoneParam.mode=99;
            call.ring183(sdp183);
            send183=true;
            setAutoReject(AUTO_REJECT_DELAY_MS);
        }

        // An INVITE without SDP leaves isVideoCall unchanged; it defaults to true after
        // construction or clear.
        if(call.getRemoteSessionDescriptor() != null) {
            boolean hasVideo = SdpHelper.hasVideo(call.getRemoteSessionDescriptor());//获取远程offer
            setVideoCall(hasVideo);
            if(!hasVideo){
                if(talkbackType==PhoneCall.TalkBackType.VIDEO_TALK)
                    talkbackType=PhoneCall.TalkBackType.VOICE_TALK;
            }
        }

        if(makeCallWait) {//有电话正在通话，显示等待状态
        	MediaManager.getInstance().palyRingtone();
            MediaControl.getInstance().createHandle(handleID);
            // Requires an active call to exist; that call broadcasts CMD_MUTI_CALLIN carrying this
            // handle as callinID.
            CallManager.getInstance().getActiveCall().onMutiCall(handleID);//广播记录来电
        }else{
            onCallin();
        }
    }
    
    /**
     * A 180 or 181 with no or empty SDP is only logged. A ringing response with SDP sets ALERTING,
     * parses media with true as the last argument (this side sent the offer in dail), stops
     * ringback and broadcasts CMD_ALERTING.
     */
    public void handleAlerting(){
        String remote_sdp = call.getRemoteSessionDescriptor();
        if ((remote_sdp!= null) && (remote_sdp.length()!=0)) // 收到183
        {//183状态处理
            setState(PhoneCall.State.ALERTING);
            Logger.v(TAG, "RINGING(with SDP)");
            //还需要解析一下返回的sdp
            phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(), true);
            PhoneManager.getInstance().stopRingBack();
            Intent intent = new Intent();
            intent.putExtra("cmd", Commands.CMD_ALERTING);
            intent.putExtra("handleID",handleID);
            intent.setAction(getAction(talkbackType));
            mContext.sendBroadcast(intent);
        }else{//180~181状态处理
            Logger.v(TAG, "RINGING");
        }
    }
    //呼叫被接受，用sdp连接媒体
    public void handleAccepted(){
    	setState(PhoneCall.State.TALKING);
    	SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
        SessionDescriptor local_sdp = new SessionDescriptor(call.getLocalSessionDescriptor());
        call.setLocalSessionDescriptor(SdpHelper.directionCompare(local_sdp, remote_sdp).toString());
        phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(), true);
        if(phoneParam.videoDirect>0){//带视频的呼叫
        	Logger.v(TAG, "视频呼叫接通");
            setVideoCall(true);//可视电话
        }else{
        	Logger.v(TAG, "音频呼叫接通");
        	setVideoCall(false);//普通电话
        	// Only a VIDEO_TALK call becomes VOICE_TALK when no video was negotiated; door types
        	// keep their type.
        	if(talkbackType==PhoneCall.TalkBackType.VIDEO_TALK)
        		setTalkBackType(PhoneCall.TalkBackType.VOICE_TALK);//语音对讲
        }
        if(talkbackType==PhoneCall.TalkBackType.DOOR_MONITORING){//监视只有视频，没有声音
            phoneParam.videoDirect=1;
    		phoneParam.mode=99;
    	}
    	setBase(SystemClock.elapsedRealtime());//获取当前启动后经历时间
    	onInCall(false);//接通，真正的接通
    	// The 90-second timer from dail must be cancelled first, because setAutoReject does
    	// nothing while a timer is pending. Monitoring then gets its own 65-second limit.
    	unsetAutoReject();
    	if(talkbackType==PhoneCall.TalkBackType.DOOR_MONITORING)
    		setAutoReject(AUTO_REJECT_MONITORING_DELAY_MS);//开启计时
    }
    /**
     * Does the same SDP reconciliation and type adjustment as handleAccepted. It leaves state,
     * base and timers untouched, and calls onInCall(false).
     */
    public void handleConfirmed(){
    	SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
        SessionDescriptor local_sdp = new SessionDescriptor(call.getLocalSessionDescriptor());
        call.setLocalSessionDescriptor(SdpHelper.directionCompare(local_sdp, remote_sdp).toString());
        phoneParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(), true);
        if(phoneParam.videoDirect>0){//带视频的呼叫
        	Logger.v(TAG, "视频呼叫接通");
            setVideoCall(true);//可视电话
        }else{
        	Logger.v(TAG, "音频呼叫接通");
            setVideoCall(false);//普通电话
            if(talkbackType==PhoneCall.TalkBackType.VIDEO_TALK)
                setTalkBackType(PhoneCall.TalkBackType.VOICE_TALK);//语音对讲
        }
        if(talkbackType==PhoneCall.TalkBackType.DOOR_MONITORING){//监视只有视频，没有声音
            phoneParam.videoDirect=1;
    		phoneParam.mode=99;
    	}
        onInCall(false);//接通，真正的接通
    }
    
    
    /**
     * Acts only while mState.isAlive(); a dead call is just logged. TERMINATE is set before the
     * SIP hang-up. A WAITING call ends without the end and close-screen broadcasts and is removed
     * through releaseCall, while any other call broadcasts CMD_END_CALL.
     */
    public void hangup(){
        if (mState.isAlive()) {
            Log.d(TAG, "hang up call: " +getState() + ": " + this + " on phone ");
            if (mState == PhoneCall.State.WAITING) {
                setState(PhoneCall.State.TERMINATE);
                call.hangup();
                onEndCall(false,"HANGUP");
                CallManager.getInstance().releaseCall(handleID);//删除呼叫信息
            } else {
                setState(PhoneCall.State.TERMINATE);
                call.hangup();
                onEndCall(true,"HANGUP");
            }
        } else {
            Log.d(TAG, "hang up dead call: " + getState() + ": " + this + " on phone ");
        }
    }

    /**
     * State becomes HOLDING only on success; the result broadcast is sent either way (0 success, 1
     * failure).
     */
    public void onHold(boolean result){
        if(result){
            setState(PhoneCall.State.HOLDING);
        }
        Intent intent = new Intent();
        intent.putExtra("cmd", Commands.CMD_HOLDING_RESULT);
        intent.putExtra("handleID",handleID);
        intent.putExtra("resultCode",(result ? 0 : 1));
        intent.setAction(getAction(talkbackType));
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Media parameters are refreshed with true even when the unhold failed. TALKING is set only on
     * success, and the hold screen is always closed.
     */
    public void onUnhold(boolean result){
    	Logger.v(TAG,"onUnold");
    	updateMediaParam(true);//是否是Imoffer
    	if(result){
            setState(PhoneCall.State.TALKING);
        }
        Intent intent = new Intent();
    	intent.putExtra("cmd",Commands.CMD_UNHOLD_RESULT);
    	intent.putExtra("resultCode", (result ? 0 : 1));
    	intent.putExtra("handleID", handleID);
    	intent.setAction(getAction(talkbackType));
    	mContext.sendBroadcast(intent);
        CallManager.getInstance().closeHoldingHeldCallScreen();//保持或被保持挂起界面
    }    

    /**
     * An empty sdp is accepted with no body. Otherwise the branch is picked from the call's stored
     * remote SDP (the argument is used only for the emptiness test), checked in order: hold, video
     * added, video removed, and everything else treated as unhold.
     */
    public void handleReinvite(String sdp)
    {//sdp来判断当前呼叫执行什么操作
    	 if(TextUtils.isEmpty(sdp))
         {//接受一般的来电请求
    		 call.accept(null);
         }
         else
         {
             SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
             Intent intent = new Intent();
             if (SdpHelper.isHold(remote_sdp)) {//hold操作
            	 Logger.v(TAG, "-----------获取hold请求-------------");
                 //设置状态为挂起
                 setState(PhoneCall.State.HELD);
                 mediaSession.increaseVersion();
                 // A videoPayload of -1 or less means no video was negotiated, so the answer
                 // leaves video out; for example, -1 gives an audio-only answer.
                 SessionDescriptor sd = SdpHelper.createAnswer(remote_sdp, mediaSession,phoneParam.videoPayload <= -1);//没有视频字段时为true
                 call.accept(sd.toString());
                 //通知其他的布局hold操作
                 intent.putExtra("cmd",Commands.CMD_BE_HOLD);
                 intent.putExtra("handleID",handleID);
                 intent.setAction("com.ralmenix.talkback.action.phone");
                 mContext.sendBroadcast(intent);
                 //停止媒体传输
                 MediaControl.getInstance().stop(handleID);
            } 
            else if (SdpHelper.hasVideo(remote_sdp)&&phoneParam.videoDirect==0) 
            {//音频升级为视频的请求
            	Logger.v(TAG, "-----------获取voice2video请求-------------");
            	intent.putExtra("cmd", Commands.CMD_VOICE2VIDEO_REQUEST);
                intent.putExtra("handleID",handleID);
                intent.setAction("com.ralmenix.talkback.action.phone");
                mContext.sendBroadcast(intent);
        		//等待用户操作接受当前视频或者拒绝视频
            }
            else if(!SdpHelper.hasVideo(remote_sdp)&&phoneParam.videoDirect>0)
            {//视频降级
            	Logger.v(TAG, "-----------获取video2voice请求-------------");
            	mediaSession.increaseVersion();
            	//停止视频播放,并设置本地视频播放服务为关闭状态
            	SessionDescriptor sd = SdpHelper.createAnswer(remote_sdp,mediaSession,true);
                call.accept(sd.toString());
            	onVideo2Voice(false, true);//降级为音频
            }
			else
            {
            	Logger.v(TAG, "-----------获取unhold请求-------------");
            	mediaSession.increaseVersion();
            	// Same video rule as the hold branch: no video in the answer when videoPayload is
            	// -1 or less.
            	SessionDescriptor sd = SdpHelper.createAnswer(remote_sdp,mediaSession, phoneParam.videoPayload>-1?false:true);
                call.accept(sd.toString());
            	// Runs before setState(TALKING), so coming from HELD it only swaps parameters
            	// without calling MediaControl.stop.
            	updateMediaParam(false);//是否是Imoffer
            	//设置状态为发言状态
            	setState(PhoneCall.State.TALKING);
                intent.putExtra("cmd", Commands.CMD_BE_UNHOLD);
                intent.putExtra("handleID",handleID);
                intent.setAction("com.ralmenix.talkback.action.phone");
                mContext.sendBroadcast(intent);
            }
         }
    }

    /**
     * A null sdp is accepted with no body and changes nothing else. Otherwise the answer drops
     * video when the remote offer has no video media line. After accepting, media restarts only if
     * one of six fields changed or no parameters existed before, and it is started again only
     * while TALKING.
     */
    public void handleUpdate(Message update_req, String sdp){
        Logger.v(TAG, "-----------handleUpdate-------------");
        Logger.d(TAG, "RemoteSDP:" + sdp);
        String send_sdp = null;
        if(sdp!=null){
            SessionDescriptor remote_sdp = new SessionDescriptor(sdp);
            MediaDescriptor remote_vd = remote_sdp.getMediaDescriptor("video");
            boolean noVideo = remote_vd == null;//远程没有视频描述
            mediaSession.increaseVersion();
            SessionDescriptor update_sdp = SdpHelper.createAnswer(remote_sdp, mediaSession,noVideo);
            send_sdp = update_sdp.toString();
        }
        call.acceptUpdate(update_req,send_sdp);

        if(sdp!=null){
            PhoneParam newParam = SdpHelper.parseMediaParam(handleID, send_sdp, sdp, false);//重新生成
            // Only these six fields are compared; a change elsewhere in the parsed parameters does
            // not restart media.
            if(phoneParam==null
                    ||newParam.remoteAudioPort!=phoneParam.remoteAudioPort
                    ||newParam.remoteVideoPort!=phoneParam.remoteVideoPort
                    ||newParam.audioPayload!=phoneParam.audioPayload
                    ||newParam.videoPayload!=phoneParam.videoPayload
                    ||newParam.audioDirect!=phoneParam.audioDirect
                    ||newParam.videoDirect!=phoneParam.videoDirect){//配置发生了变化
            	Logger.v(TAG, "-----------UPDATE更新媒体传输-------------");
                phoneParam = newParam;
                MediaControl.getInstance().stop(handleID);
                MediaControl.getInstance().setPhoneParam(phoneParam);
                if(PhoneCall.State.TALKING==mState){
                	MediaControl.getInstance().prepare(handleID);
                	MediaControl.getInstance().start(handleID);
                }        
            }
        }
	}
    //降级为音频
    public void video2voice(){
    	mediaSession.increaseVersion();
        SessionDescriptor sd = SdpHelper.createOffer(null, null, mediaSession, true, true);
        sd = SdpHelper.disableVideo(sd);
        SdpHelper.setMediaDirect(sd, "sendrecv", "inactive");
        String sdp = sd.toString();
        call.modify(null, sdp);
        Logger.d(TAG,"SDP:" + sdp);
    }
    /**
     * Sends a full audio-and-video offer in a re-INVITE, using the directions
     * SdpHelper.createOffer produces by default.
     */
    public void voice2video(){
    	mediaSession.increaseVersion();
        SessionDescriptor sd = SdpHelper.createOffer(null, null, mediaSession, true, true);
        String sdp = sd.toString();
        call.modify(null, sdp);
        Logger.d(TAG,"SDP:" + sdp);
    }
    /**
     * Answers the pending voice-to-video re-INVITE left open by handleReinvite with video
     * included, then reports success through onVoice2Video.
     */
    public void acceptVoice2Video() {
        Logger.v(TAG, "-----------接受video2voice请求-------------");
        SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
        mediaSession.increaseVersion();
        SessionDescriptor local_sdp = SdpHelper.createAnswer(remote_sdp,mediaSession, false);
        call.accept(local_sdp.toString());
        onVoice2Video(false, true);

    }
    /**
     * Answers the pending re-INVITE without video and with video inactive. The talk type, state
     * and screens are left unchanged, and no broadcast is sent.
     */
    public void rejectVoice2Video() {
        Logger.v(TAG, "-----------拒绝voice2video请求-------------");
        SessionDescriptor remote_sdp = new SessionDescriptor(call.getRemoteSessionDescriptor());
        mediaSession.increaseVersion();
        SessionDescriptor local_sdp = SdpHelper.createAnswer(remote_sdp,mediaSession, true);
        SdpHelper.setMediaDirect(local_sdp, "sendrecv", "inactive");
        call.accept(local_sdp.toString());
    }

    /**
     * Includes video in the hold offer for every type except VOICE_TALK, then lets
     * SdpHelper.toHold rewrite the offer before the re-INVITE.
     */
    public void holdCall(){
        Logger.d(TAG,"holdCall()"+this);
        boolean hasVideo=(this.talkbackType!=PhoneCall.TalkBackType.VOICE_TALK);
        mediaSession.increaseVersion();
        // local_sdp声音全开
        SessionDescriptor local_sdp = SdpHelper.createOffer(null, null, mediaSession, true, hasVideo);
        String new_sdp = SdpHelper.toHold(local_sdp);
        call.modify(null, new_sdp.toString());
    }
    //发起unhold操作
    public void unholdCall(){
        Logger.d(TAG,"unholdCall()"+this);
        if(CallManager.topHandle!=handleID)//如果头页不是当前，显示
            showActivity();
        boolean hasVideo;
        if(this.talkbackType ==PhoneCall.TalkBackType.VOICE_TALK)
            hasVideo=false;
        else
            hasVideo=true;
        mediaSession.increaseVersion();
        SessionDescriptor local_sdp = SdpHelper.createOffer(null, null, mediaSession, true, hasVideo);
        String new_sdp = SdpHelper.toUnhold(local_sdp);
        call.modify(null, new_sdp.toString());
    }
    /**
     * Redirects the SIP call and then runs the full end-of-call handling with broadcasts.
     */
    public void redirectCall(String redirect_url){
        call.redirect(redirect_url);
        onEndCall(true,"HANGUP");//redirect call
    }
    
    /**
     * Only asks the SIP call to transfer; no local state or screen changes here.
     */
    public void transferCall(String transfer_to){
        call.transfer(transfer_to);
    }

    /**
     * Called on the active call with the new call's handle, so one broadcast carries both the
     * active handleID and the incoming callinID.
     */
    public void onMutiCall(int callinID){
        CallInfo activeCall=CallManager.getInstance().getActiveCall();
        Intent intent=new Intent();
        intent.putExtra("cmd",Commands.CMD_MUTI_CALLIN);
        intent.putExtra("handleID",handleID);
        intent.putExtra("callinID",callinID);
        intent.setAction(getAction(activeCall.getTalkbackType()));
        mContext.sendBroadcast(intent);
    }
    /**
     * Requires an active call; broadcasts CMD_MUTI_CALLOFF for this handle.
     */
    public void cancelMutiCall(){
        CallInfo activeCall=CallManager.getInstance().getActiveCall();
        Intent intent=new Intent();
        intent.putExtra("cmd",Commands.CMD_MUTI_CALLOFF);
        intent.putExtra("handleID",handleID);
        intent.setAction(getAction(activeCall.getTalkbackType()));
        mContext.sendBroadcast(intent);
    }

    /**
     * Each show method targets an activity class in this app's package and passes handleID so the
     * screen can find this call.
     */
    private void showDoorMonitoring(){//显示门口监视窗口
        log("showDoorMonitoring() 被调用"+handleID);
        Intent newIntent = createIntent("com.ralmenix.iit.activity.call.DoorMonitoringActivity");//门口监视
        newIntent.putExtra("handleID",handleID);
        mContext.startActivity(newIntent);
    }	
    public void showDoorTalk(){//显示门口对讲窗口
        log("showDoorTalk() 被调用"+handleID);
        progress();
        Intent newIntent = createIntent("com.ralmenix.iit.activity.call.DoorTalkActivity");//门口对讲
        newIntent.putExtra("handleID",handleID);
        mContext.startActivity(newIntent);    	
    }	
    public void showVideoCallActivity() {
        log("showVideoCallActivity() 被调用"+handleID);
        progress();
        Intent newIntent = createIntent("com.ralmenix.iit.activity.call.VideoCallActivity");//可视对讲
        newIntent.putExtra("handleID",handleID);
        mContext.startActivity(newIntent);
    }	
    public void showVoiceCallActivity() {
    	log("showVoiceCallActivity() 被调用"+handleID);
        progress();
        Intent newIntent = createIntent("com.ralmenix.iit.activity.call.VoiceCallActivity");//音频对讲
        newIntent.putExtra("handleID",handleID);
        mContext.startActivity(newIntent);
    }
    public void showCallinActivity(){
        CallManager.topHandle=handleID;
        Intent newIntent = createIntent("com.ralmenix.iit.activity.call.CallinActivity");//新来电话时
        newIntent.putExtra("handleID", handleID);
        mContext.startActivity(newIntent);
    }

    public static void progress(){
    }
    
    /**
     * Returns the same action for every type, so all call broadcasts share one action and are told
     * apart by the cmd extra.
     */
    private String getAction(PhoneCall.TalkBackType talkbackType) {
        return "com.ralmenix.talkback.action.phone";
    }	
    /**
     * Sets topHandle even when no screen matches. A null type (after clear) or UNDIFINED is only
     * logged.
     */
    public void showActivity(){//根据talkbackType，显示不同的窗口
    	CallManager.topHandle=handleID;
        if(talkbackType==TalkBackType.DOOR_MONITORING){
            log("这是个门口监视");
            showDoorMonitoring();
        }else if(talkbackType==TalkBackType.VOICE_TALK){
            log("这是个音频对讲");
            showVoiceCallActivity();
        }else if(talkbackType==TalkBackType.VIDEO_TALK){
            log("这是个可视对讲");
            showVideoCallActivity();
        }else if(talkbackType==TalkBackType.DOOR_TALK){
            log("这是个门口对讲");
            showDoorTalk();
        }else{
            log("这是个未定义的对讲类型");
        }
    }
    /**
     * NEW_TASK is required when mContext is not an Activity. CLEAR_TOP finishes activities above
     * an existing instance of the target in its task.
     */
    private Intent createIntent(String cls){
        Intent startActivity = new Intent();
        startActivity.setComponent(new ComponentName(mContext.getPackageName(),cls));
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return startActivity;
    }
    private void log (String msg){
        Logger.d(TAG, msg);
    }

    /**
     * Returns DOOR_TALK when CommonUtil.checkCallType gives 3, and VIDEO_TALK for every other
     * result.
     */
    public TalkBackType genTalkBackType(String phoneNum) {
        if(CommonUtil.checkCallType(phoneNum)==3){
            return TalkBackType.DOOR_TALK;//门口对讲
        }else{
            return TalkBackType.VIDEO_TALK;//可视对讲
        }
    }

    /**
     * Requires a non-null number. A "+86" prefix with 17 or 18 more characters passes (total
     * length 20 or 21).
     */
    private boolean isTalkbackNum(String number) {
        return number.startsWith("+86") && (number.length() == 21 || number.length() == 20);
    }
    
    public ExtendedCall getCall() {
        return call;
    }

    public void setCall(ExtendedCall call) {
        this.call = call;
    }

	@Override
	public PhoneParam getPhoneParam() {
		return phoneParam;
	}

    public void setPhoneParam(PhoneParam phoneParam) {
        this.phoneParam=phoneParam;
    }

	@Override
    public State getState() {
        return mState;
    }
    /**
     * Does nothing if the state is unchanged. Entering ALERTING starts ringback and leaving it
     * stops ringback; for example, ALERTING to TALKING stops it, while INCOMING to TALKING plays
     * no tone.
     */
    public void setState(PhoneCall.State newState)
    {
        if (mState != newState) {
            Log.v(TAG, this+ " state changed: " + mState + " --> " + newState);
            if (newState == PhoneCall.State.ALERTING) {
                mState = newState;
                PhoneManager.getInstance().playRingBack();
            } else if (mState == PhoneCall.State.ALERTING)
                PhoneManager.getInstance().stopRingBack();

            mState = newState;
        }
    }

    //更新媒体数据，unhold时调用
    private void updateMediaParam(boolean lmoffer) {
        PhoneParam newParam = SdpHelper.parseMediaParam(handleID, call.getLocalSessionDescriptor(), call.getRemoteSessionDescriptor(),lmoffer);//sdp解析
        if(phoneParam==null
                ||newParam.remoteAudioPort!=phoneParam.remoteAudioPort
                ||newParam.remoteVideoPort!=phoneParam.remoteVideoPort
                ||newParam.audioPayload!=phoneParam.audioPayload
                ||newParam.videoPayload!=phoneParam.videoPayload
                ||newParam.audioDirect!=phoneParam.audioDirect
                ||newParam.videoDirect!=phoneParam.videoDirect){//配置发生了变化
        	Logger.v(TAG, "-----------UNHOLD更新媒体传输-------------");
            if (PhoneCall.State.TALKING==mState)
                MediaControl.getInstance().stop(handleID);
            phoneParam = newParam;
            MediaControl.getInstance().setPhoneParam(phoneParam);
        }
    }
    /**
     * Creates a new Timer for each schedule; while one is pending, later calls are ignored, even
     * with a different delay.
     */
    private void setAutoReject(long delay){
        if(autoRejectTimer==null){
            autoRejectTimer=new Timer();
            autoRejectTimer.schedule(new AutoRejectTimerTask(handleID),delay);
        }
    }
    /**
     * Cancelling discards the Timer, so the next setAutoReject creates a fresh one.
     */
    private void unsetAutoReject(){
        if(autoRejectTimer!=null){
            autoRejectTimer.cancel();
            autoRejectTimer=null;
        }
    }
    public TalkBackType getTalkbackType() {
        return talkbackType;
    }

    public void setTalkBackType(PhoneCall.TalkBackType type) {
        this.talkbackType =type;
    }
    
    public int getHandleId() {
        return handleID;
    }

    public void setHandleId(int handleId) {
        this.handleID = handleId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
    public long getBase() {
        return base;
    }

    public void setBase(long base) {
        this.base = base;
    }
    public int getDuration() {
        return duration;
    }
    public void setDuration(int timeLength) {
        this.duration = timeLength;
    }
    public void setIncoming(boolean b) {
        this.incoming=b;
    }
    public boolean isIncoming() {
        return incoming;
    }

    public boolean isVideoCall() {
        return isVideoCall;
    }
    public void setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
    }

    public void setMediaSession(MediaSession mediaSession) {
        this.mediaSession = mediaSession;
    }

    public UserAgent getUa() {
        return ua;
    }

    public void setUa(UserAgent ua) {
        this.ua = ua;
    }
	/**
	 * Used in log lines to identify the call by handle and number.
	 */
	public String toString(){
        return "CallInfo["+handleID+"]["+number+"]";
    }
    /**
     * Sleeps a full 1000 ms, not just the remainder, if the call began or connected less than a
     * second ago. For example, ending 300 ms after connect still waits 1000 ms. This blocks the
     * calling thread, and an interrupt is printed and ignored.
     */
    public void waitASecond(){
        long now = System.currentTimeMillis();
        if(now - date < 1 * 1000 || (incallTime>0&&(now-incallTime)<1*1000)) {//呼叫发起或接通不足1秒时，先等待1秒再挂机
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the profile name straight from ua, so ua must be set; clear sets it to null.
     */
    public String getSipType(){
        return ua.user_profile.profileName;
    }
}
