/*
 * Connects this app with a talkback component through broadcasts. It records finished IM calls as
 * chat entries through a bound XMPPService, and it answers profile queries for a number with a
 * nickname and an avatar URL. Call records need bindXMPPService to have run first, because the
 * static ServiceConnection fills the shared xmppService that onReceive reads. Queries are answered
 * from the local contact table when a row matches; otherwise an asynchronous UUMS lookup is made,
 * with a default reply on failure.
 */
package com.ralmenix.communitystaff.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

public class TalkbackReceiver extends BroadcastReceiver {
    public static final String TAG = "TalkbackReceiver";
    /**
     * 通话结束广播
     */
    public static final String CALL_END_ACTION = "com.ralmenix.talkback.action.IM_CALL_END";
    /**
     * 发送结果数据广播
     */
    public static final String DATA_RESULT_ACTION = "com.ralmenix.talkback.action.IM_DATA_RESULT";
    /**
     * 接收主动查询数据广播
     */
    public static final String DATA_QUERY_ACTION = "com.ralmenix.talkback.action.IM_DATA_QUERY";
    /**
     * Static so that every receiver instance sees the same service. It is null until the service
     * connects and again after it disconnects.
     */
    private static XMPPService xmppService = null;
    private static ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            xmppService = ((XMPPService.XMPPBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            xmppService.unRegisterConnectionStatusCallback();
            xmppService = null;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // This check comes before the package filter, so a tips broadcast is passed on whatever
        // its package extra holds.
        if ("com.ralmenix.talkback.action.SHOWTIPS".equals(intent.getAction())) {
            T.showShort(context, intent.getStringExtra("tips"));
            return;
        }
        //只处理发给本应用的广播
        String packageName = intent.getStringExtra("package");
        Log.i(TAG, "packageName:" + packageName);
        // All other broadcasts are handled only when their package extra equals this app's package
        // name; a missing extra fails this check.
        if (context.getPackageName().equals(packageName)) {
            String action = intent.getAction();
            if (action.equals(CALL_END_ACTION)) {
                Log.i(TAG, "IM通话结束");
                String number = intent.getStringExtra("number");
                Log.d(TAG, "number:" + number);
                if (!TextUtils.isEmpty(number)) {
                    // Defaults apply when extras are absent: type 1, the current time, base 0
                    // (which the code below treats as a call that never connected) and direction
                    // 1.
                    int type = intent.getIntExtra("type", 1);
                    long date = intent.getLongExtra("date", System.currentTimeMillis());
                    long base = intent.getLongExtra("base", 0);
                    int direction = intent.getIntExtra("direction", 1);
                    Log.d(TAG, "type:" + type);
                    Log.d(TAG, "date:" + date);
                    Log.d(TAG, "base:" + base);
                    Log.d(TAG, "direction:" + direction);

                    //存入数据库
                    if (xmppService != null && xmppService.isAuthenticated()) {
                        String jid = number + "@" + Global.mXmppName;
                        Log.d(TAG, "jid:" + jid);
                        // base is an elapsedRealtime mark taken at call start. For example, base
                        // 1,000,000 and now 1,125,000 give 125 seconds; a zero or negative base
                        // gives 0.
                        int talkPeriod = (int) (base > 0 ? (SystemClock.elapsedRealtime() - base) / 1000 : 0);
                        String content = "";
                        // Type 1 gets the video label, type 2 the audio label, and any other type
                        // no label at all.
                        if (type == 1) {
                            content = "视频";
                        } else if(type==2){
                            content = "音频";
                        }
                        if (base == 0) {
                            content += "未接通";
                        } else {
                            // For example, 125 seconds gives minutes "2" and seconds "5", which
                            // are written as 02:05.
                            String minutes = String.valueOf(talkPeriod / 60);
                            String seconds = String.valueOf(talkPeriod % 60);
                            content += "通话时长" + completeString(minutes) + ":" + completeString(seconds);
                        }
                        //来电未接通时标为未读
                        int isRead = 1;
                        // Only a call with direction 0 that never connected is stored as unread.
                        if (direction == 0 && base == 0) {
                            isRead = 0;
                        }
                        // Any type other than 1 is stored as a voice chat, including types whose
                        // text got no label.
                        xmppService.addTalkbackChat(type == 1 ? ChatProvider.ChatConstants.TYPE_REALTIME_VIDEO
                                : ChatProvider.ChatConstants.TYPE_REALTIME_VOICE, direction, isRead, jid, content);
                    }
                }
            }

            //查询IM资料
            else if (action.equals(DATA_QUERY_ACTION)) {
                Log.i(TAG, "查询IM资料");
                final String number = intent.getStringExtra("number");
                final String jid = number + "@" + Global.mXmppName;
                // Matches non-chat-room contacts whose jid starts with number@ under any domain,
                // and only the first row is read.
                Cursor cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI, null,
                        "jid like ? AND is_chatroom = 0", new String[]{number + "@%"}, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    String nickName = cursor.getString(cursor.getColumnIndex("alias"));
                    // The avatar is fetched from AvatarCacher by the jid built with
                    // Global.mXmppName, not by the matched row's jid.
                    String logoUrl = AvatarCacher.get(jid);
                    Intent i = new Intent(DATA_RESULT_ACTION);
                    i.putExtra("number", number);
                    i.putExtra("nickName", nickName);
                    i.putExtra("logoUrl", logoUrl);
                    // All three result broadcasts carry this app's package, so a listener that
                    // filters on package, as this class does, accepts them.
                    i.putExtra("package", context.getPackageName());
                    context.sendBroadcast(i);
                } else {
                    // This branch runs when no local contact matches. The reply is sent from a
                    // continuation, not from this call, and the cursor below is closed without
                    // waiting for it.
                    MerchantApp.getInstance().getUUMS().viewUserInfo(number)
                            .onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
                                @Override
                                public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {
                                    ViewUserInfoResponseJson rsp = task.getResult();
                                    if (!rsp.ok()) {
                                        // Throwing marks the task as faulted, so the continueWith
                                        // step below sends the default reply.
                                        throw new ResponseException(rsp.getReason());
                                    }
                                    Log.d(TAG, "查询成功");
                                    String nickname = rsp.getNickName();
                                    Intent i = new Intent(DATA_RESULT_ACTION);
                                    i.putExtra("number", number);
                                    i.putExtra("nickName", nickname);
                                    i.putExtra("logoUrl", rsp.getImagePath());
                                    i.putExtra("package", context.getPackageName());
                                    context.sendBroadcast(i);
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR)
                            .continueWith(new Continuation<Void, Void>() {
                                @Override
                                public Void then(Task<Void> task) throws Exception {
                                    // This step runs after both success and failure. A fault from
                                    // the request itself or from the success step leads to the
                                    // "未知" (unknown) nickname with an empty logo URL.
                                    if (task.isFaulted()) {
                                        //查询失败，返回默认值
                                        Log.d(TAG, "查询失败，返回默认值");
                                        String nickname = "未知";
                                        Intent i = new Intent(DATA_RESULT_ACTION);
                                        i.putExtra("number", number);
                                        i.putExtra("nickName", nickname);
                                        i.putExtra("logoUrl", "");
                                        i.putExtra("package", context.getPackageName());
                                        context.sendBroadcast(i);
                                    }
                                    return null;
                                }
                            });
                }
                cursor.close();
            }
        }
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed. Repeated calls pass the same
     * static connection object.
     */
    public static void bindXMPPService(Context context) {
        Intent mServiceIntent = new Intent(context, XMPPService.class);
        context.bindService(mServiceIntent, mServiceConnection, android.content.Context.BIND_AUTO_CREATE);
    }

    /**
     * Pads a one-character value with a leading zero, so "5" becomes "05" while "12" and "125" are
     * left as they are.
     */
    private String completeString(String data) {
        if (data.length() == 1) {
            data = "0" + data;
        }
        return data;
    }
}
