/*
 * Shows the staff member's avatar and display name and links each row of the personal center to
 * its own screen, with an exit button that logs out through MerchantApp. The annotated fields are
 * bound to views before init runs; init makes this fragment the click listener of every row, and
 * onClick starts the activity that matches the row id. onResume refreshes the header each time
 * from stored preferences and queries the user-info service only when no name is stored.
 */
package com.ralmenix.communitystaff.ui.homepage;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.ui.personalcenter.AccountManagmentActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.MoreSettingActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.OrderStatisticsActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.PersonalInformationActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.RemindSettingActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity_;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.UserInfoResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_personal_center_main)
public class PersonalCenterMainFragment extends BaseInjectFragment implements View.OnClickListener {

    private static final String TAG = "PersonalCenterMainFragment";
    @ViewById(R.id.Layout_personal_information)
    RelativeLayout Layout_personal_information;
    @ViewById(R.id.LinearLayout_account_managment)
    LinearLayout LinearLayout_account_managment;
    @ViewById(R.id.LinearLayout_message_setting)
    LinearLayout LinearLayout_message_setting;
    @ViewById(R.id.LinearLayout_more_setting)
    LinearLayout LinearLayout_more_setting;
    @ViewById
    LinearLayout LinearLayout_team_managment;
    @ViewById
    LinearLayout LinearLayout_order_statistics;
    @ViewById
    ImageView avatar;
    @ViewById(R.id.button_exit)
    Button buttonExit;
    @ViewById
    TextView nickName;

    /**
     * Filled by the Dagger binding for this class.
     */
    @Inject
    UUMS mUUMS;

    public static PersonalCenterMainFragment newInstance(int color) {
        return new PersonalCenterMainFragment();
    }

    @AfterViews
    void init() {
        Layout_personal_information.setOnClickListener(this);
        LinearLayout_account_managment.setOnClickListener(this);
        LinearLayout_message_setting.setOnClickListener(this);
        LinearLayout_more_setting.setOnClickListener(this);
        LinearLayout_team_managment.setOnClickListener(this);
        LinearLayout_order_statistics.setOnClickListener(this);
        buttonExit.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        //头像名称处理
        String avatarUrl = PrefUtils.getPersonalString(mContext, "USER_AVATAR_URL", "");
        ImageUtil.loadHeadImageFromServer(avatarUrl, avatar,
                R.drawable.avatar_placeholder, mContext);
        // The display name prefers NickName and falls back to UserName; for example, an empty
        // NickName with UserName "u01" shows "u01". If both are empty, the server is asked
        // instead.
        String now_nickName = PrefUtils.getPersonalString(mContext, "NickName", "");
        if (TextUtils.isEmpty(now_nickName))
            now_nickName = PrefUtils.getPersonalString(mContext, "UserName", "");

        //显示名称:
        if (TextUtils.isEmpty(now_nickName)) {
            searchUserInfo();
        } else {
            nickName.setText(now_nickName);
            // Keeps Global.mUserName equal to the name shown in the header.
            Global.mUserName = now_nickName;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Layout_personal_information:
                startActivity(new Intent(getActivity(), PersonalInformationActivity_.class));
                break;
            case R.id.LinearLayout_account_managment:
                Log.v("debug_tag", "点击了 账户管理");
                startActivity(new Intent(getActivity(), AccountManagmentActivity_.class));
                break;
            case R.id.LinearLayout_team_managment:
                startActivity(new Intent(getActivity(), TeamManagmentActivity_.class));
                break;
            case R.id.LinearLayout_order_statistics:
                startActivity(new Intent(getActivity(), OrderStatisticsActivity_.class));
                break;
            case R.id.LinearLayout_message_setting:
                Log.v("debug_tag", "点击了 消息设置");
                startActivity(new Intent(getActivity(), RemindSettingActivity_.class));
                break;
            case R.id.LinearLayout_more_setting:
                Log.v("debug_tag", "点击了 更多设置");
                startActivity(new Intent(getActivity(), MoreSettingActivity_.class));
                break;
            case R.id.button_exit:
                // Logout is left entirely to MerchantApp; this fragment does no clean-up of its
                // own.
                MerchantApp.getInstance().Logout();
                break;
        }
    }

    /**
     * Asks the UUMS user-info service for the current user. onSuccess runs the continuation on the
     * UI thread, and only for a task that finished without error, so it may update views. A reply
     * that is not ok throws ResponseException with the server's reason, which fails the returned
     * task; no handler is attached, so the header keeps its current content.
     */
    private void searchUserInfo() {
        MerchantApp.getInstance().getUUMS().searchUserInfo().onSuccess(new Continuation<UserInfoResponseJson, Object>() {

            @Override
            public Object then(Task<UserInfoResponseJson> task) throws Exception {
                UserInfoResponseJson rsp = task.getResult();
                if (rsp.ok()) {
                    String avatarUrl = rsp.getObj().getImagePath();
                    ImageUtil.loadHeadImageFromServer(avatarUrl, avatar,
                            R.drawable.avatar_placeholder, mContext);
                    String nickName_s = rsp.getObj().getNickName();
                    // Uses the same fallback as onResume: the nickname, or the user name when the
                    // nickname is empty.
                    if (TextUtils.isEmpty(nickName_s))
                        nickName_s = rsp.getObj().getUserName();
                    nickName.setText(nickName_s);
                    Global.mUserName = nickName_s;
                    return null;
                }
                throw new ResponseException(rsp.getReason());
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
