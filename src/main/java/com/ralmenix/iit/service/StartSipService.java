/*
 * Started service that registers itself as the application's SIP service and starts the engine in
 * CLOUD mode. A new start stops any earlier instance that was stored first, so one service stays
 * registered. This only happens once the application is initialized.
 */
package com.ralmenix.iit.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.base.BaseEngine;

public class StartSipService extends Service {

	private static final String TAG = "StartSipService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, " onCreate()");
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, " onStart()");
		super.onStart(intent, startId);
		// Stopping an earlier instance keeps HoriTalkbackApplication.sipService pointing at a
		// single live service.
		if(HoriTalkbackApplication.sipService!=null && HoriTalkbackApplication.sipService!=this){
			HoriTalkbackApplication.sipService.stopSelf();
		}
		// Before init the service keeps running but is neither registered nor used to start the
		// engine.
		if(HoriTalkbackApplication.isInited()){
			HoriTalkbackApplication.sipService = this;
			BaseEngine.startBaseEngine(getApplicationContext(), "CLOUD");
			Log.i(TAG," 协议栈启动");
		}
	}
}
