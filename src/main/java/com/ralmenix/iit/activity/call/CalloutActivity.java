/*
 * Outgoing-call screen shown while a call is being set up. It reuses the voip_video layout with a
 * cancel button and a waiting message, and looks up the dialed call by handleID. init registers a
 * receiver for phone-event and profile-result broadcasts before it sends the profile query for the
 * called number. The receiver applies profile results only when they are addressed to this
 * package, shows the hang-up reason when the call ends, and closes the screen on close commands.
 * Cancelling or a remote end marks the music paused on focus gain to be resumed when the screen is
 * destroyed.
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

public class CalloutActivity extends BaseTalkingActivity implements
		View.OnClickListener {
	private static final String TAG = "CalloutActivity";
	private Button mRejectButton;
	private PhoneCall phone = null;
	LinearLayout voip_small_talker;
	/**
	 * Set on cancel or end of call; onDestroy resumes the audio player only when it is true.
	 */
	private boolean resumeMusicOnDestroy = false;
	private MyReceiver myReceiver;
	private String number;
	private ImageView phone_head;
	private TextView phone_name, voip_avatar_small_tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.voip_video);
		init();
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			PhoneManager.getInstance().pauseAudioPlayerFixed();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void onPause() {
		super.onPause();
		// Only a pause with the screen on cancels the call, and only while it is still dialing;
		// after an answer or a screen-off pause, the call is left alone.
		if (isScreenOn()) {
			PhoneCall call = BaseEngine.getPhoneCall(handleID);
			if (call != null && call.getState().isDialing()) {
				BaseEngine.triggerRejectcall(handleID);
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// myReceiver is null when init returned early for a missing call.
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (resumeMusicOnDestroy) {
			PhoneManager.getInstance().resumeAudioPlayerFixed();
		}
	}

	void init() {
		voip_small_talker = (LinearLayout) findViewById(R.id.voip_small_talker);
		voip_small_talker.setVisibility(View.VISIBLE);
		// The hang-up button acts as the cancel button here, with its label set in code.
		mRejectButton = (Button) findViewById(R.id.voip_hangup_btn);
		mRejectButton.setText("取消");
		mRejectButton.setOnClickListener(this);
		phone_head = (ImageView) findViewById(R.id.voip_avatar_small);
		phone_name = (TextView) findViewById(R.id.voip_avatar_small_name);
		voip_avatar_small_tips = (TextView) findViewById(R.id.voip_avatar_small_tips);
		voip_avatar_small_tips.setText("正在等待对方接收邀请..");
		phone = BaseEngine.getPhoneCall(handleID);
		// The base onCreate may have called finish() without stopping this method, so return
		// before getNumber is called.
		if (phone == null) {
			finish();
			return;
		}
		number = phone.getNumber();
		Logger.v(TAG, "被叫号码:" + number);
		if (myReceiver == null) {
			myReceiver = new MyReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralmenix.talkback.action.phone");
		filter.addAction("com.ralmenix.talkback.action.IM_DATA_RESULT");
		registerReceiver(myReceiver, filter);
		// Sent after registerReceiver so that the result broadcast is caught.
		queryIMData(number);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.voip_hangup_btn:
			BaseEngine.triggerRejectcall(handleID);
			// Closing is left to the close commands that follow the reject.
			resumeMusicOnDestroy = true;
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
			Logger.v(TAG, "OnReceive 获取广播消息");
			String action = intent.getAction();
			if ("com.ralmenix.talkback.action.IM_DATA_RESULT".equals(action)) {
				// The result carries the requester's package, so answers to queries from other
				// apps are skipped.
				if (context.getPackageName()
						.equals(intent.getStringExtra("package"))) {
					Bundle b = intent.getExtras();
					String nickName = b.getString("nickName");
					String logo = b.getString("logoUrl");
					Logger.d(TAG, "nickName\t:" + nickName);
					Logger.d(TAG, "logo\t\t:" + logo);
					phone_name.setText(nickName);
					setHeadImage(phone_head, logo);
				}
			} else {
				Bundle b = intent.getExtras();
				int id = b.getInt("handleID");

				if (id == handleID) {
					int cmd = b.getInt("cmd");
					// Alerting is only logged, and the screen is left as it is.
					if (cmd == Commands.CMD_ALERTING) {
						Log.i(TAG, "-----------jack----------   振铃");
					} else if (cmd == Commands.CMD_END_CALL) {
						Log.i(TAG, "-----------jack----------   挂机");
						showCalloffReason(b.getString("calloffReason"));
						// End of call does not close the screen; a later CMD_CLOSE_SCREEN or
						// CMD_CLOSE_PROGRESSING event for this call does that.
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
