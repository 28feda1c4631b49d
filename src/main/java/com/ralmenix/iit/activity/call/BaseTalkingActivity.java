/*
 * Shared base for the call screens. onCreate reads the "handleID" extra and closes the screen at
 * once if the id is negative, BaseEngine has no PhoneCall for it, or that call is idle. Subclasses
 * supply a log tag and a handler. They reuse helpers that show a hang-up reason as a tip,
 * broadcast a profile lookup for a number, load an avatar with a placeholder fallback, and report
 * whether the screen is on. Back, Home and Menu key presses are consumed, and the lifecycle
 * callbacks only log before delegating.
 */
package com.ralmenix.iit.activity.call;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.Tips;
import com.ralmenix.talkback.utils.Logger;

public abstract class BaseTalkingActivity extends Activity implements View.OnClickListener {
	protected static boolean mDTMFToneEnabled;

	public static final int PLAY_TONE = 1;
	public static final int MSG_SNAP_SHOT = 4;

	public static final int MSG_AUTO_REJECT = 2;

	public static final int MSG_DELAY_CLOSE_TIPS = 3;

	/**
	 * Id of the call this screen shows, resolved through BaseEngine.getPhoneCall; it stays 0 when
	 * the launching intent carries no extras.
	 */
	protected int handleID;
	protected LayoutInflater mInflater;

	protected Context mContext;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(getTAG(), "onCreate() " + this);
		// Set first so the helpers below, such as queryIMData and setHeadImage, have a context to
		// use.
		mContext = this;

		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			handleID = extra.getInt("handleID");
		}

		// finish() only marks the activity to close and does not stop a subclass's onCreate, which
		// keeps running after super.onCreate returns, so subclasses must check for a missing call
		// themselves.
		if (handleID < 0) {
			finish();
		} else {
			PhoneCall p = BaseEngine.getPhoneCall(handleID);
			if (p == null || p.getState().isIdle()) {
				finish();
			}
		}

	}

	abstract String getTAG();

	abstract Handler getHandler();

	protected void onResume() {
		Log.d(getTAG(), "onResume() " + this);
		super.onResume();
	}

	public void onPause() {
		Log.d(getTAG(), "onPause() " + this);

		super.onPause();
	}

	public void onStop() {
		Log.d(getTAG(), "onStop() " + this);

		super.onStop();
	}

	public void onDestroy() {
		Log.d(getTAG(), "onDestroy() " + this);

		super.onDestroy();
	}

	/**
	 * Maps a reason code to a short tip shown with duration 1; null or any code not listed shows
	 * nothing, and "PEER_BYE" and "603" share one message.
	 */
	protected void showCalloffReason(String reason) {
		int duration = 1;
		if (reason == null) {
			return;
		} else if ("PEER_CANCEL".equals(reason)) {
			Tips.show(getApplicationContext(), getResources().getString(R.string.calloff_reason_peer_cancel), duration);
		} else if ("PEER_BYE".equals(reason) || "603".equals(reason)) {
			Tips.show(getApplicationContext(), getResources().getString(R.string.calloff_reason_peer_bye), duration);
		} else if ("404".equals(reason)) {
			Tips.show(getApplicationContext(), getResources().getString(R.string.calloff_reason_not_found), duration);
		} else if ("480".equals(reason)) {
			Tips.show(getApplicationContext(), getResources().getString(R.string.calloff_reason_temporarily_unavailable), duration);
		} else if ("486".equals(reason)) {
			Tips.show(getApplicationContext(), getResources().getString(R.string.calloff_reason_busy), duration);
		}
	}

	/**
	 * Returning true consumes Back, Home and Menu so they cannot leave the call screen; every
	 * other key gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.d(getTAG(), "you press " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_MENU:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * The reply is expected as an IM_DATA_RESULT broadcast, which the subclass receivers handle;
	 * the package extra lets a receiver pick out answers to its own queries.
	 */
	public void queryIMData(String number) {
		Intent i = new Intent();
		i.setAction("com.ralmenix.talkback.action.IM_DATA_QUERY");
		i.putExtra("number", number);
		i.putExtra("package", getPackageName());
		mContext.sendBroadcast(i);
		Logger.d(getTAG(), "发送广播查询资料number:" + number);
	}

	/**
	 * A null or empty uri shows the placeholder directly; otherwise the same placeholder is handed
	 * to ImageUtil along with the server load.
	 */
	public void setHeadImage(ImageView imageView, String uri) {
		if (!TextUtils.isEmpty(uri)) {
			ImageUtil.loadHeadImageFromServer(uri, imageView, R.drawable.avatar_placeholder, mContext);
		} else {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.avatar_placeholder));
		}
	}


	/**
	 * Subclasses call this in onPause to tell a pause caused by the display turning off from one
	 * caused by leaving the screen.
	 */
	public boolean isScreenOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}
}
