/*
 * Watches connectivity broadcasts and restarts or stops the SIP engine when the usable network
 * type changes. The last type seen is kept in the static mNetworkType, which init seeds and
 * onReceive updates, so only a real change of type triggers any work. Losing the network hangs up
 * any active calls and halts the engine. Gaining or switching a network halts the engine and then
 * restarts it in CLOUD mode.
 */
package com.ralmenix.iit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.base.BaseEngine;
import com.ralmenix.talkback.manager.CallManager;

public class HoriReceiver extends BroadcastReceiver {

	private static final String TAG = "HoriReceiver";

	/**
	 * <p>是否仅在WIFI模式下才启动SIP协议栈</p>	
	 */
	private static boolean mSipOnWifiOnly = false;

	/**
	 * <p>记录当前网络状态</p>	
	 * 值为ConnectivityManager的TYPE_*常量或-1
	 */
	private static int mNetworkType = -1;

	private static String lastEthIp;
	public final static String ACTION_ONHOOK = "com.ralmenix.talkback.action.onhook";
	public final static String ACTION_OFFHOOK = "com.ralmenix.talkback.action.offhook";
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive before the application is initialized are dropped, and
		// mNetworkType stays unchanged.
		if(!HoriTalkbackApplication.isInited()){
			return;
		}
		mContext = context;

		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.i(TAG, "--------devuser-------- android.net.conn.CONNECTIVITY_CHANGE");
			NetworkInfo info=null;
			Bundle bundle = intent.getExtras();
			if( bundle != null ){
				info=(NetworkInfo) bundle.get(ConnectivityManager.EXTRA_NETWORK_INFO);
			}
			// The extra may be missing, disconnected or of another type, so the current active
			// network is queried to get the real state.
			if (info==null || !info.isConnected() || info.getType() != mNetworkType ) {
				ConnectivityManager cm = (ConnectivityManager) mContext
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cm.getActiveNetworkInfo();
			}
			// -1 stands for no usable connection.
			int connType = (info != null && info.isConnected()) ? info.getType(): -1;
			// 如果SIP只能WIFI模式下使用，但为GPRS网络，则视为断开。
			if (mSipOnWifiOnly && connType != ConnectivityManager.TYPE_WIFI ) {
				connType = -1;
			}
			// Only a change of type acts. For example, with mNetworkType at TYPE_WIFI, a broadcast
			// whose active connected network is mobile gives a different value, so the engine
			// restarts. A repeat broadcast for the same network does nothing.
			if (mNetworkType != connType) {
				Log.d(TAG, "onConnectivityChanged(): " + mNetworkType + " -> " + connType);
				mNetworkType = connType;
				if( mNetworkType == -1){
					handleConnectionLost();
				}else{
					handleConnection();
				}
			}
		}
	}
	
	private void handleConnectionLost() {
		// Calls are hung up before the engine halts, so no call is left open on a dead link.
		if(!CallManager.getInstance().isAllIdle()){
			CallManager.getInstance().hangupAll();
		}
		BaseEngine.haltBaseEngine();
	}
	
	private void handleConnection() {
		// Halting first makes a switch from one network to another start a fresh engine bound to
		// the new connection.
		BaseEngine.haltBaseEngine();
		BaseEngine.startBaseEngine(mContext, "CLOUD");
	}
	
	//Engine 设置为主动启动，这里仅初始化网上状态
	public static void init(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);    
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Sets the baseline type without starting the engine, so the first broadcast only acts if
        // the network differs from this value.
        mNetworkType = (info != null && info.isConnected()) ? info.getType() : -1;
	}
}
