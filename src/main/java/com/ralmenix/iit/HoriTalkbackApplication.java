/*
 * Static holder of the Android context and the start-up state for talkback. onCreate must run
 * first, because it stores the context that init and startSipService use and loads settings from
 * private shared preferences into HoriConstants. init registers the receiver and starts
 * StartSipService, and the inited flag stops it from doing this twice. reset clears the flag so
 * that a later init starts both again.
 */
package com.ralmenix.iit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.receiver.HoriReceiver;
import com.ralmenix.iit.service.StartSipService;
import com.ralmenix.talkback.utils.Logger;

public class HoriTalkbackApplication {
	public static Context application;
	public final static String SUFFIX = "CLOUD";

	/**
	 * Not assigned in this class; IMController reads it to stop the service when it has been set.
	 */
	public static StartSipService sipService = null;
	public static String TAG = "HoriTalkbackApplication";
	private static boolean inited = false;

	public static void onCreate(Context context) {
		Logger.d(TAG, "onCreate()");
		application = context;

		HoriConstants.hasIms = false;
		BaseEngine.initContext(application);
		SharedPreferences preferences = application.getSharedPreferences(
				HoriConstants.PREFS_NAME, Context.MODE_PRIVATE);
		HoriConstants.init(preferences);
		HoriConstants.loadParams(application);

	}

	public static void init() {
		Logger.d(TAG, "init()");
		// A repeat call only logs, so the receiver and the service are not started twice.
		if (inited) {
			Logger.d(TAG, "服务已启动...");
		} else {
			HoriReceiver.init(application);
			startSipService();
			inited = true;
		}

	}

	public static boolean isInited() {
		return inited;
	}
	
	public static void reset() {
		inited = false;
	}

	/****************************************************************************************************************
	 * 基本业务
	 ****************************************************************************************************************/
	public static void startSipService() {
		Logger.d(TAG, "startSipService()");
		Intent intent_sip = new Intent();
		intent_sip.setClass(application, StartSipService.class);
		application.startService(intent_sip);
	}

}
