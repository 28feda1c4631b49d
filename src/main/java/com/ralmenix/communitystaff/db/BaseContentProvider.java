/*
 * Base for content providers that coalesce change notifications. After a write, a subclass calls
 * notifyChange, which either notifies observers of getContentUri at once or posts a delayed
 * runnable on mNotifyHandler. A burst of writes then produces one notification.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentProvider;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * 基础内容供应者,实现变化的异步通知
 */
public abstract class BaseContentProvider extends ContentProvider {

	protected Runnable mNotifyChange = new Runnable() {
		@Override
		public void run() {
			Log.d(BaseContentProvider.this.getTag(), "notifying change");
			BaseContentProvider.this.getContext().getContentResolver()
					.notifyChange(
							BaseContentProvider.this.getContentUri(), null);
		}
	};

	/**
	 * 通知消息句柄
	 */
	protected Handler mNotifyHandler = new Handler();

	long last_notify = 0;

	private Object mLock = new Object();

	/**
	 * 通知表变化
	 */
	protected void notifyChange() {
		synchronized (mLock) {
			mNotifyHandler.removeCallbacks(mNotifyChange);
			long now = System.currentTimeMillis();

			// 距上次通知超过500ms则立即通知,否则延迟200ms合并通知
			if (last_notify > 0 && now > (last_notify + 500)) {
				// With last_notify at 1000, a call at 1600 notifies at once. A call at 1300, or
				// the very first call, posts the notification for 200 ms later instead. A repeat
				// call within that time removes and reposts it.
				mNotifyChange.run();
			} else {
				mNotifyHandler.postDelayed(mNotifyChange, 200);

			}
			last_notify = now;
		}
	}

	abstract String getTag();

	abstract Uri getContentUri();
}
