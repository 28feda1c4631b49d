/*
 * Shows network and XMPP connection state on a screen, and keeps XMPPService bound only while the
 * screen is resumed. onResume binds the service and joins XMPPReceiver's static listener list, and
 * onPause undoes both. Once bound, onServiceConnected registers this activity for status
 * callbacks, logs in from stored preferences if not yet authenticated, and evaluates the state.
 * Status callbacks and network-change events rerun the same evaluation in showNetState, which
 * passes each decision to setNewErroView. setContentView also builds a hidden status bar that
 * opens the wireless settings when tapped.
 */
package com.ralmenix.communitystaff.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.receiver.XMPPReceiver;
import com.ralmenix.communitystaff.service.XMPPConnectionStatusListener;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.util.NetUtil;
import com.ralmenix.communitystaff.util.PrefUtils;

public abstract class XmppBaseActivity extends BaseActivity implements
		XMPPConnectionStatusListener, XMPPReceiver.NetChangeChangeListener {
	public static final String TAG = "XmppBaseActivity";
	public XMPPService xmppService;
	protected TextView errorInfoTv;
	protected android.view.View mNetErrorView;

	/**
	 * Stores the bound service in xmppService; the callback registration made here is undone in
	 * onServiceDisconnected and in unbindXMPPService.
	 */
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			xmppService = ((XMPPService.XMPPBinder) service).getService();

			// 设置Service's callback
			xmppService.registerConnectionStatusCallback(XmppBaseActivity.this);
			// Logs in only when the service is not already authenticated, so rebinding on every
			// resume does not repeat the login. A missing preference falls back to an empty
			// string.
			if (!xmppService.isAuthenticated()) {
				String account = PrefUtils.getString(XmppBaseActivity.this,
						"USER_ACCOUNT", "");
				String password = PrefUtils.getString(XmppBaseActivity.this,
						"PASSWORD", "");
				xmppService.Login(account, password);
			}
			// Evaluates the state right away, so the screen shows the service's current state
			// without waiting for the next status callback.
			showNetState();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			xmppService.unRegisterConnectionStatusCallback();
			// After the field is cleared, isConnected() returns false and showNetState takes its
			// no-service branch.
			xmppService = null;
		}
	}; 
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The bar is built before the layout is set, starts GONE and is added to container. It
		// only appears if code calls setVisibility on mNetErrorView, for example an override of
		// setNewErroView.
		mNetErrorView = View.inflate(this, R.layout.net_status_bar_info_top,
				null);
		errorInfoTv = (TextView) mNetErrorView
				.findViewById(R.id.net_status_bar_info_top);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mNetErrorView.setLayoutParams(layoutParams);
		mNetErrorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取系统版本号
				Intent intent = null;
				// API level 11 and above use the public settings action; older versions name the
				// settings component directly by package and class.
				if (Build.VERSION.SDK_INT > 10) {// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
					intent = new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				} else {
					intent = new Intent();
					ComponentName comp = new ComponentName(
							"com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(comp);
					intent.setAction("android.intent.action.VIEW");
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}
		});
		mNetErrorView.setVisibility(View.GONE);
		container.addView(mNetErrorView);
		super.setContentView(layoutResID);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause keeps the status callback live only while the
		// screen is in the foreground.
		bindXMPPService();
		XMPPReceiver.mListeners.add(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindXMPPService();
		// XMPPReceiver.mListeners is static, so this remove is what drops its reference to the
		// activity once the activity pauses.
		XMPPReceiver.mListeners.remove(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	protected void unbindXMPPService() {
		try {
			if (xmppService != null) {
				xmppService.unRegisterConnectionStatusCallback();
			}
			// unbindService throws IllegalArgumentException when this connection is not bound;
			// that case is only logged.
			unbindService(mServiceConnection);
			Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Unbind");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, getClass().getSimpleName() + " [XMPPService] not bound!");
		}
	}

	protected void bindXMPPService() {
		Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Bind");
		Intent mServiceIntent = new Intent(this, XMPPService.class);
		bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * True only while a service is bound and reports that it is authenticated.
	 */
	protected boolean isConnected() {
		return (xmppService != null) && xmppService.isAuthenticated();
	}

	public XMPPService getService() {
		return xmppService;
	}

	@Override
	public void onConnectionStatusChanged(int connectedState, String reason) {
		Log.d(TAG, "onConnectionStatusChanged");
		showNetState();
	}

	private void showNetState() {
		// Device network state comes first: a state of 0 shows net_error_tip as clickable,
		// whatever the XMPP state is.
		if (NetUtil.getNetworkState(this) == 0) {
			setNewErroView(View.VISIBLE, true, R.string.net_error_tip);
		} else {
			if (xmppService != null) {
				// 加载状态显示默认智能显示，根据实际XMPP连接状态来显示
				switch (xmppService.getConnectedState()) {
				case 1:
					Log.d(TAG, "XMPP服务CONNECTING");
					setNewErroView(View.VISIBLE, false,
							R.string.net_error_connecting);
					break;
				case 0:
					Log.d(TAG, "XMPP服务CONNECTED");
					setNewErroView(View.GONE, false,
							R.string.net_error_connecting);
					break;
				case -1:
					Log.d(TAG, "XMPP服务已断开");
					setNewErroView(View.VISIBLE, false,
							R.string.net_error_disconnect);
					break;
				default:
					break;

				}
			} else {
				// With the network up but no service bound yet, the bar is hidden. It is evaluated
				// again once onServiceConnected runs.
				setNewErroView(View.GONE, true, R.string.net_error_tip);
			}
		}
	}
	
	/**
	 * Receives each decision from showNetState. The body is empty here, so nothing visible changes
	 * unless a subclass overrides it.
	 */
	public void setNewErroView(int visibility, boolean clickable,
			int resource) {
		
	}

	@Override
	public void onNetChange() {
		showNetState();
	}

}
