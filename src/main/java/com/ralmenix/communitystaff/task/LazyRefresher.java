/*
 * Turns ContentObserver change notifications into onLazyRefresh calls on a Handler, merging bursts
 * of changes into fewer refreshes. Callers register the object returned by getObserver with a
 * content resolver. Each onChange cancels any pending refresh and schedules a new one.
 */
package com.ralmenix.communitystaff.task;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

/**
 * List界面数据通知类
 */
public class LazyRefresher {
    private LazyRefresherListener listener;
    private static final int WHAT_RELOAD = 999;

    private MyObserver observer = new MyObserver();
    long last_notify = 0;
    private Object mLock = new Object();

    /**
     * Created with no arguments, this Handler uses the looper of the thread that builds the
     * LazyRefresher, so onLazyRefresh runs there.
     */
    private Handler mNotifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            listener.onLazyRefresh();
        }
    };

    public LazyRefresher(LazyRefresherListener listener) {
        this.listener = listener;
    }


    private void handleNotify() {
        synchronized (mLock) {
            mNotifyHandler.removeMessages(WHAT_RELOAD);
            long ts = System.currentTimeMillis();
            // Example: the first change (last_notify 0) is delayed 200 ms; a change at 1000 ms
            // after one at 800 ms is also delayed; one at 2000 ms after one at 1000 ms fires at
            // once. Because pending messages are removed first, a steady burst yields one refresh
            // 200 ms after its last change.
            if (last_notify <= 0 || ts <= last_notify + 500) {
                //距上次通知不足500毫秒时延迟200毫秒刷新
                mNotifyHandler.sendEmptyMessageDelayed(WHAT_RELOAD, 200);
            } else {
                mNotifyHandler.sendEmptyMessage(WHAT_RELOAD);
            }
            last_notify = ts;
        }

    }

    public class MyObserver extends ContentObserver {

        public MyObserver() {
            super(mNotifyHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            handleNotify();
        }
    }

    public MyObserver getObserver() {
        return observer;
    }

    public void setObserver(MyObserver observer) {
        this.observer = observer;
    }

    public interface LazyRefresherListener {
        void onLazyRefresh();
    }

}
