/*
 * Incoming-call screen that turns the display on over the lock screen and offers accept and reject
 * buttons, each of which fires a BaseEngine trigger keyed by handleID. init looks up the call,
 * registers a receiver for phone-event and profile-result broadcasts, and only then sends the
 * profile query, so the answer cannot be missed. The receiver fills in the caller's name and
 * avatar, shows the hang-up reason when the call ends, and closes the screen on close commands.
 * Music paused on focus gain is resumed on destroy only after a reject or an end of call.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.Commands;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.talkback.manager.PhoneManager;
import com.ralmenix.talkback.utils.Logger;

public class CallinActivity extends BaseTalkingActivity implements View.OnClickListener {
	private static String TAG = "CallinActivity";
	private Button mAcceptVideoButton;
	private Button mAcceptAudioButton;
	private Button mRejectButton;
	private PhoneCall phone = null;
	/**
	 * Set on reject or end of call; onDestroy resumes the audio player only when it is true, so
	 * answering leaves the music paused.
	 */
	private boolean resumeMusicOnDestroy = false;
	private MyReceiver myReceiver;
	private String number;
	private ImageView phone_head;
	private TextView phone_name;
	LinearLayout voip_incall_bar;
	LinearLayout voip_small_talker;
	LinearLayout voip_talking_bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the ringing screen wake the display, appear above the keyguard, and stay lit while
		// shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.voip_video);

		// Must run after setContentView, since init looks up views in the voip_video layout.
		init();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Runs on every focus gain, not just the first one.
			PhoneManager.getInstance().pauseAudioPlayerFixed();
		}

		super.onWindowFocusChanged(hasFocus);
	}

	public void onPause() {
		super.onPause();
		// A pause with the screen on means the user left this screen, so a still-ringing call is
		// rejected; a pause caused by the screen turning off leaves the call ringing.
		if (isScreenOn()) {
			PhoneCall call = BaseEngine.getPhoneCall(handleID);
			if (call != null && call.getState().isRinging()) {
				BaseEngine.triggerRejectcall(handleID);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// myReceiver is null when init returned early for a missing call, and then there is
		// nothing to unregister.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (resumeMusicOnDestroy) {
			PhoneManager.getInstance().resumeAudioPlayerFixed();
		}
	}

	void init() {
		voip_talking_bar = (LinearLayout) findViewById(R.id.voip_talking_bar);
		// The shared voip_video layout is put into its incoming state: talking bar hidden,
		// incoming bar and small caller view shown.
		voip_talking_bar.setVisibility(View.GONE);
		voip_incall_bar = (LinearLayout) findViewById(R.id.voip_incall_bar);
		voip_incall_bar.setVisibility(View.VISIBLE);
		voip_small_talker = (LinearLayout) findViewById(R.id.voip_small_talker);
		voip_small_talker.setVisibility(View.VISIBLE);

		phone_head = (ImageView) findViewById(R.id.voip_avatar_small);
		phone_name = (TextView) findViewById(R.id.voip_avatar_small_name);

		mAcceptVideoButton = (Button) findViewById(R.id.invite_accept_video);
		mAcceptVideoButton.setOnClickListener(this);

		mAcceptAudioButton = (Button) findViewById(R.id.invite_accept_audio);
		mAcceptAudioButton.setOnClickListener(this);

		mRejectButton = (Button) findViewById(R.id.voip_invite_reject_btn);
		mRejectButton.setOnClickListener(this);

		phone = BaseEngine.getPhoneCall(handleID);
		// The base onCreate may already have called finish(), but execution still reaches here, so
		// a missing call must return before getNumber is called.
		if (phone == null) {
			finish();
			return;
		}

		number = phone.getNumber();
		// An idle call closes the screen, but setup continues, and the receiver registered below
		// is still unregistered in onDestroy.
		if (phone.getState().isIdle())
			finish();
		// For a voice-only call the separate audio-accept button is hidden, and the video button
		// then answers by voice.
		if (!phone.isVideoCall()) {
			mAcceptAudioButton.setVisibility(View.GONE);
		}
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		registerReceiver(myReceiver, filter);
		queryIMData(number);
	}

	public void onClick(View v) {
		// All three buttons are disabled on the first click so that a second tap cannot fire
		// another trigger.
		mRejectButton.setEnabled(false);
		mAcceptAudioButton.setEnabled(false);
		mAcceptVideoButton.setEnabled(false);

		switch (v.getId()) {
		case R.id.voip_invite_reject_btn:
			BaseEngine.triggerRejectcall(handleID);
			resumeMusicOnDestroy = true;
			break;
		case R.id.invite_accept_video:
			// The same button answers by voice when the call has no video.
			if (!phone.isVideoCall()) {
				BaseEngine.triggerAnswerVoice(handleID);
			} else {
				BaseEngine.triggerAnswerCall(handleID);
			}
			break;
		case R.id.invite_accept_audio:
			BaseEngine.triggerAnswerVoice(handleID);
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

	/**
	 * Phone events are matched by handleID, so events for other calls are ignored; profile results
	 * are applied without further checks.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.v(TAG, "OnReceive 获取广播消息");
			String action = intent.getAction();
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				Bundle b = intent.getExtras();
				String nickName = b.getString("nickName");
				String logo = b.getString("logoUrl");
				Logger.d(TAG, "nickName\t:" + nickName);
				Logger.d(TAG, "logo\t\t:" + logo);
				phone_name.setText(nickName);
				setHeadImage(phone_head, logo);
			} else {
				Bundle b = intent.getExtras();
				int id = b.getInt("handleID");

				if (id == handleID) {
					int cmd = b.getInt("cmd");
					if (cmd == Commands.CMD_END_CALL) {
						Log.i(TAG, "-----------jack----------   挂机");
						showCalloffReason(b.getString("calloffReason"));
						// No finish() is called here; the screen stays open until a
						// CMD_CLOSE_SCREEN or CMD_CLOSE_PROGRESSING event for this call arrives.
						resumeMusicOnDestroy = true;
					} else if (cmd == Commands.CMD_CLOSE_SCREEN) {
						Log.i(TAG, "-----------jack----------   关闭");
						finish();
					} else if (cmd == Commands.CMD_CLOSE_PROGRESSING) {
						Log.i(TAG, "-----------jack----------   关闭");
						finish();
					}
				}
			}
		}
	}

}
