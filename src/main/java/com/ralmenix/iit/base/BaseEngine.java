/*
 * Static front for the SIP talkback stack: it starts and halts the SIP engine and forwards call
 * control to CallManager and media handling to MediaControl. startBaseEngine sets up the phone,
 * call, sound and media managers on the caller's thread before SipEngine starts, so they are ready
 * when the engine runs. Call-control triggers each run on a new background thread and return at
 * once, while media, DTMF and recording methods run on the caller's thread. A call's media goes
 * through a handle id that mediaCreate, mediaPrepare and mediaStart set up, and mediaClose stops
 * it, closes it and releases the call in CallManager.
 */
package com.ralmenix.iit.base;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.LinearLayout;

import com.ralmenix.talkback.Settings;
import com.ralmenix.talkback.jni.MediaControl;
import com.ralmenix.talkback.manager.CallManager;
import com.ralmenix.talkback.manager.MediaManager;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.manager.SoundManager;
import com.ralmenix.talkback.sip.sipua.SipEngine;
import com.ralmenix.talkback.utils.Logger;

import java.util.ArrayList;

public class BaseEngine {

	/**
	 * Channel ids for MediaControl channel calls; in this class only the audio sink id is used, by
	 * triggerMute.
	 */
	public static final int SIP2WAY_CHID_ALL = 0; // 所有
	public static final int SIP2WAY_CHID_AUDIO_SOURCE = 1; // 音频圧缩数据源
	public static final int SIP2WAY_CHID_VIDEO_SOURCE = 2; // 视频压缩数据源
	public static final int SIP2WAY_CHID_AUDIO_SINK = 3; // 音频解压后数据
	public static final int SIP2WAY_CHID_VIDEO_SINK = 4; // 视频解压后数据

	public static final String TAG = "BaseEngine";



	/**
	 * Sets up the five managers with the same context; startBaseEngine calls this first, so they
	 * exist before SipEngine.start runs.
	 */
	public static void initContext(Context context){
		PhoneManager.init(context); // 初始化
		CallManager.init(context);
		SoundManager.init(context);
		MediaManager.init(context);
		MediaControl.init(context);
	}

	/**
	 * 启动SIP引擎
	 * @param base
	 */
	public static void startBaseEngine(Context context,final String base){
		// Runs synchronously, before the engine thread is created.
		initContext(context);
		// The engine starts on its own thread, so startBaseEngine returns before the start
		// completes.
		new Thread(){
			@Override
			public void run() {
				SipEngine.getInstance().start(base);
			}
		}.start();
	}

	/**
	 * 停止指定的SIP引擎
	 * @param base
	 */
	public static void haltBaseEngine(String base){
		// Halts only the engine for the given base, while the overload with no argument calls
		// halt() for the whole SipEngine.
		SipEngine.getInstance().halt(base);
	}

