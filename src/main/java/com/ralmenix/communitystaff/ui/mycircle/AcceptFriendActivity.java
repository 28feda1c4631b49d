/*
 * Shows a pending friend request loaded from a stored unread system message and lets the user
 * accept or reject it. The message id comes from the _id intent extra, and its JSON content
 * becomes the AddFriendBean that every later step reads. onResume fetches the requester's profile
 * and avatar from the UUMS service. Accept and reject check friendship and connectivity on the UI
 * thread, call the XMPP service on a background thread and post the result back through a
 * main-thread Handler. On success the bean's status is recorded, the stored message is rewritten
 * as handled, and the screen closes.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.SystemMessageProvider;
import com.ralmenix.communitystaff.model.bean.AddFriendBean;
import com.ralmenix.communitystaff.model.bean.Unread;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.widget.DropDownView;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 好友请求验证界面.
 */
@EActivity(R.layout.chat_accept_friend_activity)
public class AcceptFriendActivity extends XmppBaseActivity {

    private static final String TAG = AcceptFriendActivity.class.getSimpleName();

    /**
     * Created with the activity on the main thread, so runnables posted from the worker threads
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @ViewById
    TextView tel;
    @ViewById
    TextView nickname;
    @ViewById
    EditText alias;
    @ViewById
    ImageView avatar;
    @ViewById
    TextView info;
    @ViewById
    DropDownView group;
    @ViewById
    LinearLayout groupField;
    @ViewById
    Button acceptButton;
    @ViewById
    Button rejectButton;

    private String msgId;

    /**
     * Parsed in init. Status -1 means not yet handled, accept sets 1 and reject sets 0.
     */
    private AddFriendBean bean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        msgId = getIntent().getExtras().getString("_id");

