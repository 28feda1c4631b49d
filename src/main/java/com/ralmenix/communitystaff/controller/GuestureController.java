/*
 * Decides when the gesture-password unlock screen is shown. init loads the on/off flag and a
 * LockPatternUtils scoped to the stored account, and must run before verify can launch anything.
 * When ActivityController reports the app in the background, startOrRefreshVerifyCountDown
 * schedules message 0 one minute ahead. When it fires, verifyWhenResume is set and, if the app is
 * in the foreground, verify launches UnlockGesturePasswordActivity. Otherwise the flag waits for a
 * later verify call. Every method shares state on one lazily created instance whose context is the
 * application object.
 */
package com.ralmenix.communitystaff.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.constant.PreferenceConstants;
import com.ralmenix.communitystaff.ui.lock.UnlockGesturePasswordActivity;
import com.ralmenix.communitystaff.util.LockPatternUtils;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.talkback.manager.CallManager;

public class GuestureController {

	private static final String TAG = GuestureController.class
			.getSimpleName();

	private static GuestureController instance = null;
	private static Context mContext;

	/**
	 * Null until init runs and again after clearAll; every check here tests for null before using
	 * it.
	 */
	private LockPatternUtils mLockPatternUtils;
	private boolean isGesturePwdOn = false;
	private boolean verifyWhenResume = false;

	/**
	 * Only setNeedGuestVerify honours this flag; the timer handler still sets verifyWhenResume
	 * when it fires.
	 */
	private boolean isSkipChecking=false;
	private GuestureController() {

	}

	public static GuestureController getInstance() {
		if (instance == null) {
			instance = new GuestureController();
			mContext = MerchantApp.getInstance();
		}
		return instance;

	}

	public void init() {
		String account = PrefUtils.getString(mContext, PreferenceConstants.USER_ACCOUNT, "");
		mLockPatternUtils = new LockPatternUtils(mContext, account);
		isGesturePwdOn = PrefUtils.getPersonalBoolean(mContext,
				PreferenceConstants.IS_GESTURE_PWD_ON, false);
	}

	public void verify() {

		Log.d(TAG, "verify() " +  verifyWhenResume);
		// Clears any pending countdown, so a timer armed earlier cannot fire again after this
		// call.
		mNotifyHandler.removeMessages(0);
		// Every condition must hold; for example, with the lock on, the flag set and a pattern
		// saved, but a call not idle, nothing launches and verifyWhenResume stays true so a later
		// verify retries.
		if (isGesturePwdOn && verifyWhenResume && null != mLockPatternUtils && mLockPatternUtils.savedPatternExists() && CallManager.getInstance().isAllIdle()) {
			verifyWhenResume=false;
			Intent it = new Intent();
			it.setClass(mContext, UnlockGesturePasswordActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context rather than from an Activity.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
		}
	}

	public void setNeedGuestVerify() {
		if (!isSkipChecking) {
		Log.d(TAG, "setNeedGuestVerify()===>true");
		verifyWhenResume = true;
		}
	}

	public void setNoGuestVerify() {
		Log.d(TAG, "setNoGuestVerify()===>false");
		verifyWhenResume = false;
	}

	public void startOrRefreshVerifyCountDown() {
		if (Global.isLogin()) {
			Log.d(TAG, "startOrRefreshVerifyCountDown()");
			if (isGesturePwdOn) {
				mNotifyHandler.removeMessages(0);
				// 1 * 60 * 1000 = 60000 ms; removing message 0 first means each call restarts the
				// full minute instead of queueing a second timer.
				mNotifyHandler.sendEmptyMessageDelayed(0, 1 * 60 * 1000);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the singleton, so
	 * handleMessage runs on that thread.
	 */
	private Handler mNotifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage()");
			verifyWhenResume = true;
			Log.d(TAG, "够一分钟 verifyWhenResume:" + verifyWhenResume);
			// In the background the flag is left true, so the unlock screen appears on the next
			// verify call after the app returns.
			if (!ActivityController.getInstance().isRunningInBackground()) {
				Log.d(TAG, "立刻弹出手势密码验证");
				verify();
			}
		}
	};

	public void clearAll() {
		Log.d(TAG, "clearAll()");
		mNotifyHandler.removeMessages(0);
		isGesturePwdOn = false;
		mLockPatternUtils = null;
		verifyWhenResume = false;
	}

	public void turnOnOffGesturePwd(boolean isOn) {
		Log.d(TAG,  (isOn ? "打开" : "关闭") + "手势密码");
		verifyWhenResume = false;
		mNotifyHandler.removeMessages(0);
		isGesturePwdOn = isOn;
		PrefUtils.putPersonalBoolean(mContext, PreferenceConstants.IS_GESTURE_PWD_ON,
				isOn);
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	public boolean isGesturePwdOn() {
		// Refreshes the cached field from storage on each call, so shouldVerify sees the stored
		// value while verify uses the field as last set.
		isGesturePwdOn = PrefUtils.getPersonalBoolean(mContext,
				PreferenceConstants.IS_GESTURE_PWD_ON, false);
		return isGesturePwdOn;
	}

	public boolean shouldVerify() {
		return isGesturePwdOn() && null != mLockPatternUtils && mLockPatternUtils.savedPatternExists();
	}

	public boolean isPatternSet() {
		return null != mLockPatternUtils && mLockPatternUtils.savedPatternExists();
	}

	public void setSkipChecking(boolean isSkipChecking) {
		this.isSkipChecking=isSkipChecking;
	}
}
