/*
 * Keeps a fragment informed of network and XMPP connection state. While resumed it binds
 * XMPPService through the host activity and sits in XMPPReceiver's static listener list; onPause
 * reverses both. On connection it registers for status callbacks, logs in from stored preferences
 * when not yet authenticated, and evaluates the state. Status changes and network changes rerun
 * that evaluation in showNetState, which hands each result to setNewErroView. A ready-made click
 * listener that opens the wireless settings is exposed for subclasses.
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

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.receiver.XMPPReceiver;
import com.ralmenix.communitystaff.service.XMPPConnectionStatusListener;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.util.NetUtil;
import com.ralmenix.communitystaff.util.PrefUtils;

public abstract class XmppBaseFragment extends RequireLoginFragment implements
		XMPPConnectionStatusListener, XMPPReceiver.NetChangeChangeListener {
	public static final String TAG = "XmppBaseFragment";
	public XMPPService xmppService;

	protected ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			xmppService = ((XMPPService.XMPPBinder) service).getService();

			xmppService.registerConnectionStatusCallback(XmppBaseFragment.this);
			if (!xmppService.isAuthenticated()) {
				// The bound service itself serves as the Context for reading preferences, so this
				// callback does not rely on getActivity(). A missing key falls back to an empty
				// string.
				String account = PrefUtils.getString(xmppService,
						"USER_ACCOUNT", "");
				String password = PrefUtils.getString(xmppService, "PASSWORD",
						"");
				xmppService.Login(account, password);
			}
			// Evaluates the state at once, so the current service state shows without waiting for
			// a status callback.
			showNetState();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			xmppService.unRegisterConnectionStatusCallback();
			// From here on, isConnected() is false and showNetState takes its no-service branch.
			xmppService = null;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Binding here and unbinding in onPause both go through getActivity(), so the same
		// activity binds and unbinds. The static listener entry follows the same span, so the
		// receiver holds no reference to this fragment after it pauses.
		bindXMPPService();
		XMPPReceiver.mListeners.add(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		unbindXMPPService();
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
			// The host activity made the binding, so it must also release it. An unbound
			// connection throws IllegalArgumentException, which is only logged.
			getActivity().unbindService(mServiceConnection);
			Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Unbind");
		} catch (IllegalArgumentException e) {
			Log.e(TAG, getClass().getSimpleName() + " [XMPPService] not bound!");
		}
	}

	protected void bindXMPPService() {
		Log.i(TAG, getClass().getSimpleName() + " [XMPPService] Bind");
		Intent mServiceIntent = new Intent(getActivity(), XMPPService.class);
		getActivity().bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	protected boolean isConnected() {
		return (xmppService != null) && xmppService.isAuthenticated();
	}

	public XMPPService getService() {
		return xmppService;
	}

	@Override
	public void onConnectionStatusChanged(int connectedState, String reason) {
		showNetState();
	}

	@Override
	public void onNetChange() {
		showNetState();
	}

	/**
	 * Not attached to any view in this class; subclasses set it on their own error view. API 11
	 * and above use the public settings action, and older versions name the settings component.
	 */
	protected View.OnClickListener netErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 获取系统版本号
			Intent intent = null;
			if (Build.VERSION.SDK_INT > 10) {// 3.0以上打开设置界面，也可以直接用ACTION_WIRELESS_SETTINGS打开到wifi界面
				intent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName comp = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.VIEW");
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	};

	public void showNetState() {
		// Uses MerchantApp.getInstance() as the Context instead of getActivity(), so this check
		// does not depend on the host activity.
		if (NetUtil.getNetworkState(MerchantApp.getInstance()) == 0) {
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
				setNewErroView(View.GONE, true, R.string.net_error_tip);
			}
		}
	}

	/**
	 * Receives each decision from showNetState. The body is empty, so the display changes only
	 * where a subclass overrides it.
	 */
	public void setNewErroView(int visibility, boolean clickable, int resource) {

	}
}
