/*
 * Application entry point that builds the dependency graph, prepares global state at startup and
 * drives session changes. Logout, reLogin, quitThenLogin and restart share one sequence:
 * stopAllService tears the session down, ActivityController finishes the open screens, and doLogin
 * opens the login screen. quit stops the services and exits instead. A login conflict is routed
 * through a Handler, so reLogin(true) runs on the thread that created the application.
 */
package com.ralmenix.communitystaff;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.controller.ActivityController;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.controller.NotifierManager;
import com.ralmenix.communitystaff.service.MainService;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.login.LoginActivity_;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.iit.HoriTalkbackApplication;
import com.ralmenix.iit.IMController;

import dagger.ObjectGraph;

import javax.inject.Inject;

public class MerchantApp extends Application {
	public static final String DEBUG_TAG = "debug_tag";
	/**
	 * Set in onCreate, so getInstance returns null until the platform has created the application.
	 */
	private static MerchantApp mInstance;
	private ObjectGraph mObjectGraph;
	
	/**
	 * Must not be private, because the injection adapter in this package assigns it directly.
	 */
	@Inject
	UUMS mUUMS;
	
	public UUMS getUUMS() {
	    return mUUMS;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		
		// Set before any networking starts here, so Java's address lookups favour IPv4.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		
		mObjectGraph = ObjectGraph.create(new MerchantModule(this));
		// Fills mUUMS; getUUMS returns null until this line has run.
		mObjectGraph.inject(this);
		
		// True when the installed package is marked debuggable, read by masking the debuggable bit
		// out of the application flags.
		isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		
		Global.initFaceMap();
		
		// 初始化IM的sdk
	    HoriTalkbackApplication.onCreate(this);
	    
	    // One-time migration. On the first start without this flag, the flag is stored and the
	    // saved server address and port are deleted; every later start leaves them alone.
	    boolean serverSettingReset = PrefUtils.getBoolean(this, "hack20160105a", false);
	    if (!serverSettingReset) {
	        PrefUtils.putBoolean(this, "hack20160105a", true);
	        PrefUtils.remove(this, "pref_server_address");
	        PrefUtils.remove(this, "pref_server_port");
	    }
	}
	
	/**
	 * Needs onCreate to have built the graph first. The object's class should be one listed in
	 * MerchantModule's injects.
	 */
	public void inject(Object object) {
        mObjectGraph.inject(object);
    }
	
	public static MerchantApp getInstance() {
		return mInstance;
	}
	
	public static boolean isDebuggable;
	
    public String getFilesUplodUrl() {
		// Appends a fixed path to the stored file server base, so a base B gives
		// B/fms/filesUpload. With nothing stored, only the path remains.
		return PrefUtils.getString(this, "fileServerUrl", "") + "/fms/filesUpload";
	}

	public String getImagesUplodUrl()
	{
		return PrefUtils.getString(this, "fileServerUrl", "") + "/fms/imagesUpload";
	}
	
    /**
     * 切换账号，需要重新登录
     */
    public void Logout() {
        // Clears auto-login, which reLogin also does, and then runs the full teardown and login
        // sequence.
        PrefUtils.putBoolean(this, "AUTO_LOGIN", false);
        reLogin();
    }
    
    public void reLogin() {
        reLogin(false);
    }
    
    /**
     * 重新登录
     */
    public void reLogin(final boolean isConflict) {
        // Teardown comes before finishing activities and opening login, so the services and the IM
        // session are stopped before the login screen starts.
        stopAllService();
        
        PrefUtils.putBoolean(this, "AUTO_LOGIN", false);
        
        ActivityController.getInstance().finishAllActivity();
        
        doLogin(isConflict);
    }
    
    /**
     * 直接退出程序不重新登录
     */
    public void quit() {
        stopAllService();
        
        ActivityController.getInstance().AppExit(this);
    }
    
    /**
     * 明确用户动作的登录
     */
    public void quitThenLogin(String uumsAccount, String uumsPassword) {
        // Stores the given credentials, turns auto-login on and blanks USER_ACCOUNT, all before
        // the login screen is opened.
        stopAllService();
        
        PrefUtils.putString(this, "ACCOUNT", uumsAccount);
        PrefUtils.putString(this, "PASSWORD", uumsPassword);
        PrefUtils.putBoolean(this, "AUTO_LOGIN", true);
        PrefUtils.putString(this, "USER_ACCOUNT", "");
        
        ActivityController.getInstance().finishAllActivity();
        doLogin(false);
    }
    
    public void startXMPP() {
        Log.d("startXMPP", "startXMPP");
        // 启动xmppService
        Intent intent = new Intent(this, XMPPService.class);
        intent.setAction("com.ralmenix.communitystaff.BOOTUP_XMPP");
        startService(intent);
    }
    
    /**
     * 终止所有服务
     */
    private void stopAllService() {
        // Teardown order: local session state, then the XMPP service through a broadcast, then the
        // IM SDK, the main service, the gesture state, and finally any notifications on screen.
        Global.logout();
        
        Intent exitIntent = new Intent("com.ralmenix.communitystaff.action.SHUTDOWN_XMPP");
        sendBroadcast(exitIntent);
        
        IMController.shutdown(this);
        
        MainService.halt();
        
        GuestureController.getInstance().clearAll();
        
        NotifierManager.getInstance(mInstance).cancelAll();
    }
    
    /**
     * 跳转到登录页
     */
    private void doLogin(boolean isConflict) {
        Log.d("MerchantApp", "doLogin");
        String LOGIN_ACTION = "android.intent.action.MAIN";
        String CATEGORY = "android.intent.category.LAUNCHER";
        
        Intent intent = new Intent(this, LoginActivity_.class);
        intent.setAction(LOGIN_ACTION);
        if (isConflict) {
            // The extra is added only when the flag is true, so a normal login carries no extra.
            intent.putExtra("isConflict", isConflict);
        }
        intent.addCategory(CATEGORY);
        // Required because the activity is started from the application context rather than from
        // an activity; without it Android refuses the start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
    
    public void restart() {
        // Same steps as reLogin(false), except that the AUTO_LOGIN preference is left as it was.
        stopAllService();
        
        ActivityController.getInstance().finishAllActivity();
        doLogin(false);
    }
    
    private static final int LOGIN_CONFLICT = 0X100;
    
    /**
     * Bound to the looper of the thread that builds the application, so messages sent from any
     * thread are handled there.
     */
    private Handler loginConflictHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes other than LOGIN_CONFLICT are ignored.
            switch (msg.what) {
                case LOGIN_CONFLICT:
                    reLogin(true);
                    break;
            }
        }
    };
    
    public void dealLoginConflict() {
        loginConflictHandler.sendEmptyMessage(LOGIN_CONFLICT);
    }
    
    /**
     * 消失dialog
     * 
     * @param dialog
     */
    public static void dismissCustomDialog(Dialog dialog) {
        // Does nothing for a null dialog or one that is not showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
