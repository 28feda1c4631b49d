package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.model.bean.UserInformationBean;
import com.ralmenix.communitystaff.uums.response.ListResponseJson;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.UserInfoResponseJson;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

import java.util.List;

public class AvatarHelper {
    private final static String TAG = "AvatarHelper";

    /**
     * 预加载个人信息
     * @param context
     */
    public static void initCacher(final Context context) {
        Log.d(TAG, "initCacher");
        // Emptied before the request so no entry from an earlier session survives; until the
        // response arrives get() returns null for every jid.
        AvatarCacher.clear();

        // onSuccess runs the continuation only when the request task finished without error, and
        // Task.UI_THREAD_EXECUTOR runs it on the main thread.
        MerchantApp.getInstance().getUUMS().searchUserInfo()
                .onSuccess(new Continuation<UserInfoResponseJson, Object>() {
                    @Override
                    public Object then(Task<UserInfoResponseJson> task) throws Exception {
                        UserInfoResponseJson rsp = task.getResult();
                        if (!rsp.ok()) {
                            // Throwing faults the continuation's task and skips all caching and
                            // preference writes below.
                            throw new ResponseException(rsp.getReason());
                        }
                        Log.d(TAG, "加载并缓存个人信息");
                        // Same account@domain form that refreshCached and the batch refresh use as
                        // the cache key.
                        String jid = Global.sLoginUser.getUserAccount() + "@" + Global.mXmppName;
                        String avatarUrl = rsp.getObj().getImagePath();
                        // share is true, so the URL also reaches the avatar provider and, if it
                        // changed, the user's rooms are dropped from the cache.
                        AvatarCacher.cache(jid, avatarUrl, true);

                        String account = Global.sLoginUser.getAccount();
                        PrefUtils.putString(context, "USER_AVATAR_URL" + account, avatarUrl);

                        Log.d(TAG, "PREFS_KEY_NICK_NAME:" + rsp.getObj().getNickName());
                        Log.d(TAG, "USER_AVATAR_URL:" + avatarUrl);
                        PrefUtils.putPersonalString(context, "NickName", rsp.getObj().getNickName());
                        PrefUtils.putPersonalString(context,"USER_AVATAR_URL", avatarUrl);
                        PrefUtils.putPersonalString(context,"Birthday", rsp.getObj().getBirthday());
                        PrefUtils.putPersonalString(context,"Email", rsp.getObj().getEmail());
                        PrefUtils.putPersonalString(context,"Sex", rsp.getObj().getSex());
                        PrefUtils.putPersonalString(context,"UserName", rsp.getObj().getUserName());

                        if(Global.isLogin()) {
                            Global.sLoginUser.setUserId(rsp.getObj().getUserId());
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Looks the URL up in order: memory map, database through ChatDAO, then the server through
     * refresh(). For example "u100" becomes "u100@" plus Global.mXmppName before any lookup; on a
     * double miss refresh() loads the image and caches the URL, so the next call is served
     * locally.
     */
    public static void refreshCached(final Context context, String jid, ImageView imageView) {
        if (jid.indexOf("@") < 0) {
            jid += "@" + Global.mXmppName;
        }
        String val = AvatarCacher.get(jid);
        if(val == null) {
            // 从本地数据库中读取jid对应的头像url
            val = ChatDAO.getInstance(MerchantApp.getInstance()).getAvatarByJid(jid);
        }
        if (val == null) {
            refresh(context, jid, imageView);
        } else {
            // A database hit is shown but not put back into the memory map, so later calls repeat
            // the query until something calls cache() for this jid.
            ImageUtil.loadHeadImageFromServer(val, imageView, R.drawable.avatar_placeholder,context);
        }
    }

    /**
     * Requires a full jid: the part before the first @ is the account sent to viewUserInfo, and
     * without @ it logs and returns with no request.
     */
    public static void refresh(final Context context,final String jid, final ImageView imageView) {
        if (jid.indexOf("@") < 0) {
            Log.e(TAG, "不完整的jid" + jid);
            return;
        }
        final String userAccount = jid.substring(0, jid.indexOf("@"));
        MerchantApp.getInstance().getUUMS()
                .viewUserInfo(userAccount)
                .onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
                    @Override
                    public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {
                        ViewUserInfoResponseJson rsp = task.getResult();
                        if (!rsp.ok()) {
                            throw new ResponseException(rsp.getReason());
                        }
                        String avatarUrl = rsp.getImagePath();
                        // imageView may be null to refresh only the caches.
                        if (null != imageView) {
                            ImageUtil.loadHeadImageFromServer(rsp.getImagePath(), imageView, R.drawable.avatar_placeholder,context);
                        }
                        // The view is set before caching; cache() then persists the URL and, on a
                        // change, drops dependent room entries.
                        AvatarCacher.cache(jid, avatarUrl, true);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * 批量更新个人头像
     *
     * @param userAccounts
     */
    public static void refreshAvatarByAccounts(final Context context,final String userAccounts) {
        Log.i(TAG, "批量更新个人头像");
        refreshDefinedAvatarByAccounts(context,userAccounts, false);
    }

    public static void refreshChatRoomAvatarByAccounts(final Context context,final String userAccounts) {
        Log.i(TAG, "批量更新聊天室成员头像");
        refreshDefinedAvatarByAccounts(context,userAccounts, true);
    }

    /**
     * Requests all accounts in userAccounts in one call, then caches each returned user's URL
     * under account@mXmppName with share true.
     */
    private static void refreshDefinedAvatarByAccounts(final Context context,final String userAccounts, final boolean isChatRoom) {
        MerchantApp.getInstance().getUUMS()
                .getUserInformationByAccounts(userAccounts)
                .onSuccess(new Continuation<ListResponseJson<UserInformationBean>, Void>() {
                    @Override
                    public Void then(Task<ListResponseJson<UserInformationBean>> task) throws Exception {
                        ListResponseJson<UserInformationBean> rsp = task.getResult();
                        List<UserInformationBean> list = rsp.getList();
                        Log.i(TAG, "获取成员头像列表" + list.size());
                        for (UserInformationBean data : list) {
                            // Users missing from the response keep whatever entry they had;
                            // nothing is removed here.
                            String jid = data.getUserAccount() + "@" + Global.mXmppName;
                            String avatarUrl = data.getImagePath();
                            AvatarCacher.cache(jid, avatarUrl, true);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }
}
