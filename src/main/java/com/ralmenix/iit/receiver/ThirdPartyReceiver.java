/*
 * Lets other apps control the talkback client through three broadcast actions. IM_BOOTUP stores
 * SIP account settings from the intent extras and then initializes the application. IM_SHUTDOWN
 * stops the SIP service, removes the door status notification and ends the process. MAKE_CALL
 * starts a video or voice call in CLOUD mode, but only once the application is initialized.
 */
package com.ralmenix.iit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.manager.NotifierManager;
import com.ralmenix.talkback.utils.Logger;

public class ThirdPartyReceiver extends BroadcastReceiver {
	public static final String TAG = "ThirdPartyReceiver";
	public static final String MAKE_CALL = "com.ralmenix.talkback.action.MAKE_CALL";
	public static final String IM_SHUTDOWN = "com.ralmenix.talkback.action.IM_SHUTDOWN";
	public static final String IM_BOOTUP = "com.ralmenix.talkback.action.IM_BOOTUP";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(IM_BOOTUP)) {
			Logger.d(TAG,"获取广播bootup启动应用程序");
			String account = intent.getStringExtra("account");
			String password = intent.getStringExtra("password");
			String domain = intent.getStringExtra("domain");
			String proxy = intent.getStringExtra("proxy");
			// Without a "port" extra, the port defaults to 5060.
			int port = intent.getIntExtra("port", 5060);
			Logger.d(TAG,"account\t:"+account);
			// The password is masked in the log and written only into the settings.
			Logger.d(TAG,"password\t:***");
			Logger.d(TAG,"domain\t:"+domain);
			Logger.d(TAG,"proxy\t:"+proxy);
			Logger.d(TAG,"port\t\t:"+port);

			HoriConstants.sps_sip_account_password = password;
			HoriConstants.sps_sip_account_username = account;
			HoriConstants.sps_sip_proxy = proxy;
			HoriConstants.sps_user_domain = domain;
			// The port is stored as a string, so 5060 becomes "5060".
			HoriConstants.sps_proxy_port = String.valueOf(port);
			// The settings are saved before init so that initialization reads the new account.
			HoriConstants.saveSipSetting();
			HoriTalkbackApplication.init();
			
		} else if (intent.getAction().equals(IM_SHUTDOWN)) {
			Logger.d(TAG,"获取广播shutdown关闭应用程序");
			if(HoriTalkbackApplication.sipService != null){
				HoriTalkbackApplication.sipService.stopSelf();
			}
			// The notification is only touched after init, matching the guard used for the other
			// actions.
			if(HoriTalkbackApplication.isInited()){
				NotifierManager.getInstance(context).cancelNotifiDoor();
			}
			// Ends the whole process right away; nothing after this branch runs.
			System.exit(0);
			
		} else if (intent.getAction().equals(MAKE_CALL)) {
			if(!HoriTalkbackApplication.isInited()){
				return;
			}
			//number 电话号码， type: 1 视频，其他为语音
			String number = intent.getStringExtra("number");
			// Type defaults to 1, so a call with no "type" extra is placed as video.
			int type = intent.getIntExtra("type", 1);
			// Domain is read only for the log line; the call always uses CLOUD.
			int domain = intent.getIntExtra("domain", 1);
			Logger.d(TAG,"发起第三方呼叫number:"+number+", type:"+type+", domain:"+domain);
			BaseEngine.triggerCall(number, 
					type==1?PhoneCall.TalkBackType.VIDEO_TALK:PhoneCall.TalkBackType.VOICE_TALK, 
					"CLOUD");
		}
	}
}
