// Stand-in for the Xiaomi app-store update SDK (no store here): every check answers "no update".
package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XiaomiUpdateAgent {
	private static XiaomiUpdateListener listener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(XiaomiUpdateListener l) {
		listener = l;
	}

	/** Reports status 1 (no update) on the main thread. */
	public static void update(Context context) {
		final XiaomiUpdateListener l = listener;
		if (l != null)
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onUpdateReturned(1, null);
				}
			});
	}

	/** There is never an update to download. */
	public static void arrange() {
	}
}
