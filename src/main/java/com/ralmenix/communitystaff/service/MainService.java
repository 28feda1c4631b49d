/*
 * Runs the login flow as a short-lived service. onStartCommand takes credentials from the start
 * intent (foreground login) or from saved preferences (background auto-login), validates them and
 * calls doLogin. doLogin downloads server configs, and handleLogin then calls the login API. On
 * success it stores the token and credentials and posts ConfigsDownloaded on EventBus. This
 * service receives that event to copy server settings into preferences, boot the intercom and XMPP
 * clients, open the home screen for foreground logins and stop itself. On a RequestException
 * event, background logins schedule a retry through mHandler with a doubling delay. A static
 * instance gives isAuthenticated and halt access to the service.
 */
package com.ralmenix.communitystaff.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.model.ServerConfigManager;
import com.ralmenix.communitystaff.model.bean.LoginUser;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.util.AvatarHelper;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.LoginResponseJson;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.iit.IMController;

import de.greenrobot.event.EventBus;

public class MainService extends Service {

    private static final String TAG = MainService.class.getSimpleName();
    /**
     * Retry delays in seconds run 30, 60, 120, 240, then stay capped at 300.
     */
    private static final int MAX_REAUTH_INTERVAL = 300;
    private static final int MIN_REAUTH_INTERVAL = 30;
    private static final int MSG_REAUTH = 1;
    /**
     * Set in onCreate and read by the static isAuthenticated and halt.
     */
    private static MainService instance;
    /**
     * Next retry delay. It doubles after each background failure and is reset only by halt.
     */
    private int authInterval = MIN_REAUTH_INTERVAL;
    /**
     * Last credentials passed to doLogin, reused when the retry message fires.
     */
    private String mAccount;
    private String mPassword;
    /**
     * True from doLogin until startAll or a failure event clears it. While it is true, new start
     * commands are ignored.
     */
    boolean authProcessing = false;
    boolean authenticated = false;
    /**
     * True for auto-login with saved credentials. It turns on retries and suppresses opening the
     * home screen.
     */
    boolean runOnBackground = false;
    /**
     * Every message runs a fresh login with the stored credentials. Only MSG_REAUTH is ever sent
     * to this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            doLogin(mAccount, mPassword);
        }
    };

    public MainService() {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, " onCreate()");
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // Both extras must be non-empty for a foreground login. Otherwise the saved ACCOUNT and
        // PASSWORD are used, with empty strings as defaults.
        String account = intent.getStringExtra("account");
        String password = intent.getStringExtra("password");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            // 前台登录
            runOnBackground = false;
            Log.d(TAG, "前台登录");
        } else {
            // 后台自动登录
            account = PrefUtils.getString(this, "ACCOUNT", "");
            password = PrefUtils.getString(this, "PASSWORD", "");
            runOnBackground = true;
            Log.d(TAG, "后台登录");
        }

        if (authProcessing) {
            Log.d(TAG, "已登录，不处理");
        } else {
            // 验证用户名 & 密码
            String validate = null;
            // A validation failure only records its message, and the only effect is that login is
            // skipped.
            try {
                Validate.validateAccount(account);
                Validate.validatePassword(password);
            } catch (Exception e) {
                validate = e.getMessage();
            }
            if (validate == null) {
                if (runOnBackground) {
                    // 后台免登（有自动登录）
                    boolean autoLogin = PrefUtils.getBoolean(this,
                            "AUTO_LOGIN", false);
                    if (autoLogin) {
                        Log.d(TAG, "自动登录");
                        doLogin(account, password);
                    }
                } else {
                    // 前台登录
                    doLogin(account, password);
                }
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * 登录，获取token
     */
    private void doLogin(final String account, final String password) {
        Log.d(TAG, "doLogin()");
        authProcessing = true;

        // 暂存 mAccount & mPassword，方便自动登录
        mAccount = account;
        mPassword = password;
        // 停止自动登录
        mHandler.removeMessages(MSG_REAUTH);
        // 登录成功后启动所有后台工作
        EventBus.getDefault().register(this);
        // 切换帐号后，重新下载服务器配置
        Task<Void> task = new ServerConfigManager(MainService.this, MerchantApp.getInstance()
                .getUUMS()).downloadAllConfigs();
        task.continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(final Task<Void> task) throws Exception {
                // Login goes ahead only if the config download task did not fault.
                if (!task.isFaulted()) {
                    handleLogin(account, password);
                }
                return null;
            }
        });
    }

    /**
     * Calls the login API. Any response that is not ok with code 0 throws a ResponseException
     * carrying getMsg's text, and the shared failure continuation handles that exception.
     */
    private void handleLogin(final String account, final String password) {
        MerchantApp.getInstance().getUUMS()
                .userLogin(account, password)
                .onSuccess(new Continuation<LoginResponseJson, Void>() {
                    @Override
                    public Void then(final Task<LoginResponseJson> task) throws Exception {
                        LoginResponseJson rsp = task.getResult();
                        if (rsp.ok()) {
                            // Only code 0 counts as success. Codes 1 to 3 have messages in getMsg.
                            switch (rsp.getCodeInt()) {
                                case 0: {
                                    // 设置自动登录
                                    PrefUtils.putBoolean(MainService.this, "AUTO_LOGIN", true);
                                    // 用户登录成功后，处理token
                                    String token = rsp.getToken();
                                    // The token is stored on the shared UUMS client so later
                                    // requests through it can use it.
                                    MerchantApp.getInstance().getUUMS().setToken(token);
                                    Global.sLoginUser = new LoginUser();
                                    Global.sLoginUser.setAccount(account);
                                    Global.sLoginUser.setPhone(account);
                                    Global.sLoginUser.setUserAccount(rsp.getUserAccount());
                                    Global.sLoginUser.setPassword(password);
                                    // 保存登录信息
                                    PrefUtils.putString(MainService.this, "ACCOUNT", account);
                                    PrefUtils.putString(MainService.this, "PASSWORD", password);
                                    PrefUtils.putString(MainService.this, "USER_ACCOUNT", rsp.getUserAccount());
                                    // 登录成功后的事情
                                    handleLoginSuccess();
                                    return null;
                                }
                                default:
                                    // 未知的登录结果
                                    Log.v(TAG, "登陆未知");
                                    break;
                            }
                        }
                        throw new ResponseException(getMsg(rsp.getCodeInt()));
                    }
                })
                .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    /**
     * Maps a login failure code to a message, for example 2 to the wrong-password text. Unknown
     * codes give an empty string.
     */
    protected String getMsg(int codeInt) {
        String result = "";
        if (codeInt == 1) {
            result = "帐号不存在";
        } else if (codeInt == 2) {
            result = "密码错误";
        } else if (codeInt == 3) {
            result = "非工作人员帐号不能登录";
        }
        return result;
    }

    /**
     * 登录成功后，发出配置下载完成的事件
     */
    public void handleLoginSuccess() {
        Log.d(TAG, "登录成功");
        EventBus.getDefault().post(new ALLEvents.ConfigsDownloaded());
    }

    /**
     * Runs on the main thread and defers startAll by 100 ms through a new Handler, so the work
     * happens after the current event dispatch returns.
     */
    public void onEventMainThread(ALLEvents.ConfigsDownloaded event) {
        // 启动所有后台服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAll();

                // Only a foreground login opens the home screen. NEW_TASK is needed to start an
                // activity from a service.
                if (!runOnBackground) {
                    Intent intent = new Intent(MainService.this, MainActivity_.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

                // startAll has already unregistered this service, so it does not receive this
                // event itself.
                EventBus.getDefault().post(new ALLEvents.Authenticated());
                stopSelf();
            }
        }, 100);
    }

    /**
     * A failure ends the attempt so a new start command or retry can run. Trace for background
     * logins: retries after 30, 60, 120 and 240 seconds, then every 300.
     */
    public void onEventMainThread(ALLEvents.RequestException event) {
        EventBus.getDefault().unregister(this);
        authProcessing = false;
        if (runOnBackground) {
            mHandler.sendEmptyMessageDelayed(MSG_REAUTH, authInterval * 1000);
            authInterval = authInterval * 2;
            if (authInterval > MAX_REAUTH_INTERVAL) {
                authInterval = MAX_REAUTH_INTERVAL;
            }
        }
    }


    /**
     * Copies server settings from ServerConfigDAO into preferences, then reads them back to boot
     * the intercom client and start XMPP. Integer.parseInt on the main and SIP ports throws
     * NumberFormatException if those values are empty or not numeric. Only the backup port is
     * given a fallback.
     */
    private void startAll() {
        AvatarHelper.initCacher(this);
        GuestureController.getInstance().init();

        // 获取服务器配置
        ServerConfigDAO sDao = ServerConfigDAO.getInstance(this);
        PrefUtils.putString(this, "xmpp_server", sDao.getServerConfigValue("outerOpenfireIp"));
        PrefUtils.putInt(this, "xmpp_port", Integer.parseInt(sDao.getServerConfigValue(
                "outerOpenfirePort")));
        PrefUtils.putString(this, "outerTalkbackSipIp", sDao
                .getServerConfigValue("outerTalkbackSipIp"));
        PrefUtils.putInt(this, "outerTalkbackSipPort", Integer
                .parseInt(sDao.getServerConfigValue(
                        "outerTalkbackSipPort")));
        PrefUtils.putString(this, "outerTalkbackSipBackUpIp", sDao
                .getServerConfigValue("outerTalkbackSipBackUpIp"));
        String portBackupValue = sDao.getServerConfigValue(
                "outerTalkbackSipBackUpPort");
        // An empty backup port is stored as 0, so the read below returns 0 rather than its 6001
        // default.
        if (TextUtils.isEmpty(portBackupValue)) {
            portBackupValue = "0";
        }
        PrefUtils.putInt(this, "outerTalkbackSipBackUpPort", Integer
                .parseInt(portBackupValue));
        PrefUtils.putString(this, "outerTalkbackSipDomain", sDao
                .getServerConfigValue("outerTalkbackSipDomain"));
        PrefUtils.putString(this, "fileServerUrl", sDao.getServerConfigValue(
                "fileServerUrl"));
        PrefUtils.putString(this, "outerTalkbackSystemUrl", sDao.getServerConfigValue(
                "outerTalkbackSystemUrl"));

        Log.i(TAG, "获取完服务器配置，开启xmpp服务,启动对讲服务！");
        String account = PrefUtils.getString(this, "USER_ACCOUNT", "");
        // The password comes from the in-memory login user set by handleLogin, not from
        // preferences.
        String password = Global.sLoginUser.getPassword();
        String domain = PrefUtils.getString(this, "outerTalkbackSipDomain", "");
        String proxy = PrefUtils.getString(this, "outerTalkbackSipIp", "");
        // These defaults only apply when a key is absent, and the values were just written above.
        int port = PrefUtils.getInt(this, "outerTalkbackSipPort", 6000);
        String proxyBackup = PrefUtils.getString(this, "outerTalkbackSipBackUpIp", "");
        int portBackup = PrefUtils.getInt(this,
                "outerTalkbackSipBackUpPort", 6001);

        String mJid = PrefUtils.getPersonalString(this, "MJID", "");
        Global.setMjid(this, mJid);
        Log.d(TAG, "对讲服务信息----" + "account=" + account + "  " +
                        domain + "  " + proxy + " " + port + "  " + proxyBackup +
                        " " +
                        "" + portBackup
        );

        IMController.bootup(account, password, domain, proxy, port, proxyBackup, portBackup);
        MerchantApp.getInstance().startXMPP();
        // Marks the login finished and ends the registration begun in doLogin.
        authenticated = true;
        authProcessing = false;
        EventBus.getDefault().unregister(this);
    }

    public static boolean isAuthenticated() {
        // False when no service instance has been created yet.
        return instance == null ? false : instance.authenticated;
    }

    /**
     * Resets the retry delay and state, cancels a pending retry and stops the service. It does
     * nothing if no instance exists.
     */
    public static void halt() {
        if (instance != null) {
            instance.authInterval = MIN_REAUTH_INTERVAL;
            instance.mHandler.removeMessages(MSG_REAUTH);
            instance.authProcessing = false;
            instance.authenticated = false;
            instance.runOnBackground = false;
            instance.stopSelf();
        }
    }
}
