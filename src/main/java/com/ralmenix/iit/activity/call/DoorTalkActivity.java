/*
 * Shows an incoming door-station call for the call named by handleID. The answer, unlock and
 * hang-up buttons send commands through BaseEngine, and a broadcast receiver reacts to the
 * engine's replies. When the call reaches the talking state, either at start or on CMD_IN_CALL,
 * the answer button gives way to the unlock button and a timer, and remote media starts once. The
 * fixed audio player is paused when the window gains focus and resumed on destroy.
 */
package com.ralmenix.iit.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.TalkbackSerial;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.Tips;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.xml.common.ErrorCode;

/**
 * 门口机对讲：接听(门口机已收到183早期媒体)、开锁、挂断
 */
public class DoorTalkActivity extends BaseTalkingActivity implements View.OnClickListener {
	private static final String TAG = "DoorTalkActivity";

	private Button mAnswerButton, mOpenButton, mHangupButton;
	private Chronometer chronometer;
	private LinearLayout mLlRemoteSurface;
	private MyReceiver myReceiver;
	private boolean mediaStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags wake the screen and show the call over the lock screen when it arrives while
		// the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.door_talk);
		// When the activity is already finishing, init is skipped, so no views are wired and no
		// receiver is registered.
		if (!isFinishing()) {
			init();
		}
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// This pause runs on every focus gain, but the matching resume runs only in onDestroy.
			PhoneManager.getInstance().pauseAudioPlayerFixed();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is null when init was skipped, so unregistering it is guarded.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		PhoneManager.getInstance().resumeAudioPlayerFixed();
	}

	void init() {
		PhoneCall call = BaseEngine.getPhoneCall(handleID);
		TalkbackSerial serial = new TalkbackSerial(call.getNumber());
		((TextView) findViewById(R.id.voip_avatar_small_name)).setText(serial.getType() == TalkbackSerial.UNDEFIND ? call.getNumber()
				: serial.getTypeString());
		chronometer = (Chronometer) findViewById(R.id.voip_time_tv);
		mLlRemoteSurface = (LinearLayout) findViewById(R.id.main_surfaceView);
		mAnswerButton = (Button) findViewById(R.id.door_answer_btn);
		mAnswerButton.setOnClickListener(this);
		mOpenButton = (Button) findViewById(R.id.door_open_btn);
		mOpenButton.setOnClickListener(this);
		mHangupButton = (Button) findViewById(R.id.voip_hangup_btn);
		mHangupButton.setOnClickListener(this);

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		registerReceiver(myReceiver, filter);

		// If the call was answered before this screen opened, the screen switches straight to the
		// talking view; otherwise it waits for CMD_IN_CALL.
		if (call.getState() == PhoneCall.State.TALKING) {
			onTalking();
		}
	}

	/** 已接通：显示开锁按钮和通话时长，开始接收门口机的音视频 */
	private void onTalking() {
		PhoneCall call = BaseEngine.getPhoneCall(handleID);
		mAnswerButton.setVisibility(View.GONE);
		mOpenButton.setVisibility(View.VISIBLE);
		chronometer.setVisibility(View.VISIBLE);
		// The timer counts from the call's own base, not from the moment this screen switched
		// views.
		chronometer.setBase(call.getBase());
		chronometer.start();
		// onTalking can run from init and again from CMD_IN_CALL, so this flag keeps media to one
		// prepare, set preview and start, done in that order.
		if (!mediaStarted) {
			mediaStarted = true;
			BaseEngine.mediaPrepare(handleID);
			BaseEngine.mediaSetRemotePreview(handleID, mLlRemoteSurface);
			BaseEngine.mediaStart(handleID);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.door_answer_btn:
			// The button is disabled so that repeated taps do not send more answer commands.
			mAnswerButton.setEnabled(false);
			BaseEngine.triggerAnswerCall(handleID);
			break;
		case R.id.door_open_btn:
			BaseEngine.triggerOpenLock(handleID);
			break;
		case R.id.voip_hangup_btn:
			mHangupButton.setEnabled(false);
			BaseEngine.triggerRejectcall(handleID);
			break;
		default:
			break;
		}
	}

	@Override
	Handler getHandler() {
		return null;
	}

	@Override
	String getTAG() {
		return TAG;
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle b = intent.getExtras();
			int cmd = b.getInt("cmd");
			// 开锁结果不带handleID
			if (cmd == Commands.CMD_OPEN_LOCK_RESULT) {
				// The unlock result is shown whatever call is on screen; a missing resultCode
				// reads as 0.
				boolean ok = b.getInt("resultCode") == ErrorCode.OK.getCode();
				Tips.show(getApplicationContext(), ok ? "开锁成功" : "开锁失败", 0);
				return;
			}
			// Broadcasts for other calls are ignored, and a missing handleID reads as -1.
			if (b.getInt("handleID", -1) != handleID) {
				return;
			}
			if (cmd == Commands.CMD_IN_CALL) {
				Log.i(TAG, "接通");
				onTalking();
			} else if (cmd == Commands.CMD_END_CALL) {
				Log.i(TAG, "挂机");
				// On call end the timer stops, but the screen stays open until CMD_CLOSE_SCREEN
				// arrives.
				chronometer.stop();
				showCalloffReason(b.getString("calloffReason"));
			} else if (cmd == Commands.CMD_CLOSE_SCREEN) {
				Log.i(TAG, "关闭");
				finish();
			}
		}
	}
}
