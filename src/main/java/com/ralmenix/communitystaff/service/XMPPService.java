/*
 * Runs the app's chat connection as an Android service that owns a single Smack wrapper, logs in
 * on a background thread and reports state changes to one registered listener on the main thread.
 * Login failures, unannounced drops and network loss all go through connectionFailed, which marks
 * the state -1, closes any live socket, informs the listener and schedules a wake-up alarm. The
 * alarm then retries with a delay that doubles from 30 up to 600 seconds. The alarm receiver, the
 * network-change callback and the boot action all log in again with the account and password kept
 * in preferences. Outgoing voice and picture messages are first stored in the chat database under
 * a fresh packet id and then uploaded; when an upload finishes, its listener sends the real
 * message with the server path. Incoming-message hooks play a sound, vibrate and post
 * notifications according to per-user preferences.
 */
package com.ralmenix.communitystaff.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.controller.ActivityController;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.receiver.TalkbackReceiver;
import com.ralmenix.communitystaff.receiver.XMPPReceiver;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.FilesUploadResult;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.ImagesUploadResult;
import com.ralmenix.communitystaff.util.NetUtil;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.UploadUtil;
import com.ralmenix.communitystaff.xmpp.AsmackException;
import com.ralmenix.communitystaff.xmpp.Smack;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Registers itself with XMPPReceiver in onCreate so onNetChange is called on connectivity changes,
 * and implements activityOnResume and activityOnPause to re-run the foreground check in
 * monitorStatus.
 */
