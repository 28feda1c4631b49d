/*
 * Abstract base for services that post status-bar notifications for chat and system messages.
 * onCreate gets the vibrator, a partial wake lock and the notification manager, and the notify
 * methods depend on all three. Subclasses call notifyNewMessage or notifySystemMessage. Each holds
 * the wake lock while it builds the notification, sets the lights, vibrates and posts. Two maps
 * share one key space (sender JIDs and system titles). One keeps a running count shown as the
 * notification number. The other keeps a stable ID, so repeats from one source replace the same
 * status-bar entry.
 */
package com.ralmenix.communitystaff.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.mycircle.ChatActivity;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.ImageCache;
import com.ralmenix.communitystaff.util.PrefUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 接收xmpp通知消息的基本service类
 */
@SuppressLint("Wakelock")
public abstract class BaseService extends Service {
    private static final String TAG = BaseService.class.getSimpleName();
    protected static int SERVICE_NOTIFICATION = 1;
    /**
     * Tickers keep at most this many characters of the message before the " [...]" marker is
     * added.
     */
    private static final int MAX_TICKER_MSG_LEN = 50;
    /**
     * Used only as the tag of the wake lock created in onCreate.
     */
    private static final String APP_NAME = "cn.kinglian.smartmerchant.android";

    protected PowerManager.WakeLock mWakeLock;
    /**
     * Count of notifications per key since the last reset. Chat messages use the JID as key and
     * system messages use the title, in the same map.
     */
    private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);
    /**
     * Notification ID per key, so later messages from the same key replace the existing entry
     * instead of adding a new one.
     */
    private Map<String, Integer> mNotificationId = new HashMap<String, Integer>(2);
    /**
     * Last allocated ID. It is pre-incremented, so the first key gets 3 and the second gets 4.
     */
    private int mLastNotificationId = 2;
    /**
     * Built by setMessageNotification and posted by notifyNewMessage. Because it is a shared
     * field, those calls must run back to back.
     */
    private Notification mNotification;
    /**
     * A single Intent reused for every chat notification. Its data and extras are overwritten on
     * each call.
     */
    private Intent mNotificationIntent;
    private NotificationManager mNotificationManager;
    private Vibrator mVibrator;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "called onBind()");
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "called onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "called onRebind()");
        super.onRebind(intent);
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "called onCreate()");
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU awake, not the screen, while a notification is built
        // and posted.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, APP_NAME);
        // Must run before any notify call, because both notify paths use the manager and intent
        // created here.
        addNotificationMGR();
    }


    @Override
    public void onDestroy() {
        Log.i(TAG, "called onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "called onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void addNotificationMGR() {
        mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mNotificationIntent = new Intent(this, ChatActivity.class);
    }

    /**
     * When showNotification is false nothing happens at all: the sender's counter is not
     * incremented and nothing is posted.
     */
    protected void notifyNewMessage(final String fromJid, final String
            fromUserName, final String message, boolean showNotification) {

        if (showNotification) {
            // 所有Notification显示
            mWakeLock.acquire();
            // Builds mNotification and increments the sender's count. setLEDNotification then
            // changes that same object, so the order matters.
            setMessageNotification(fromJid, fromUserName, message);
            setLEDNotification();
            int notifyId;
            if (mNotificationId.containsKey(fromJid)) {
                notifyId = mNotificationId.get(fromJid);
            } else {
                mLastNotificationId++;
                notifyId = mLastNotificationId;
                mNotificationId.put(fromJid, notifyId);
            }
            // 推送通知,并震动...
            boolean vibraNotify = PrefUtils.getPersonalBoolean(this, "warn_vibration", true);
            if (vibraNotify) {
                mVibrator.vibrate(400);
            }
            // Posting with an ID that already exists replaces that sender's earlier notification.
            mNotificationManager.notify(notifyId, mNotification);
            mWakeLock.release();

        }
    }

    /**
     * Builds the chat notification into mNotification. It increments the sender's counter, picks a
     * title, builds the ticker and points the tap intent at the chat screen for this JID. It then
     * tries to swap in a cached avatar and sets the badge number and auto-cancel.
     */
    private void setMessageNotification(final String fromJid, final String
            fromUserId, final String message) {
        // Create a new notification
        int mNotificationCounter = 0;
        if (mNotificationCount.containsKey(fromJid)) {
            mNotificationCounter = mNotificationCount.get(fromJid);
        }
        mNotificationCounter++;
        mNotificationCount.put(fromJid, mNotificationCounter);
        String author = null;
        // Falls back to the JID as title when no display name is given.
        if (fromUserId == null || fromUserId.length() == 0) {
            author = fromJid;
        } else {
            author = fromUserId;
        }
        String title = author;
        String ticker = title;
        boolean isTicker = PrefUtils.getBoolean(this, "TICKER", true);
        if (isTicker) {
            // Examples: "hi\nthere" (i=2) gives "hi [...]". A 60-character single-line message is
            // cut at 50. A short single-line message, or one that starts with a newline (i=0), is
            // shown whole.
            int i = message.indexOf('\n');
            int messageLength = (i >= 0) ? i : 0;
            if (messageLength > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN) {
                messageLength = MAX_TICKER_MSG_LEN; // also truncate long messages
            }
            if (messageLength > 0) {
                ticker = message.substring(0, messageLength) + " [...]";
            } else {
                ticker = message;
            }
            // The ticker becomes "name:\n" followed by the possibly shortened text. With tickers
            // turned off it is just the name.
            ticker = title + ":\n" + ticker;
        }
        mNotification = new Notification(R.drawable.ic_launcher, ticker,
                System.currentTimeMillis());
        // PendingIntent matching compares the intent data. Setting the JID here keeps each
        // sender's pending intent separate even though the request code is 0, and
        // FLAG_UPDATE_CURRENT refreshes that sender's extras.
        Uri userNameUri = Uri.parse(fromJid);
        mNotificationIntent.setData(userNameUri);
        mNotificationIntent.putExtra("jid", fromJid);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.setLatestEventInfo(this, title, message, pendingIntent);

        // Looks up the platform's internal "icon" view ID by reflection so the sender's avatar can
        // replace the icon in the default content view. Any exception is swallowed and the
        // launcher icon stays.
        try {
            // 获取到资源ID
            Class<?> clazz = Class.forName("com.android.internal.R$id");
            Field field = clazz.getField("icon");
            field.setAccessible(true);
            int id_icon = field.getInt(null);

            String avartaUrl = AvatarCacher.get(fromJid);
            if (!TextUtils.isEmpty(avartaUrl)) {

                ImageCache cache = ImageCache.getInstance(this);
                Bitmap bitmap = cache.getCache("headImage", avartaUrl);

                // setImageViewBitmap内部使用的ID是系统的
                if (mNotification.contentView != null && bitmap != null) {
                    mNotification.contentView.setImageViewBitmap(id_icon, bitmap);
                }

            }

        } catch (Exception e) {
        }

        // The number badge appears from the second message on. A first message leaves number at
        // its default.
        if (mNotificationCounter > 1) {
            mNotification.number = mNotificationCounter;
        }
        // 点击时，去掉通知
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Follows the chat path but builds a local Notification keyed by title. Tapping it launches
     * the caller's intent, which must be non-null because its flags are set here.
     */
    protected void notifySystemMessage(String title, String message, Intent intent) {
        mWakeLock.acquire();
        int mNotificationCounter = 0;
        if (mNotificationCount.containsKey(title)) {
            mNotificationCounter = mNotificationCount.get(title);
        }
        mNotificationCounter++;
        mNotificationCount.put(title, mNotificationCounter);
        String ticker = null;
        boolean isTicker = PrefUtils.getBoolean(this, "TICKER", true);
        if (isTicker) {
            int i = message.indexOf('\n');
            int messageLength = (i >= 0) ? i : 0;
            if (messageLength > MAX_TICKER_MSG_LEN || message.length() > MAX_TICKER_MSG_LEN) {
                messageLength = MAX_TICKER_MSG_LEN; // also truncate long messages
            }

            if (messageLength > 0) {
                ticker = message.substring(0, messageLength) + " [...]";
            } else {
                ticker = message;
            }
            ticker = title + ":\n" + ticker;
        } else {
            ticker = title;
        }
        Notification notification = new Notification(R.drawable.ic_launcher, ticker,
                System.currentTimeMillis());

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notifyId;
        if (mNotificationId.containsKey(title)) {
            notifyId = mNotificationId.get(title);
        } else {
            mLastNotificationId++;
            notifyId = mLastNotificationId;
            mNotificationId.put(title, notifyId);
        }

        // Using notifyId as the request code keeps one pending intent per title, so updating one
        // title's intent does not overwrite another's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, title, message, pendingIntent);
        if (mNotificationCounter > 1) {
            notification.number = mNotificationCounter;
        }
        // 点击时，去掉通知
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // System messages flash green. Chat messages use magenta.
        setLEDNotification(notification);
        // 推送通知
        boolean vibraNotify = PrefUtils.getPersonalBoolean(this, "warn_vibration", true);
        if (vibraNotify) {
            mVibrator.vibrate(400);
        }
        mNotificationManager.notify(notifyId, notification);
        mWakeLock.release();
    }

    private void setLEDNotification(Notification notification) {
        boolean isLEDNotify = PrefUtils.getBoolean(this, "warn_led", true);
        if (isLEDNotify) {
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }

    /**
     * Works on the shared mNotification, so it only makes sense right after
     * setMessageNotification.
     */
    private void setLEDNotification() {
        boolean isLEDNotify = PrefUtils.getBoolean(this, "warn_led", true);
        if (isLEDNotify) {
            mNotification.ledARGB = Color.MAGENTA;
            mNotification.ledOnMS = 300;
            mNotification.ledOffMS = 1000;
            mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
    }

    /**
     * The next message from this JID counts from 1 again. Its notification ID stays mapped.
     */
    public void resetNotificationCounter(String userJid) {
        mNotificationCount.remove(userJid);
    }

    /**
     * 在通知栏中移除之前显示的推送
     *
     * @param Jid 推送的参数
     */
    public void clearNotification(String Jid) {
        // Keys that never posted have no ID and are ignored. The ID stays mapped so it can be
        // reused.
        if (mNotificationId.containsKey(Jid)) {
            int notifyId = mNotificationId.get(Jid);
            mNotificationManager.cancel(notifyId);
        }
    }

    /**
     * Callback for reacting to an activity pausing and resuming. Nothing in this class calls it.
     */
    public interface BackPressHandler {
        void activityOnPause();

        void activityOnResume();
    }
}
