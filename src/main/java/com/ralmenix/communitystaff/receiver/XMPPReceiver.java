/*
 * Handles system and app broadcasts around the XMPP service. Network changes are passed to the
 * registered listeners while the user is logged in, and a shutdown stops XMPPService. The bootup
 * action starts the service only when stored credentials and a registration flag are present.
 */
package com.ralmenix.communitystaff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.util.PrefUtils;

import java.util.ArrayList;

public class XMPPReceiver extends BroadcastReceiver {
    static String TAG = "XMPPReceiver";
    public static final String SHUTDOWN_XMPP_ACTION = "com.ralmenix.communitystaff.action.SHUTDOWN_XMPP";
    public static final String BOOTUP_XMPP_ACTION = "com.ralmenix.communitystaff.BOOTUP_XMPP";
    /**
     * This shared static list is walked with a for-each loop in onReceive. A listener must not add
     * or remove entries from inside onNetChange, or the loop throws
     * ConcurrentModificationException.
     */
    public static ArrayList<NetChangeChangeListener> mListeners = new ArrayList<>();

    /**
     * 网络变化监听器
     */
    public interface NetChangeChangeListener {
        void onNetChange();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "action = " + action);
        if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Before login, listeners are not notified even when the network changes.
            if (Global.isLogin() && mListeners.size() > 0) {
                for (NetChangeChangeListener handler : mListeners) {
                    handler.onNetChange();
                }
            }

        } else if (intent.getAction().equals(Intent.ACTION_SHUTDOWN)) {
            Log.d(TAG, "System shutdown, stopping service.");
            Intent intent1 = new Intent(context, XMPPService.class);
            context.stopService(intent1);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

        } else if (intent.getAction().equals(BOOTUP_XMPP_ACTION)) {
            Log.d(TAG, "XMPPReceiver startService");
            // Starting the service requires a non-empty ACCOUNT, a non-empty PASSWORD and
            // IS_REGISTER true in preferences. If any of these is missing, the service is not
            // started.
            if (!TextUtils.isEmpty(PrefUtils.getString(context, "ACCOUNT", "")) && !TextUtils.isEmpty(PrefUtils.getString(context, "PASSWORD", ""))
                    && PrefUtils.getBoolean(context, "IS_REGISTER", false)) {
                Intent intent1 = new Intent(context, XMPPService.class);
                intent1.setAction(BOOTUP_XMPP_ACTION);
                context.startService(intent1);
            }
        }
    }
}