public class XMPPService extends BaseService implements
        XMPPReceiver.NetChangeChangeListener, BaseService.BackPressHandler {
    public final static String TAG = XMPPService.class.getSimpleName();

    // 安全退出
    public static final String LOGOUT = "logout";

    // 登陆失败
    public static final String LOGIN_FAILED = "login failed";

    // xmpp连接不稳定，断开连接
    public static final String PONG_TIMEOUT = "pong timeout";

    // 当前网络不可用
    public static final String NETWORK_ERROR = "network error";

    // 服务器连接异常断开
    public static final String DISCONNECTED_WITHOUT_WARNING = "disconnected without warning";
    /**
     * Initial reconnect delay in seconds, and the value the delay is reset to after a successful
     * login.
     */
    private static final int RECONNECT_AFTER = 30;

    /**
     * Upper bound in seconds for the doubling delay: 30, 60, 120, 240, 480, then 600 for every
     * later retry.
     */
    private static final int RECONNECT_MAXIMUM = 600;

    /**
     * The same action is used for the alarm's intent and for the receiver's filter, so the alarm
     * broadcast reaches reconnectAlarmReceiver.
     */
    private static final String RECONNECT_ALARM = "com.ralmenix.communitystaff.android.XMPP_RECONNECT_ALARM";

    /**
     * Null until the first Login creates it and again after logout or disconnect; most public
     * wrapper methods below call it directly, so they need a prior Login.
     */
    private Smack mSmack;

    /**
     * Non-null while a login attempt is running; Login uses it to refuse a second concurrent
     * attempt, and it is cleared by the thread's finally block or by disconnect and logout.
     */
    private Thread mConnectingThread;

    private Handler mMainHandler = new Handler();

    /**
     * Connection state passed to the listener: -1 after a failure or logout, 1 while connecting, 0
     * once logged in.
     */
    private int mConnectedState = -1;

    /**
     * Current retry delay in seconds; connectionFailed doubles it each time it sets an alarm, and
     * connectionScuessed resets it.
     */
    private int mReconnectTimeout = RECONNECT_AFTER;

    private Intent reconnectAlarmIntent = new Intent(RECONNECT_ALARM);

    /**
     * Created once in onCreate and reused for every set and cancel call, so at most one reconnect
     * alarm is pending at a time.
     */
    private PendingIntent reconnectAlarmPadingIntent;

    /**
     * Only one listener is held; registering a new one replaces the previous one.
     */
    private XMPPConnectionStatusListener mConnectionStatusCallback;

    private BroadcastReceiver reconnectAlarmReceiver = new ReconnectAlarmReceiver();

    private ActivityManager mActivityManager;

    /**
     * Data strings of the current bind intents; as a set, a partner bound twice is stored once and
     * is removed by its first unbind.
     */
    private HashSet<String> mIsBoundTo = new HashSet<String>();

    private IBinder mBinder = new XMPPBinder();
    /**
     * Separate upload helpers, each with its own listener set in onCreate, keep voice and image
     * completions apart.
     */
    UploadUtil voicesUploadUtil = new UploadUtil();
    UploadUtil imagesUploadUtil = new UploadUtil();
    /**
     * Loaded with the default notification sound in onCreate and replayed for each alert.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    Vibrator mVibrator;

    /**
     * Replaces any previously registered listener; connecting, connectionScuessed and
     * connectionFailed report to whichever listener is current.
     */
    public void registerConnectionStatusCallback(
            XMPPConnectionStatusListener cb) {
        mConnectionStatusCallback = cb;
    }

    public void unRegisterConnectionStatusCallback() {
        mConnectionStatusCallback = null;
    }

    // This is the object that receives interactions from clients.

    public class XMPPBinder extends Binder {
        /**
         * Lets bound clients call the service's public methods directly.
         */
        public XMPPService getService() {
            return XMPPService.this;
        }
    }

    /**
     * Service Lifecycle
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");
        // Records the chat partner named in the bind intent's data; intents without data add
        // nothing, and every client gets the same binder.
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.add(chatPartner);
        }
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "onRebind");
        super.onRebind(intent);
        // Records the partner again on rebind, which the system uses instead of onBind because
        // onUnbind returns true.
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.add(chatPartner);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "onUnbind");
        String chatPartner = intent.getDataString();
        if (chatPartner != null) {
            mIsBoundTo.remove(chatPartner);
        }
        // Returning true asks the system to call onRebind for later bindings.
        return true;
    }

    /**
     * Registers the reconnect and shutdown receivers and prepares the notification sound
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Adds this service to the static listener set so network changes reach onNetChange;
        // onDestroy removes it again.
        XMPPReceiver.mListeners.add(this);
        TalkbackReceiver.bindXMPPService(getApplicationContext());
        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated creation reuses the same
        // PendingIntent identity.
        reconnectAlarmPadingIntent = PendingIntent.getBroadcast(this, 0,
                reconnectAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        registerReceiver(reconnectAlarmReceiver, new IntentFilter(
                RECONNECT_ALARM));
        // A broadcast with this action makes the service log out through exitBroadcastReceiver.
        registerReceiver(exitBroadcastReceiver, new IntentFilter("com.ralmenix.communitystaff.action.SHUTDOWN_XMPP"));
        voicesUploadUtil.setOnUploadProcessListener(new VoiceUploadListener());
        imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
        // 加载提示音的音频文件
        try {
            // If the sound cannot be set or prepared, the exception is only printed.
            mediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Only the boot action starts a login, and only when both stored credentials are non-empty
        // and no session is authenticated.
        if (intent != null && intent.getAction() != null && TextUtils.equals(intent.getAction(), "com.ralmenix.communitystaff.BOOTUP_XMPP")) {
            String account = PrefUtils.getString(this, "USER_ACCOUNT", "");
            String password = PrefUtils.getString(this, "PASSWORD", "");
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password) && !isAuthenticated()) {
                Login(account, password);
            }
        }
        // Removing first keeps at most one pending monitorStatus before the new one-second check.
        mMainHandler.removeCallbacks(monitorStatus);
        mMainHandler.postDelayed(monitorStatus, 1000);
        // 2 is the value of Service.START_NOT_STICKY, so the system does not restart the service
        // on its own after killing it.
        return 2;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        XMPPReceiver.mListeners.remove(this);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Cancels any pending reconnect alarm before the receiver that handles it is unregistered.
        alarmMgr.cancel(reconnectAlarmPadingIntent);
        unregisterReceiver(reconnectAlarmReceiver);
        unregisterReceiver(exitBroadcastReceiver);
        // Ends the session last; logout's LOGOUT reason only cancels the alarm again and does not
        // reach the listener.
        logout();
    }

    /*
     * ---
     *
     * 以下，对外提供的接口
     */
    public synchronized void Login(final String account, final String password) {
        // Synchronized on the service, so Login and logout never interleave; empty credentials
        // return without changing state.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            Log.i(TAG, "帐号或密码为空，跳过登录！");
            return;
        }
        Log.e(TAG, "Login:account:" + account);
        // A network state of 0 leads to a toast and connectionFailed(NETWORK_ERROR), which cancels
        // the alarm, so the next attempt waits for onNetChange.
        if (NetUtil.getNetworkState(XMPPService.this) == 0) {
            T
                    .showShort(XMPPService.this, "当前网络不可用，请检查你的网络设置。");
            connectionFailed(NETWORK_ERROR);
            return;
        }

        // Single-flight: while a thread is already logging in, this call does nothing.
        if (mConnectingThread != null) {
            Log.i(TAG, "已经有一个连接正在处理了");
        } else {
            // Create a new connection only if the current one is in a
            // stable state
                mConnectingThread = new Thread() {
                    public void run() {
                        try {
                            // Posted to the main thread, so state 1 is set and reported there,
                            // possibly after the login work has already begun.
                            postConnecting();
                            // Each attempt builds a new Smack, so the field refers to the wrapper
                            // of the latest attempt.
                            mSmack = new Smack(XMPPService.this);
                            boolean logined = mSmack.login(account, password);
                            if (logined) {
                                Log.i(TAG, "登陆成功");
                                postConnectionScuessed();
                            } else {
                                Log.i(TAG, "登陆失败");
                                // A false result is reported as LOGIN_FAILED, which goes through
                                // connectionFailed and so schedules a retry.
                                postConnectionFailed(LOGIN_FAILED);
                            }
                        } catch (AsmackException e) {
                            // Builds the failure reason from the exception text plus, when
                            // present, its cause's text on a new line.
                            String message = e.getLocalizedMessage();
                            if (e.getCause() != null)
                                message += "\n"
                                        + e.getCause().getLocalizedMessage();

                            postConnectionFailed(message);
                            Log.i(TAG, "XMPPException in doConnect():");
                            e.printStackTrace();
                        } finally {
                            // Clears the field so the next Login can start a thread; if disconnect
                            // or logout already cleared it, this step is skipped.
                            if (mConnectingThread != null) {
                                synchronized (mConnectingThread) {
                                    mConnectingThread = null;
                                }
                            }
                        }
                    }
                };
            mConnectingThread.start();
        }
    }

    // 主动断开连接
    public boolean disconnect() {
        // Tears down like logout but does not call connectionFailed, so the state, listener and
        // alarm are left unchanged.
        Log.i(TAG, "主动从服务器上断开连接");
        boolean logouted = false;
        if (mConnectingThread != null) {
            synchronized (mConnectingThread) {
                // We interrupt the thread
                try {
                    // Interrupts the login thread and waits at most 50 ms; the field is cleared in
                    // finally even if the thread is still running.
                    mConnectingThread.interrupt();
                    mConnectingThread.join(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }
        if (null != mSmack) {
            // Returns the wrapper's logout result, or false when no wrapper exists.
            logouted = mSmack.logout();
            mSmack = null;
        }
        return logouted;
    }

    public synchronized boolean logout() {
        Log.i(TAG, "logout");
        boolean logouted = false;
        if (mConnectingThread != null) {
            synchronized (mConnectingThread) {
                // We interrupt the thread
                try {
                    mConnectingThread.interrupt();
                    mConnectingThread.join(50);
                } catch (InterruptedException e) {
                    Log.e(TAG, "doDisconnect: failed catching connecting thread");
                } finally {
                    mConnectingThread = null;
                }
            }
        }
        if (null != mSmack) {
            logouted = mSmack.logout();
            mSmack = null;
        }
        // Sets the state to -1 and cancels any pending reconnect alarm; the LOGOUT branch does not
        // notify the listener.
        connectionFailed(LOGOUT);
        return logouted;
    }

    /**
     * 发送文本消息
     *
     * @param toJID   接收方ID
     * @param Content
     */
    public void sendTextMessage(String toJID, String Content) {
        mSmack.sendTextMessage(toJID, Content);
    }

    /**
     * 发送语音消息
     *
     * @param toJID
     * @param voice
     */
    public void sendVoiceMessage(String toJID, File voice, long lenth) {
        // A fresh packet id is the key for both the database row and the upload; the upload
        // listener receives it as fileKey and sends the real message under it.
        String packetId = new Message().getPacketID();
        // Stores the local path and the length joined by ";;", for example "/x/a.amr;;5000" for a
        // length of 5000.
        String content = voice.getAbsolutePath() + ";;" + lenth;
        // The outgoing row is written with status DS_NEW before the upload starts, so it exists
        // even if the upload fails.
        mSmack.addChatMessageToDB(ChatProvider.ChatConstants.TYPE_VOICE, ChatProvider.ChatConstants.OUTGOING, toJID,
                content, ChatProvider.ChatConstants.DS_NEW, System.currentTimeMillis(), packetId);
        voicesUploadUtil.uploadFile(voice, packetId, MerchantApp.getInstance().getFilesUplodUrl(), null);
    }

    /**
     * 发送图片消息
     *
     * @param toJID
     * @param picture
     */
    public void sendPictureMessage(String toJID, File picture) {
        String packetId = new Message().getPacketID();
        // The row's content is the local picture path; the server paths are sent later by
        // ImagesUploadListener.
        mSmack.addChatMessageToDB(ChatProvider.ChatConstants.TYPE_PICTURE, ChatProvider.ChatConstants.OUTGOING, toJID,
                picture.getAbsolutePath(), ChatProvider.ChatConstants.DS_NEW, System.currentTimeMillis(), packetId);
        imagesUploadUtil.uploadFile(picture, packetId, MerchantApp.getInstance().getImagesUplodUrl(), null);
    }

    public void sendSmartBillMessage(String toJID, String msg) {
        // Writes an outgoing row with the message text as its content under a fresh packet id.
        String packetId = new Message().getPacketID();
        mSmack.addChatMessageToDB(ChatProvider.ChatConstants.TYPE_SMARTBILL, ChatProvider.ChatConstants.OUTGOING, toJID,
                msg, ChatProvider.ChatConstants.DS_NEW, System.currentTimeMillis(), packetId);
    }

    /**
     * 设置Location消息
     *
     * @param toJID
     * @param latitude   纬度
     * @param longtitude 经度
     */
    public void sendLocationMessage(String toJID, double latitude,
                                    double longtitude) {

    }

    public boolean isAuthenticated() {
        // Reports false when no wrapper exists yet, such as before the first Login or after
        // logout.
        if (mSmack != null) {
            return mSmack.isAuthenticated();
        }
        return false;
    }

    public void clearNotifications(String ChatPartner) {
        clearNotification(ChatPartner);
    }

    public void postConnectionFailed(final String reason) {
        // Can be called from any thread; the failure is handled on the main thread, where state
        // changes and alarms are managed.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionFailed(reason);
            }
        });
    }

    public void setStatusFromConfig() {
        mSmack.setStatusFromConfig();

    }

    /**
     * 接受添加好友
     *
     * @param user       用户jid
     * @param alias      用户昵称
     * @param group      所属组
     * @return
     */
    public boolean acceptAdFriend(String user, String alias, String group) {
        // Any XMPPException is logged and turned into false; other exceptions propagate.
        try {
            mSmack.acceptAdFriend(user, alias, group);
            return true;
        } catch (XMPPException e) {
            Log.e(TAG, "exception in addRosterItem(): " + e.getMessage());
            return false;
        }
    }

    /**
     * 添加好友
     *
     * @param user  User ID of the new contact
     * @param alias Name of the new contact
     * @param group Group to put the new contact in
     */
    public boolean addRosterItem(String user, String alias, String group, String reason) {
        try {
            mSmack.addRosterItem(user, alias, group, reason);
            return true;
        } catch (XMPPException e) {
            Log.e(TAG, "exception in addRosterItem(): " + e.getMessage());
            return false;
        }
    }

    /**
     * 创建组
     */
    public void addRosterGroup(String creator, String group) {
        // Delegates with no exception handling, unlike the roster-item methods around it.
        mSmack.addRosterGroup(creator, group);
    }

    /**
     * 删除好友
     *
     * @param user 好友ID
     */
    public boolean removeRosterItem(String user) {
        try {
            mSmack.removeRosterItem(user);
            return true;
        } catch (XMPPException e) {
            Log.e(TAG, "exception in removeRosterItem(): " + e.getMessage());
            return false;
        }
    }

    /**
     * 拒绝对方添加自己为好友请求
     *
     * @param
     * @return
     */
    public boolean rejectFriend(String user) {
        // Returns true unless the wrapper throws XMPPException.
        try {
            mSmack.rejectFriend(user);
            return true;
        } catch (XMPPException e) {
            Log.e(TAG, "exception in rejectFriend(): " + e.getMessage());
            return false;
        }
    }

    /**
     * @param user 用户ID
     * @param to   分组
     */
    public void moveRosterItemToGroup(String user, String to) {
        try {
            mSmack.moveRosterItemToGroup(user, to);
        } catch (XMPPException e) {
            Log.e(TAG, "moveRosterItemToGroup(): " + e.getStackTrace());
        }
    }

    /**
     * 设置好友别名
     *
     * @param user     好友ID
     * @param newAlias 别名
     */
    public boolean renameRosterItem(String user, String newAlias) {
        try {
            mSmack.renameRosterItem(user, newAlias);
            return true;
        } catch (XMPPException e) {
            Log.e(TAG, "renameRosterItem(): " + e.getStackTrace());
            return false;
        }
    }

    public void renameRosterGroup(String group, String newGroup) {
        mSmack.renameRosterGroup(group, newGroup);
    }

    public void removeRosterGroup(String group) {
        mSmack.removeRosterGroup(group);
    }

    public void requestAuthorizationForRosterItem(String user) {
        mSmack.requestAuthorizationForRosterItem(user);
    }

    /**
     * 根据电话号码查找好友
     *
     * @param jid
     * @return
     */
    public Contact searchContactInfoByJid(String jid) {
        String usernameStr;

        // Takes the local part before "@": "alice@host" becomes "alice".
        usernameStr = jid.split("@")[0];

        List<String> searchlst = mSmack.searchUserByJid(usernameStr);
        // An empty search result means no such user; a non-empty result is read as phone at index
        // 0 and alias at index 1, so it needs at least two entries.
        if (searchlst.size() == 0) {
            return null;
        }

        VCard vCard;
        try {
            // A failing or null vCard makes the whole lookup return null, even though the search
            // found the user.
            vCard = mSmack.getUserVCard(jid);
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }

        if (vCard == null) {
            return null;
        }

        Contact p = new Contact();
        p.setJid(jid);
        p.setPhone(searchlst.get(0));
        p.setAlias(searchlst.get(1));
        byte[] buffer = vCard.getAvatar();
        // When avatar bytes exist, they are decoded and cached as "<localpart>.jpg", for example
        // "alice.jpg", and the contact keeps the cached file's path.
        if (buffer != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
            p.setAvatarBmp(bitmap);
            String fileName = p.getJid().split("@")[0] + ".jpg";
            File file = FileCache.getInstance().putAvatar(fileName, bitmap);
            p.setAvatar(file.getAbsolutePath());
        }

        return p;
    }


    /**
     * 根据邮箱查找好友
     *
     * @param email
     * @return
     */
    public Contact searchContactInfoByEmail(String email) {
        List<String> searchlst = mSmack.searchUserByEmail(email);
        if (searchlst.size() == 0) {
            return null;
        }

        VCard vCard;
        Contact p = null;
        try {
            // Here the search result is read as JID at index 0 and alias at index 1.
            vCard = mSmack.getUserVCard(searchlst.get(0));
            if (vCard == null) {
                return null;
            }


            p = new Contact();
            p.setJid(searchlst.get(0));
            p.setAlias(searchlst.get(1));
            byte[] buffer = vCard.getAvatar();
            if (buffer != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                p.setAvatarBmp(bitmap);
                String fileName = p.getJid().split("@")[0] + ".jpg";
                File file = FileCache.getInstance().putAvatar(fileName, bitmap);
                p.setAvatar(file.getAbsolutePath());
            }


        } catch (XMPPException e) {
            // Only getUserVCard throws here, before p is assigned, so a failure still returns
            // null.
            e.printStackTrace();
        }

        return p;
    }

    /**
     * 判断本地是否存在组id
     *
     * @param groupId
     * @return
     */
    public boolean isGroupExist(String groupId) {

        return mSmack.isGroupExist(groupId);
    }

    /**
     * 在本地添加一条新组
     *
     * @param gName 组名
     * @param gId
     */
    public void addGroupToDb(String gName, String gId) {
        mSmack.addGroupToDb(gName);
    }

    public boolean isRoomExist(String userJid) {
        return mSmack.isRoomExist(userJid);
    }

    /**
     * 创建群
     *
     * @param roomName
     * @param members
     */
    public MultiUserChat createChatRoom(String roomName, String members) {
        // Delegates to the wrapper's room manager; any exception from it reaches the caller.
        return mSmack.getMUCManager().createRoom(roomName, members);
    }

    /**
     * 退出群聊
     *
     * @param roomId
     * @return true为成功
     */
    public boolean ExitMuc(String roomId) {
        try {
            // Steps run in order: clear the cached avatar, leave the room on the server, delete
            // the room's contact row, delete its member rows, then delete its chat log if still
            // authenticated. Any exception stops the remaining steps and returns false, while
            // earlier steps stay done.
            AvatarCacher.remove(roomId);
            mSmack.getMUCManager().ExitMuc(roomId);
            int i = getContentResolver().delete(ContactProvider.CONTENT_URI, "jid = ?", new String[]{roomId});
            Log.i(TAG, "将群从数据库中删除 : " + roomId + "，" + i);
            int m = getContentResolver().delete(ChatRoomContactProvider.CONTENT_URI, "room_jid = ?", new String[]{roomId});
            Log.i(TAG, "将群成员从数据库中删除 : " + roomId + "，" + m);
            if (isAuthenticated()) {
                mSmack.deleteChatLogByJid(roomId);
            }

            return true;
        } catch (Exception e) {
            Log.e(TAG, "exception in ExitMuc(): " + e.getMessage());
            return false;
        }
    }

    /**
     * 获取群成员
     *
     * @param roomId
     */
    public void GetMucMembers(String roomId) {
        try {
            mSmack.getMUCManager().GetMucMembers(roomId);
        } catch (Exception e) {
            Log.e(TAG, "exception in GetMucMembers(): " + e.getMessage());
        }
    }


    /**
     * 把用户拉入group
     *
     * @param roomJid
     * @param usernameStr
     */
    public void PullToMuc(String roomJid, String usernameStr) {
        try {
            String roomName = roomJid.substring(0, roomJid.indexOf("@"));
            mSmack.getMUCManager().PullToMuc(roomName, usernameStr);
        } catch (Exception e) {
            Log.e(TAG, "exception in PullToMuc(): " + e.getMessage());
        }
    }


    /**
     * 授予群成员群主权限
     *
     * @param members  群成员ID集合
     * @param roomname 群ID
     */
    public void GrantToMucOwner(String roomname, Collection<String> members) {
        try {
            // Failures are logged and not reported to the caller.
            mSmack.getMUCManager().GrantToMucOwner(roomname, members);
        } catch (Exception e) {
            Log.e(TAG, "exception in GrantToMucOwner(): " + e.getMessage());
        }
    }

    /**
     * 获取某个用户的头像
     *
     * @param jid
     * @return
     */
    public Bitmap getUserAvatar(String jid) {
        return mSmack.getUserAvatar(jid);
    }


    public VCard getUserVCard(String jid) throws XMPPException {
        return mSmack.getUserVCard(jid);
    }


    public void updateAvatar(File f) throws XMPPException, IOException {
        mSmack.updateAvatar(f);
    }

    /**
     * 添加消息到数据库
     *
     * @param type
     * @param direction
     * @param status
     * @param jid
     * @param content
     */
    public void addTalkbackChat(int type, int direction, int status, String jid, String content) {
        // Every talkback row uses the fixed packet id "talkback" instead of a fresh id.
        mSmack.addChatMessageToDB(type, direction, jid, content, status, System.currentTimeMillis(), "talkback");
    }


    /**
     * connection status callbacks
     */

    private void connectionFailed(String reason) {
        Log.i(TAG, "connectionFailed: " + reason);
        // Marking the state -1 first lets ReconnectAlarmReceiver retry when the alarm fires.
        mConnectedState = -1;
        if (mSmack != null) {
            mSmack.setStatusOffline(); // Set status to offline
        }
        // 手动点击退出
        if (TextUtils.equals(reason, LOGOUT)) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmMgr.cancel(reconnectAlarmPadingIntent);
        } else {
            if (mSmack != null) {
                // Closes a still-connected socket so the next Login starts from a clean
                // connection.
                if (mSmack.getXMPPConnection() != null && mSmack.getXMPPConnection().isConnected()) {
                    mSmack.getXMPPConnection().disconnect();
                }
            }

            if (mConnectionStatusCallback != null) {
                mConnectionStatusCallback.onConnectionStatusChanged(
                        mConnectedState, reason);
            }
            // 先判断网络是否可用
            int isNetActive = NetUtil.getNetworkState(this);
            // With no network, the alarm is cancelled instead of set, and the delay is not
            // doubled; onNetChange starts the next attempt.
            if (isNetActive == 0) {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmMgr.cancel(reconnectAlarmPadingIntent);
            } else {
                String account = PrefUtils.getString(this, "USER_ACCOUNT", "");
                String password = PrefUtils.getString(this, "PASSWORD", "");
                // With missing credentials nothing is scheduled or cancelled; only a debug line is
                // logged.
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    if (PrefUtils.getBoolean(this, "auto_reconnect", true)) {
                        Log.d(TAG, "connectionFailed(): registering reconnect in "
                                + mReconnectTimeout + "s");
                        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // RTC_WAKEUP fires at now plus the delay in milliseconds, waking the
                        // device; setting the same PendingIntent replaces any earlier alarm.
                        alarmMgr.set(AlarmManager.RTC_WAKEUP, System
                                        .currentTimeMillis() + mReconnectTimeout
                                        * 1000, reconnectAlarmPadingIntent
                        );

                        // Backoff trace: failures schedule retries after 30, 60, 120, 240, 480 and
                        // then 600 seconds, until connectionScuessed resets the delay to 30.
                        mReconnectTimeout = mReconnectTimeout * 2;
                        if (mReconnectTimeout > RECONNECT_MAXIMUM) {
                            mReconnectTimeout = RECONNECT_MAXIMUM;
                        }
                    } else {
                        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmMgr.cancel(reconnectAlarmPadingIntent);
                    }
                } else {
                    Log.d(TAG, "account = null || password = null");
                }
            }
        }
    }

    private class ReconnectAlarmReceiver extends BroadcastReceiver {
        final static String TAG = "ReconnectAlarmReceiver";

        @Override
        public void onReceive(Context ctx, Intent i) {
            Log.d(TAG, "重连检查开始");
            // A state of 0 (connected) or 1 (connecting) skips the retry; Login also skips it when
            // a login thread is still running.
            if (mConnectedState != -1) {
                Log.d(TAG, "已经连接上，跳过重连");
            } else {
                String account = PrefUtils.getString(ctx, "USER_ACCOUNT", "");
                String password = PrefUtils.getString(ctx, "PASSWORD", "");
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    Login(account, password);
                } else {
                    Log.d(TAG, "帐号或密码为空，跳过重新登录");
                }
            }
        }
    }

    private class RevPingAlarmReceiver extends BroadcastReceiver {
        final static String TAG = "RevPingAlarmReceiver";

        @Override
        public void onReceive(Context ctx, Intent i) {

            Log.d(TAG, "获取服务器ping超时,重新登录...");
            // Drops the current session without touching state or alarms, then logs in again with
            // the stored credentials; empty credentials make Login return early.
            disconnect();
            String account = PrefUtils.getString(ctx, "USER_ACCOUNT", "");
            String password = PrefUtils.getString(ctx, "PASSWORD", "");
            Login(account, password);
        }
    }


    public class VoiceUploadListener implements UploadUtil.OnUploadProcessListener {

        @Override
        public void initUpload(String fileKey, int fileSize) {
        }

        @Override
        public void onUploadProcess(String fileKey, int uploadSize) {
        }

        @Override
        public void onUploadDone(String absolutePath, String fileKey, int responseCode, final String message) {
            // 判断上传语音是否成功
            Log.d(TAG, responseCode + " ---- " + message);
            // A response code of 1 counts as success; the JSON response's first list entry gives
            // the server path, and fileKey is the packet id from sendVoiceMessage.
            if (responseCode == 1) {
                FilesUploadResult uploadBean = GsonUtil.json2bean(message, FilesUploadResult.class); //bean结构
                mSmack.SendVoiceMessage(fileKey, uploadBean.getList().get(0).getPath());
            } else {
                //上传语音失败
                Log.e(TAG, fileKey + "上传语音失败！！" + message);
                // The failure toast is posted to the main looper; the database row written before
                // the upload remains.
                Handler handler = new Handler(getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T.show(XMPPService.this, "上传语音失败！" + message, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    }


    public class ImagesUploadListener implements UploadUtil.OnUploadProcessListener {

        @Override
        public void initUpload(String fileKey, int fileSize) {
        }

        @Override
        public void onUploadProcess(String fileKey, int uploadSize) {
        }

        @Override
        public void onUploadDone(String absolutePath, String fileKey, int responseCode, String message) {
            // 判断上传图片是否成功
            Log.d(TAG, responseCode + " ---- " + message);
            if (responseCode == 1) {
                ImagesUploadResult uploadBean = GsonUtil.json2bean(message, ImagesUploadResult.class); //bean结构
                // Sends getT_path and getO_path of the first result joined by a single ";", for
                // example "a;b", under the packet id that keyed the database row.
                mSmack.SendPictureMessage(fileKey, uploadBean.getList().get(0).getT_path() + ";" + uploadBean.getList().get(0).getO_path());
            } else {
                //上传图片失败
                Log.e(TAG, fileKey + "上传图片失败！！" + message);
            }
        }
    }

    public void newSystemMessage(final String title, final String content, final Intent intent) {
        // The global "is_notify_on" switch gates all alerts; the sound, vibration and notification
        // then run on the main thread.
        if (PrefUtils.getPersonalBoolean(this, "is_notify_on", true)) {
            mMainHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {

                            // The sound is not restarted while it is still playing, so bursts of
                            // messages do not overlap it; vibration lasts 400 ms.
                            if (PrefUtils.getPersonalBoolean(XMPPService.this, "warn_ringtone", true) && !mediaPlayer.isPlaying()) {
                                mediaPlayer.start();
                            }

                            if (PrefUtils.getPersonalBoolean(XMPPService.this, "warn_vibration", true) && mVibrator != null) {
                                mVibrator.vibrate(400);
                            }
                            notifySystemMessage(title, content, intent);
                        }
                    }
            );
        }
    }

    public void newMessage(final String from, final String message) {
        if (PrefUtils.getPersonalBoolean(this, "is_notify_on", true)) {
            // A per-sender switch from ChatDAO can mute one conversation while global alerts stay
            // on.
            boolean is = ChatDAO.getInstance(this).isNotificationOn(from);
            if (!is) {
                Log.d(TAG, "关闭新消息提醒" + from);
            } else {
                mMainHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                if (PrefUtils.getPersonalBoolean(XMPPService.this, "warn_ringtone", true) && !mediaPlayer.isPlaying()) {
                                    mediaPlayer.start();
                                }

                                if (PrefUtils.getPersonalBoolean(XMPPService.this, "warn_vibration", true) && mVibrator != null) {
                                    mVibrator.vibrate(400);
                                }
                                // The system notification is shown only while the app is in the
                                // background; the last argument is true when no client is bound
                                // for that sender.
                                if (!isAppOnForeground()) {
                                    notifyNewMessage(from, mSmack.getNameForJID(from), message, !mIsBoundTo.contains(from));
                                }
                            }
                        }
                );
            }
        }
    }


    public void rosterChanged() {
        if (mSmack != null) {
            // A wrapper that exists but is no longer authenticated is treated as an unannounced
            // drop, which schedules a reconnect through connectionFailed.
            if ((mSmack == null) || !mSmack.isAuthenticated()) {
                Log.i(TAG, "rosterChanged(): " + DISCONNECTED_WITHOUT_WARNING);
                connectionFailed(DISCONNECTED_WITHOUT_WARNING);
            }
        }
    }

    public Smack getSmack() {
        return this.mSmack;
    }

    private void postConnectionScuessed() {

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connectionScuessed();
            }
        });
    }

    private void connectionScuessed() {
        // Resets the backoff so the next failure waits 30 seconds again.
        mConnectedState = 0;
        mReconnectTimeout = RECONNECT_AFTER;

        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.onConnectionStatusChanged(
                    mConnectedState, "");
        }
    }

    private void postConnecting() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                connecting();
            }
        });
    }

    private void connecting() {
        // State 1 makes ReconnectAlarmReceiver skip its retry while this attempt runs.
        mConnectedState = 1;
        if (mConnectionStatusCallback != null) {
            mConnectionStatusCallback.onConnectionStatusChanged(
                    mConnectedState, "");
        }
    }


    public int getConnectedState() {
        return mConnectedState;
    }

    public boolean isAppOnForeground() {
        return ActivityController.getInstance().isAppOnForeground();
    }

    @Override
    public void onNetChange() {
        // No network fails the connection with NETWORK_ERROR, which cancels the alarm; when the
        // network returns and the user is not authenticated, Login runs if credentials are stored
        // and auto_reconnect is on.
        int isNetActive = NetUtil.getNetworkState(this);
        if (isNetActive == 0) {
            connectionFailed(NETWORK_ERROR);
        } else {
            if (!isAuthenticated()) {
                String account = PrefUtils.getString(this, "USER_ACCOUNT", "");
                String password = PrefUtils.getString(this, "PASSWORD", "");
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
                    if (PrefUtils.getBoolean(this, "auto_reconnect", true)) {
                        Login(account, password);
                    }
                }
            }
        }
    }

    Runnable monitorStatus = new Runnable() {
        @Override
        public void run() {
            try {
                Log.i(TAG, "monitorStatus is running... " + getPackageName());
                // Removes any other pending copy so the check runs once per trigger.
                mMainHandler.removeCallbacks(monitorStatus);
                if (!isAppOnForeground()) {
                    Log.i(TAG, "app run in background...");
                } else {
                    // While the app is in the foreground, the service leaves foreground mode and
                    // removes its notification; in the background nothing changes.
                    stopForeground(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context ctx, Intent i) {
            Log.d(TAG, "收到退出广播：" + i.getAction());
            // Any matching broadcast runs the full logout, which cancels the reconnect alarm.
            logout();
        }
    };

    @Override
    public void activityOnResume() {
        Log.i(TAG, "activity onResume ...");
        // Runs the check at once; its removeCallbacks also drops a delayed check queued by a
        // recent pause.
        mMainHandler.post(monitorStatus);
    }

    @Override
    public void activityOnPause() {
        Log.i(TAG, "activity onPause ...");
        // The one-second delay lets a following activity's resume run first and replace this
        // check.
        mMainHandler.postDelayed(monitorStatus, 1000);
    }
}
