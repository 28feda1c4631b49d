/*
 * Tracks the app's live activities in a stack and answers whether the app's own process is in the
 * foreground. Activities are registered with addActivity and removed with finishActivity;
 * finishAllActivity finishes every one still held and empties the stack, and AppExit adds process
 * termination on top of that. stopActivity connects this to the gesture lock: when the app has
 * left the foreground it asks GuestureController to start or restart its verify countdown. A
 * single instance is created lazily and fetches the ActivityManager from the application object.
 */
package com.ralmenix.communitystaff.controller;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.MerchantApp;

import java.util.List;
import java.util.Stack;

/**
 * Activity生命周期控制器
 */
public class ActivityController {

	private static final String TAG = ActivityController.class.getSimpleName();
	/**
	 * The most recently added activity is the last element, which currentActivity returns.
	 */
	private Stack<Activity> activityStack = new Stack<Activity>();
    private static ActivityManager mActivityManager = null;
	
	private ActivityController(){
        mActivityManager = (ActivityManager) MerchantApp.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }
	
	private static ActivityController instance = null;
	
	public static ActivityController getInstance(){
		if(instance == null){
			instance = new ActivityController();
		}
		return instance;
	}
	
	public void addActivity(Activity activity){
		Log.d(TAG, "addActivity" + activity);
		activityStack.add(activity);
	}
	
	public Activity currentActivity(){
		// Stack.lastElement throws NoSuchElementException when the stack is empty, so at least one
		// activity must have been added first.
		return activityStack.lastElement();
	}
	
	public void finishActivity(Activity activity) {
		Log.d(TAG, "finishActivity" + activity);
		if (activity != null) {
			// Removes the first entry equal to the given activity; a null argument leaves the
			// stack untouched.
			activityStack.remove(activity);
		}
	}
	
	public void startActivity(Activity activity) {
		
		
	}
	
	public void stopActivity(Activity activity) {
		
		
		synchronized (activityStack) {
			// Only in the background case does the countdown start, so a stop that leaves the app
			// in the foreground, such as moving between its own screens, does not arm the lock.
			if (isRunningInBackground()) {
				GuestureController.getInstance().startOrRefreshVerifyCountDown();
			}
		}
	}
	
	public void finishAllActivity() {
		Log.d(TAG, "finishAllActivity");
		if (activityStack != null) {
			// The size is read once and each activity is finished from the bottom of the stack up;
			// clear() afterwards empties the stack in one step.
			int size = activityStack.size();
			
			for (int i = 0; i < size; i++) {
				if (null != activityStack.get(i)) {
					Log.d(TAG, "关闭" + String.valueOf(activityStack.get(i)));
					activityStack.get(i).finish();
				}
			}
			activityStack.clear();
		}
	}
	
	public boolean isRunningInBackground() {
		return !isAppOnForeground();
	}
	
	/**
	 * Only the importance of this app's own process is checked. An empty list counts as background.
	 */
	public boolean isAppOnForeground() {
		List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager
				.getRunningAppProcesses();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo info : processInfos) {
				if (info.pid == android.os.Process.myPid()
						&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}

		return false;
	}
	
	public void AppExit(Context context) {
		try {
			finishAllActivity();
			ActivityManager activityMgr = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Background processes for this package are killed, then System.exit(0) ends the
			// current process; an exception in any step is caught and discarded, so the method
			// returns without a signal.
			activityMgr.killBackgroundProcesses(context.getPackageName());
			System.exit(0);
		} catch (Exception e) {}
	}
	
}
