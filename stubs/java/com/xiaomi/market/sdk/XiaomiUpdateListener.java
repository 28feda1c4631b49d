// Stand-in for the Xiaomi app-store update SDK: gets the result of an update check.
package com.xiaomi.market.sdk;

public interface XiaomiUpdateListener {
	/** status 0 update available, 1 none, 3 no network, 4/5 failure. */
	void onUpdateReturned(int status, UpdateResponse info);
}
