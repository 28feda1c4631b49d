/*
 * Shows and removes the door-access online status notification and keeps that status in the shared
 * SPS_STATE field. Callers get the single instance through getInstance, which must run before any
 * notification method because it sets the context, NotificationManager and Resources those methods
 * use. notifiDoorOn and notifiDoorOff post under the same notification id, so each replaces the
 * other. cancelNotifiDoor removes that notification and resets the state to -1.
 */
package com.ralmenix.iit.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.ralmenix.communitystaff.R;

public class NotifierManager {

	public static int IMS_STATE = -1;// 电话服务器在线状态
	/**
	 * Set in this class to 1 when the online notice is posted, 0 for offline and -1 once it is
	 * cancelled.
	 */
	public static int SPS_STATE = -1;// 门禁在线状态
	public static boolean is_call_on = false;
	public static final String CANCEL_DISTRUB = "hori.video.call.send.dontdisturb";
	// 在线电话
	private static final int CALL_STATE = 0;
	// 门禁在线
	private static final int DOOR_STATE = 1;
	// 勿扰模式
	private static final int DISTURB_STATE = 2;
	// 未接来电
	private static final int MISS_CALL_STATE = 3;
	// 未接留言
	private static final int MISS_HHT_STATE = 4;
	// 开锁
	private static final int MISS_DOOR_STATE = 5;
	// 留言
	private static final int MISS_MESSAGE_STATE = 6;

	private static final int DOWN_LOAD_FILE = 7;

	private static Context mContext;

	private static NotificationManager nm;

	private static NotifierManager instance;

	private static Resources res;

	private Notification download;

	/**
	 * Each call replaces the stored context with the one passed in. The NotificationManager and
	 * Resources are fetched only from the context given on the first call.
	 */
	public static NotifierManager getInstance(Context context) {

		mContext = context;
		if (instance == null) {
			instance = new NotifierManager();
		}
		if (nm == null) {
			nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		if (res == null) {
			res = mContext.getResources();
		}
		return instance;
	}

	/**
	 * 不显示在线电话的角标
	 */
	public void notifiCallOn() {
	}

	public void notifiCallOff() {
	}

	public void notifiCallOff_net() {
	}

	public void cancelNotifiCall() {
	}

	// 勿扰模式。
	public void notifiDisturb() {
	}

	public void cancelNotifiDisturb() {
	}

	public void notifiDoorOn() {
		SPS_STATE = 1;

		Notification door = new Notification(R.drawable.voip_door_state_land, res.getString(R.string.nitifi_state_line),
				System.currentTimeMillis());
		// Ongoing plus no-clear stops the entry from being swiped away or removed by clear-all, so
		// only cancelNotifiDoor takes it down.
		door.flags |= Notification.FLAG_ONGOING_EVENT;
		door.flags |= Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Limiting ACTION_MAIN to this app's package makes a tap resolve only to this app's
		// activities.
		intent.setPackage(mContext.getPackageName());
		// The app_name resource id serves as the request code. Both door methods pass the same
		// code and intent, so they share one PendingIntent, and FLAG_UPDATE_CURRENT refreshes it
		// in place.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		door.setLatestEventInfo(mContext, res.getString(R.string.nitifi_state_line),
				res.getString(R.string.nitifi_state_door_online), contentIntent);
		// Posting under DOOR_STATE (1) means notifiDoorOff overwrites this entry instead of adding
		// a second one.
		nm.notify(DOOR_STATE, door);
	}

	public void notifiDoorOff() {
		SPS_STATE = 0;

		// Built the same way as in notifiDoorOn; only the icon and the offline text differ.
		Notification door = new Notification(R.drawable.voip_door_state_noland, res.getString(R.string.nitifi_state_line),
				System.currentTimeMillis());
		door.flags |= Notification.FLAG_ONGOING_EVENT;
		door.flags |= Notification.FLAG_NO_CLEAR;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setPackage(mContext.getPackageName());
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, R.string.app_name, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		door.setLatestEventInfo(mContext, res.getString(R.string.nitifi_state_line),
				res.getString(R.string.nitifi_state_door_offline), contentIntent);
		nm.notify(DOOR_STATE, door);
	}

	public void cancelNotifiDoor() {
		SPS_STATE = -1;

		// Removes whichever of the online or offline door entries was last posted under
		// DOOR_STATE.
		nm.cancel(DOOR_STATE);
	}

	// 未接来电
	public void notifiMissCall() {
	}

	// 未接来电
	public void clearNotifiMissCall() {
	}

	// 未接留言
	public void notifiMissHHT() {
	}

	// 未接留言
	public void clearNotifiMissHHT() {
	}

	// 开锁
	public void notifiMissDoor() {
	}

	// 开锁
	public void cancelNotifiMissdoor() {
	}

	// 留言
	public void cancelNotifiMessage() {
	}

	// 下载中
	public void notifiDownloadFile() {
	}

	public void notifiProgress(int _progress) {
	}

	// 下载中
	public void cancelNotifiProgress() {
	}

}
