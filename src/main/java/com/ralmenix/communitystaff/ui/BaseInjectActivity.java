/*
 * Base activity that asks MerchantApp to inject into it after creation and listens on the default
 * EventBus between onStart and onStop, showing the message of each RequestException.
 */
package com.ralmenix.communitystaff.ui;

import android.os.Bundle;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.util.ALLEvents;

import de.greenrobot.event.EventBus;

/**
 * 注入数据，并在可见时接收请求失败事件
 */
public abstract class BaseInjectActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MerchantApp) getApplication()).inject(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop keeps the two calls balanced across
		// every stop and restart.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	// 请求异常的接收
	public void onEventMainThread(ALLEvents.RequestException event) {
		showMsg(event.getMessage());
	}
}
