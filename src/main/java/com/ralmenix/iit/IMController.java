/*
 * Static, synchronized entry points that start, stop and place calls through the talkback engine.
 * bootup copies the account and proxy settings into HoriConstants, saves them and then runs
 * HoriTalkbackApplication.init. shutdown halts the engine, stops the SIP service if one is held,
 * cancels the door notification while still initialized and clears the init flag. makeCall does
 * nothing until init has run.
 */
package com.ralmenix.iit;

import android.content.Context;

import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.iit.base.PhoneCall;
import com.ralmenix.iit.common.HoriConstants;
import com.ralmenix.iit.manager.NotifierManager;
import com.ralmenix.talkback.utils.Logger;

public class IMController {
	private static final String TAG = "Bootstrap";

	public static synchronized void bootup(String account, String password,String domain, String proxy, int port, String proxyBackup,int portBackup) {
		Logger.d(TAG, "获取广播bootup启动应用程序");
		Logger.d(TAG, "account\t:" + account);
		Logger.d(TAG, "password\t:***");
		Logger.d(TAG, "domain\t:" + domain);
		Logger.d(TAG, "proxy\t:" + proxy);
		Logger.d(TAG, "port\t\t:" + port);
		Logger.d(TAG, "backup_proxy:" + proxyBackup);
		Logger.d(TAG, "backup_port :" + portBackup);

		HoriConstants.sps_sip_account_password = password;
		HoriConstants.sps_sip_account_username = account;
		HoriConstants.sps_sip_proxy = proxy;
		HoriConstants.sps_user_domain = domain;
		HoriConstants.sps_proxy_port = String.valueOf(port);
		HoriConstants.sps_sip_backup_proxy = proxyBackup;
		HoriConstants.sps_proxy_backup_port = String.valueOf(portBackup);

		// The settings are saved before init, so they are stored even when init only logs because
		// it already ran.
		HoriConstants.saveSipSetting();

		HoriTalkbackApplication.init();
	}

	public static synchronized void shutdown(Context context) {
		Logger.d(TAG, "获取广播shutdown关闭应用程序");
		BaseEngine.haltBaseEngine();

		// 关闭服务
		if (HoriTalkbackApplication.sipService != null) {
			Logger.d(TAG, "准备停止sip服务");
			HoriTalkbackApplication.sipService.stopSelf();
		}
		
		//关闭门铃留言
		if(HoriTalkbackApplication.isInited()){
			NotifierManager.getInstance(context).cancelNotifiDoor();
		}

		HoriTalkbackApplication.reset();
	}

	
	/**
	 * 发起第三方呼叫
	 */
	public static synchronized void makeCall(String number, int type, int domain) {
		if(HoriTalkbackApplication.isInited()) {
			Logger.d(TAG, "发起第三方呼叫number:" + number + ", type:" + type + ", domain:" + domain);
			// A type of 1 picks a video call and any other value a voice call; domain is only
			// logged, and the SUFFIX constant is passed in its place.
			BaseEngine.triggerCall(number, type==1?PhoneCall.TalkBackType.VIDEO_TALK:PhoneCall.TalkBackType.VOICE_TALK
					,HoriTalkbackApplication.SUFFIX);
		}
	}

}
