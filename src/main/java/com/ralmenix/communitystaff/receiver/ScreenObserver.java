/*
 * Turns the system screen-on and screen-off broadcasts into calls on one listener.
 * requestScreenStateUpdate stores the listener and registers the inner receiver on the given
 * context; stopScreenStateUpdate unregisters it and drops the listener, so each request must be
 * paired with one stop on the same context.
 */
package com.ralmenix.communitystaff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听屏幕亮、灭；这两个广播只能在运行时注册
 */
public class ScreenObserver {
    private Context mContext;
    private ScreenStateListener mListener;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after the listener was cleared is ignored.
            if (mListener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                mListener.onScreenStateChange(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                mListener.onScreenStateChange(false);
            }
        }
    };

    public ScreenObserver(Context context) {
        mContext = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mReceiver, filter);
    }

    public void stopScreenStateUpdate() {
        // Unregisters before clearing the listener, so the receiver stops getting broadcasts
        // before mListener becomes null.
        mContext.unregisterReceiver(mReceiver);
        mListener = null;
    }

    public interface ScreenStateListener {
        void onScreenStateChange(boolean screenOn);
    }
}
