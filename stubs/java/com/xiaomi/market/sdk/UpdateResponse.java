// Stand-in for the Xiaomi app-store update SDK: the description of an available update.
package com.xiaomi.market.sdk;

public class UpdateResponse {
	public String versionName;
	public String updateLog;
}
