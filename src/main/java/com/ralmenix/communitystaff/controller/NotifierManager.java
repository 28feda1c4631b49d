/*
 * Shows and updates one download-progress notification with a custom RemoteViews layout.
 * getInstance replaces the stored context on every call but fetches the NotificationManager only
 * once. notifiDownloadFile builds the notification at 0%, notifiProgress rewrites its text and
 * bar, and cancelNotifiProgress removes it. All three use the same notification id, so each update
 * replaces the shown notification. Tapping the notification opens MainActivity_.
 */
package com.ralmenix.communitystaff.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;

public class NotifierManager {
    private static final String TAG = NotifierManager.class.getSimpleName();
    private static Context mContext;
    private static NotificationManager nm;
    private int ID_SIP_OFF = 88001;
    private int ID_DOOR_AUTH_FAIL = 88002;
    private int ID_MISSED_CALL = 88003;
    private int ID_UNDISTURB = 88004;
    /**
     * 0x2710 is 10000; it is the single id under which the download notification is posted,
     * updated and cancelled.
     */
    private static final int DOWN_LOAD_FILE = 0x2710;
    private Notification download = null;

    private static NotifierManager instance;
    public static NotifierManager getInstance(Context context) {
        // The static context is overwritten on every call, while nm keeps the service fetched with
        // the first context supplied.
        mContext = context;
        if (instance == null) {
            instance = new NotifierManager();
        }
        if (nm == null) {
            nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return instance;
    }

    public void cancelAll(){

    }

    public void notifiDownloadFile() {
        download = new Notification(R.drawable.download, "软件更新", System.currentTimeMillis());
        download.icon = R.drawable.download;
        download.contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_progress);
        download.contentView.setTextViewText(R.id.download_progress, "0%");
        download.contentView.setTextViewText(R.id.download_filename, "正在连接...");
        // The bar is determinate, with a maximum of 100 and a starting value of 0, matching the
        // "0%" text set above.
        download.contentView.setProgressBar(R.id.down_load_progress, 100, 0, false);

        Intent mNotificationIntent = new Intent(mContext, MainActivity_.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and updates
        // its extras instead of creating another one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mNotificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        download.contentIntent = pendingIntent;
        nm.notify(DOWN_LOAD_FILE, download);
    }


    public void notifiProgress(String filename, int _progress) {
        // download is only assigned in notifiDownloadFile, so that method must run first; progress
        // is shown against a maximum of 100, e.g. 42 gives "42%" and a 42/100 bar.
        download.contentView.setTextViewText(R.id.download_filename, filename);
        download.contentView.setTextViewText(R.id.download_progress, _progress + "%");
        download.contentView.setProgressBar(R.id.down_load_progress, 100, _progress, false);
        // Re-posting under the same id redraws the existing notification with the changed views.
        nm.notify(DOWN_LOAD_FILE, download);
    }

    public void cancelNotifiProgress() {
        nm.cancel(DOWN_LOAD_FILE);
    }
}