        setCustomTitle("好友请求");
    }

    @AfterViews
    public void init() {

        Unread msg = ChatDAO.getInstance(mContext).getUnreadById(msgId);
        bean = GsonUtil.json2bean(msg.getContent(), AddFriendBean.class);
        nickname.setText(bean.getAlias());
        alias.setText(bean.getAlias());
        info.setText(bean.getInfo());

        // 已经处理过的好友
        if (bean.getStatus() != -1) {
            // 隐藏处理按钮
            acceptButton.setVisibility(View.GONE);
            // Any status other than -1 was set by an earlier accept or reject, so both action
            // buttons are hidden.
            rejectButton.setVisibility(View.GONE);
        }
        // The dropdown lists these groups, and picking one copies its name into the field, which
        // acceptFriend later reads as the target group.
        final List<String> groups = ChatDAO.getInstance(mContext).getJoinableGroup();

        android.widget.AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,int postion, long id) {
                Log.d(TAG, "you choose:" + postion);
                group.setText(groups.get(postion));
            }
        };

        // 设置默认分组
        group.setText(GroupProvider.GroupConstants.PERMANENT_UNGROUP);
        // The permanent ungrouped group is preselected, so accepting without touching the dropdown
        // files the friend there.
        group.setDrowDown(groups,onClickListener );
    }

    @Override
    public void onResume() {
        super.onResume();
        // bean is already set because @AfterViews runs during onCreate, before onResume. The
        // profile is fetched again each time the screen returns to the front.
        loadData(mContext, bean.getJid());
    }

    private void loadData(Context context, final String jid) {

        // 用户名
        String userAccount = jid.substring(0, jid.indexOf("@"));

        // The account is the part of the JID before the @; for example, u100@host gives u100.
        MerchantApp.getInstance().getUUMS().viewUserInfo(userAccount).onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
            @Override
            public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {

                ViewUserInfoResponseJson rsp = task.getResult();
                // A not-ok reply is thrown as ResponseException, so it skips the UI updates and
                // reaches the shared failure continuation.
                if (!rsp.ok()) {
                    throw new ResponseException(rsp.getReason());
                }

                nickname.setText(rsp.getNickName());
                tel.setText(rsp.getMobile());
                // The avatar is reloaded only when the path is null or differs from the view's
                // tag, and the path is cached for this JID in either case.
                if (rsp.getImagePath() == null || !rsp.getImagePath().equals(avatar.getTag())) {
                    // 异步加载图像
                    ImageUtil.loadHeadImageFromServer(rsp.getImagePath(), avatar,
                                        R.drawable.avatar_placeholder, mContext);
                }
                // 缓存头像地址
                AvatarCacher.cache(jid, rsp.getImagePath(), true);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @Click
    void acceptButtonClicked() {
        acceptFriend(msgId,bean);
    }

    @Click
    void rejectButtonClicked() {
        rejectFriend(msgId, bean);
    }

    /**
     * Stops before any work for an existing friend, an alias over 30 characters or no connection.
     * An empty alias only shows a notice and still proceeds.
     */
    private void acceptFriend(final String msgId,  final AddFriendBean bean) {

        final String jid = bean.getJid();
        final String aliasVale =bean.getAlias();
        // 验证是否已经是好友
        boolean isMyFriend = ChatDAO.getInstance(mContext).checkIsMyFriend(jid);
        if (isMyFriend) {
            T.showShort(mContext, "对方已经是你的好友了！");
            return;
        }

        // 备注名
        final String newName= alias.getText().toString();
        Log.d(TAG, "备注名:" + newName);
        if (!TextUtils.isEmpty(newName)) { // 备注名不为空,才做过长的判断
            if (newName.length() > 30) {
                T.showLong(mContext, R.string.rename_room_name_too_long);
                return;
            }
        } else {
            T.showLong(mContext, R.string.rename_room_is_empty);
            // 允许不设置备注名
        }

        // 网络检测
        if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
            return;
        }

        // 选择分组
        final String groupName = group.getText().toString();
        Log.d(TAG, "分组:" + groupName);

        // Stays disabled until the worker reports back, so repeated taps cannot start a second
        // request. It is re-enabled only on failure.
        acceptButton.setEnabled(false);

        new Thread() {
            @Override
            public void run() {
                // Accepting uses the alias from the request, and the roster item is then renamed
                // to the text typed in the alias field. The rename is attempted only when
                // acceptance succeeded, since && short-circuits.
                boolean ret = xmppService.acceptAdFriend(jid, aliasVale,groupName);
            	//设置好友备注名
            	final boolean retValue = ret && xmppService.renameRosterItem(bean.getJid(), newName);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (retValue) {
                            T.showShort(mContext,"已通过 " + aliasVale + " 的好友申请！");
                            // The status and the stored message are updated only after the server
                            // call succeeded.
                            bean.setStatus(1);
                            updateSystemMessageIsDealed(msgId, bean);
                            finish();
                        } else {
                            T.showShort(mContext, "通过好友验证失败！");
                            if (acceptButton != null) {
                                acceptButton.setEnabled(true);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Same preconditions as accepting except for the alias check; the worker calls rejectFriend
     * and posts the result back.
     */
    private void rejectFriend(final String msgId, final AddFriendBean bean) {

        final String jid = bean.getJid();
        final String alias =bean.getAlias();
        // 验证是否已经是好友
        boolean isMyFriend = ChatDAO.getInstance(mContext).checkIsMyFriend(jid);
        if (isMyFriend) {
            T.showShort(mContext, "对方已经是你的好友了！");
            return;
        }

        // 网络检测
        if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
            return;
        }

        rejectButton.setEnabled(false);

        new Thread() {
            @Override
            public void run() {
                final boolean ret = xmppService.rejectFriend(jid);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret) {
                            T.showShort(mContext,alias + " 的好友申请已被拒绝！");
                            // Status 0 marks a rejected request, and init hides the buttons for it
                            // on the next visit.
                            bean.setStatus(0);
                            updateSystemMessageIsDealed(msgId, bean);
                            finish();
                        } else {
                            T.showShort(mContext, "拒绝好友验证失败！");
                            if (rejectButton != null) {
                                rejectButton.setEnabled(true);
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Writes the bean back as JSON into the system message row with this _id and sets
     * delivery_status to 1.
     */
    public void updateSystemMessageIsDealed(String msgId, AddFriendBean bean) {
        String msg = GsonUtil.bean2json(bean);
        // 更新数据库
        ContentValues cv = new ContentValues();
        cv.put("message", msg);
        cv.put("delivery_status", 1);
        mContext.getContentResolver().update(SystemMessageProvider.CONTENT_URI, cv, " _id = ? ",
                new String[]{msgId});
    }
}
