/*
 * Adds screen-off gesture handling on top of the lifecycle reporting: a ScreenObserver created in
 * onCreate reports screen changes, and a screen turning off while a user is logged in marks the
 * shared GuestureController as needing a gesture check.
 */
package com.ralmenix.communitystaff.ui;

import android.os.Bundle;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.receiver.ScreenObserver;

public abstract class AbstractGuestureActivity extends AbstractCommonActivity{
	private final String TAG = getClass().getSimpleName();
	private ScreenObserver mScreenObserver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenStateChange(boolean screenOn) {
				if (screenOn) {
					//do something on screen turn on.
					onScreenOn();
				} else {
					//do something on screen turn off.
					requireGestureOnScreenOff();
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground asks the controller to verify, which is where a flag set
		// on screen-off takes effect.
		GuestureController.getInstance().verify();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping updates here ties the observer's lifetime to this activity's.
		mScreenObserver.stopScreenStateUpdate();
	}
	
	private void onScreenOn() {
		//TODO nothing now.
	}
	
	private void requireGestureOnScreenOff() {
		if (Global.isLogin()) {
			Log.d(TAG, "requireGestureOnScreenOff");
			GuestureController.getInstance().setNeedGuestVerify();
		}
	}
}
