/*
 * Holds one account's live SIP objects, its proxy list with the current index, and its online
 * state. halt deregisters, then stops the agent and provider, and marks the session offline.
 * setState broadcasts the state with the profile id only when the state actually changes.
 */
package com.ralmenix.talkback.sip.sipua;

import android.content.Intent;
import android.util.Log;

import com.ralmenix.talkback.manager.PhoneManager;

import java.util.ArrayList;

import org.zoolu.sip.provider.SipProvider;

/**维护一个sip协议栈会话状态*/
public class SipSession {
	public static final String TAG = "SipSession";
	
	/**
	 * Starts at -1 rather than 2, so the first setState call for either online or offline always
	 * broadcasts.
	 */
	int state = -1;//默认是离线的
	UserAgentProfile profile;

	RegisterAgent registerAgent;
	SipProvider sipProvider;
	UserAgent userAgent;
	ArrayList<ProxySetting> proxyList;
	int CurrentProxyIndex;
	RegisterSetting registerSetting;
	
	public SipSession(UserAgentProfile profile) {
		super();
		this.profile = profile;
	}
	
	
	public void halt(){
		if (registerAgent != null)
		{
			// register(0) sends a registration with zero expiry to remove the binding before the
			// agent and provider are stopped.
			registerAgent.register(0);
			registerAgent.halt();
		}
		if (sipProvider != null)
		{
			sipProvider.halt();
		}
		setState(2);
	}
	
	/** 1为上线，其他为下线 */
	public void setState(int nState)
	{
		boolean changed = false;
		if (nState == 1)
		{
			if (this.state != 1)
			{
				this.state = 1;
				changed = true;
				Log.v(TAG, profile.profileName + "上线");
			}
		}
		else
		{
			// 只在状态发生改变的情况下发送广播
			if (this.state != 2)
			{
				this.state = 2;
				changed = true;
				Log.v(TAG, profile.profileName + "下线");
			}
		}
		// The broadcast carries the profileId as "type" and 1 or 2 as "state".
		if (changed)
		{
			Intent intent = new Intent();
			intent.putExtra("type",profile.profileId);
			intent.putExtra("state",state);
			intent.setAction("com.ralmenix.talkback.action.sip.state");
			PhoneManager.getInstance().sendBroadcast(intent);
		}
	}
}