	/**
	 * 停止SIP引擎
	 */
	public static void haltBaseEngine(){
		SipEngine.getInstance().halt();
	}

	
	/**
	 * 呼出
	 * @param phoneNum
	 * @param type
	 */
	public static void triggerCall(final String phoneNum, final PhoneCall.TalkBackType type, final String base){
		// Each trigger starts a fresh thread and returns nothing, so two triggers fired back to
		// back can reach CallManager in either order.
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().dail(phoneNum, type, base);
			}
		}.start();
	}
	
	/**
	 * 来电:拒绝接听
	 * @param handleID
	 */
	public static void triggerRejectcall(final int handleID){
		new Thread(){
			@Override
			public void run() {
				// Rejecting an incoming call goes through hangup for that handle.
				CallManager.getInstance().hangup(handleID);
			}
		}.start();
	}
	
	/**
	 *  来电:接听视频对讲
	 * @param handleID
	 */
	public static void triggerAnswerCall(final int handleID){
		// The three answer triggers differ only in the two flags given to answer: video
		// (true,false), voice (true,true), and reject or hang up (false,false).
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().answer(true,false);
			}
		}.start();
	}
	
	/**
	 *  来电:接听语音对讲
	 * @param handleID
	 */
	public static void triggerAnswerVoice(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().answer(true,true);
			}
		}.start();
	}
	
	/**
	 * 来电:拒绝接听 || 通话中：挂机
	 * @param handleID
	 */
	public static void triggerRejectnAnswerCall(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().answer(false,false);
			}
		}.start();
	}

	/**
	 * 通话中：保持通话
	 * @param handleID
	 */
	public static void triggerHoldCall(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().switchHolding(handleID);
			}
		}.start();
	}
	
	/**
	 * 通话中：结束视频通话，转为语音通话
	 * @param handleID
	 */
	public static void triggerVideo2Voice(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().video2voice(handleID);
			}
		}.start();
	}
	
	/**
	 * 通话中：语音转视频请求
	 * @param handleID
	 */
	public static void triggerVoice2Video(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().voice2video(handleID);
			}
		}.start();
	}
	
	/**
	 * 通话中：接受语音转视频
	 * @param handleID
	 */
	public static void triggerAcceptVoice2Voide(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().acceptVoice2Video(handleID);
			}
		}.start();
	}
	
	/**
	 * 通话中：拒绝语音转视频
	 * @param handleID
	 */
	public static void triggerRejectVoice2Voide(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().rejectVoice2Video(handleID);
			}
		}.start();
	}
	
	/**
	 * 来电:呼叫转移
	 * @param handleID
	 * @param targetNumber
	 */
	public static void triggerRedirect(final int handleID,final String targetNumber){
		new Thread(){
			@Override
			public void run() {
				// Both the handle and the target number are captured as finals and passed to
				// redirect on the new thread.
				CallManager.getInstance().redirect(handleID,targetNumber);
			}
		}.start();
	}
	
	/**
	 * 来电:开锁
	 * @param handleID
	 */
	public static void triggerOpenLock(final int handleID){
		new Thread(){
			@Override
			public void run() {
				CallManager.getInstance().openlock(handleID);
			}
		}.start();
	}
	
	/**
	 * 常规设防
	 * @param targetNumber 目标电话号码
	 * @param isSet 是否设置，设置：true,取消设置：false
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 */
	public static void triggerRegularEntrust(final String targetNumber,final boolean isSet, final long starttime, final long endtime){
	
	}
	
	/**
	 * 不接听免打扰设置 : 【Do not disturb】
	 * @param targetNumber 目标电话号码
	 * @param isSet 是否设置，设置：true,取消设置：false
	 * @param type 类型
	 * @param starttime 开始时间
	 * @param endtime 结束时间
	 */
	public static void triggerUndisturbed(final String targetNumber,final boolean isSet, final int type, final long starttime, final long endtime){
		// Settings.auto_reject is a single static flag, so this setting holds for all calls at
		// once; isSet true sets it and false clears it.
		if (isSet) {
			Settings.auto_reject = true;
		}else {
			Settings.auto_reject = false;
		}
	}
	
	/**
	 * 请求发送DTMF
	 * @param handleID 句柄ID
	 * @param keyValue 键值
	 */
	public static void sendDTMF(final int handleID, final String keyValue){
		// keyValue must not be null; it is upper-cased before the lookup, so "a" and "A" find the
		// same tone.
		int tone = PhoneManager.mToneMap.get(keyValue.toUpperCase());
		MediaControl.getInstance().sendDTMF(handleID, tone);
	}
	
	/**
	 * (多路通话)切换静音开关
	 * @param handleId
	 */
	public static void triggerMute(final int handleId){
		
		// Disables only the decoded-audio sink channel of this handle, whereas triggerMuteMic
		// calls switchMic, which takes no handle.
		MediaControl.getInstance().disableChannel(handleId,SIP2WAY_CHID_AUDIO_SINK);
	}
	
	/**
	 * 麦克风静音
	 * 
	 * handleId
	 */
	public static void triggerMuteMic(final int handleId){

		MediaControl.getInstance().switchMic();
	}
	
	
	/**
	 * 抓拍图片
	 */
	public static void triggerSnapShot(final int handleId){
		// The snapshot is requested first, then the shutter sound plays on the same thread.
		MediaControl.getInstance().snapshot(handleId);
		// 调用抓拍声音
		SoundManager.playSound(1, 1.0f);
		
	}
	
	/**
	 * 关闭/开启 录音
	 */
	@Deprecated
	public static void toggleTakeRecord(final int handleId){
		
	}

	
	/**
	 * 开启录音
	 */
	public static void startTakeRecord(final int handle, int record, final String filename){

		// handle, record and filename are passed through unchanged to MediaControl.
		MediaControl.getInstance().startTakeRecord(handle,record,filename);
	}
	
	/**
	 * 关闭录音
	 */
	public static void stopTakeRecord(final int handleId){
		
		MediaControl.getInstance().stopTakeRecord(handleId);
	}
	
	

	public static void mediaCreate(final int handleId){

		// Creates the MediaControl handle that mediaPrepare, mediaStart and mediaClose later use.
		MediaControl.getInstance().createHandle(handleId);
	}
	
	public static void mediaPrepare(final int handleId){
		// A PhoneCall must exist in CallManager for this handle, because the log line already
		// reads call.getPhoneParam().
		PhoneCall call = getPhoneCall(handleId);
		Logger.d(TAG, handleId+"mediaPrepare,call:"+call+";call.getPhoneParam():"+call.getPhoneParam());
		// The call's parameters are set on MediaControl before prepare runs for the handle.
		MediaControl.getInstance().setPhoneParam(call.getPhoneParam());
		MediaControl.getInstance().prepare(handleId);
	}
	
	@Deprecated
	public static void mediaSetCamera(final int handleId,final Camera camera){
	}
	
	@Deprecated
	public static void mediaSetLocalPreview(final int handleId,final SurfaceHolder mLocalSurface){
		// Fixed sizes: local 352x288 here, remote 704x576 in the other SurfaceHolder methods.
		MediaControl.getInstance().setLocalVideoSurface(handleId,mLocalSurface,352,288);
		// A camera is chosen only when there are at least two cameras; every front-facing one
		// calls setCamera, so the last one found wins, for example cameras 0 back and 1 front give
		// setCamera(handleId, 1).
		if(Camera.getNumberOfCameras()>1){
			if (Build.VERSION.SDK_INT >= 9) {
				for (int i = 0; i <  Camera.getNumberOfCameras(); i++) {
					Camera.CameraInfo info = new Camera.CameraInfo();
					 Camera.getCameraInfo(i, info);
			        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			        	MediaControl.getInstance().setCamera(handleId, i);
			        }
				}
			}
		}
	}
	
	@Deprecated
	public static void mediaSetRemotePreview(final int handleId,final SurfaceHolder mRemoteSurface){
		MediaControl.getInstance().setRemoteVideoSurface(handleId,mRemoteSurface,704,576);
	}
	
	@Deprecated
	public static void mediaOutdoorPreview(final int handleId, final SurfaceHolder mRemoteSurface){
		// Unlike mediaSetRemotePreview, this also starts the remote preview right after attaching
		// the surface.
		MediaControl.getInstance().setRemoteVideoSurface(handleId,mRemoteSurface,704,576);
		MediaControl.getInstance().startRemotePreview(handleId);
	}
	
	public static void mediaStart(final int handleId){
		MediaControl.getInstance().start(handleId);
	}
	
	public static void mediaClose(final int handleID){
		// Teardown runs as stop media, close the handle, then release the call in CallManager.
		MediaControl.getInstance().stop(handleID);
		MediaControl.getInstance().closeHandle(handleID);
		CallManager.getInstance().releaseCall(handleID);
	}
	
	
	public static PhoneCall getPhoneCall(int handleID){
		// Both lookups delegate straight to CallManager and return what it returns.
		return CallManager.getInstance().getPhoneCall(handleID);
	}
	
	public static ArrayList<PhoneCall> getHoldingCalls(){
		return CallManager.getInstance().getHoldingCalls();
	}
	
	
	/**
	 * (video)设置本地显示
	 * @param handleId
	 * @param mLlLocalSurface
	 */
	public static void mediaSetLocalPreview(final int handleId,final LinearLayout mLlLocalSurface){
		// The LinearLayout overloads pass no size, unlike the deprecated SurfaceHolder versions.
		MediaControl.getInstance().setLocalVideoSurface(handleId,mLlLocalSurface);
	}
	
	/**
	 * (video)设置远程显示
	 * @param handleId
	 * @param mLlRemoteSurface
	 */
	public static void mediaSetRemotePreview(final int handleId,final LinearLayout mLlRemoteSurface){
		MediaControl.getInstance().setRemoteVideoSurface(handleId,mLlRemoteSurface);
	}
	
	/**
	 * (voice)打开声音开关
	 * @param handleId
	 */
	public static void mediaEnableVoice(final int handleId){
		// enableVoice and switchSpeaker take no handle, so they act on MediaControl as a whole.
		MediaControl.getInstance().enableVoice();
	}
	
	/**
	 * (video)重新设置映射尺寸
	 * @param handleId
	 */
	public static void mediaResetVideoView(final int handleId){
		MediaControl.getInstance().resetVideoView(handleId);
	}
	
	/**
	 * (voice/video)切换免提
	 */
	public static void mediaSwitchSpeaker(){
		MediaControl.getInstance().switchSpeaker();
	}
	
	
}
