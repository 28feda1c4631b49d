/*
 * Password change form. init() puts a submit button into the title bar. submit() checks the three
 * fields and then calls UUMS.changePassword, whose result is handled on the UI thread. The
 * submitable flag blocks a second submission while a request is pending. It is set back to true
 * when the result handler runs or when a RequestException event arrives. On success the screen
 * shows a toast and calls MerchantApp reLogin.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_password)
public class ChangePasswordActivity extends BaseInjectActivity {
  private static final String TAG = ChangePasswordActivity.class.getSimpleName();

  @ViewById
  EditText newPassword;
  @ViewById
  EditText confirmPassword;
  @ViewById
  EditText oldPassword;

  /**
   * Not view-injected: the button lives in title_bar_btns, which init() inflates and attaches to
   * the title bar at runtime.
   */
  Button sendBtn;
  /**
   * False from the moment a request is sent until its result or a RequestException event comes
   * back; while false, submit() returns at once.
   */
  boolean submitable = true;
  private Context context;

  @Inject
  UUMS mUUMS;

  @AfterViews
  public void init() {
    context = this;

    setCustomTitle("密码重置");
    View customView = View.inflate(this, R.layout.title_bar_btns, null);
    titleCustom.addView(customView);
    // Looked up only after addView, so the button inflated from title_bar_btns is part of the
    // activity's view tree.
    sendBtn = (Button) findViewById(R.id.btn_one);
    sendBtn.setText("提交");
    sendBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

  }

  void submit() {
    if (!submitable) {
      return;
    }
    final String currentPassword = oldPassword.getText().toString();
    final String password = newPassword.getText().toString();
    String password1 = confirmPassword.getText().toString();
    // The checks run in order and only the first failure is shown. For example, a five-character
    // new password gives the length hint even when the confirm field is empty. Lengths from 6 to
    // 30 inclusive pass.
    String hint = null;
    if (TextUtils.isEmpty(currentPassword)) {
      hint = "请输入旧密码";
    } else if (TextUtils.isEmpty(password)) {
      hint = "请输入新密码";
    } else if (password.length() < 6 || password.length() > 30) {
      hint = "新密码长度超出范围（6-30位），请重新设置";
    } else if (TextUtils.isEmpty(password1)) {
      hint = "请输入确认密码";
    } else if (!password.equals(password1)) {
      hint = "两次密码不一致";
    }

    if (hint != null) {
      T.showShort(context, hint);
      return;
    }
    // Cleared before the call so that taps during the request are ignored.
    submitable = false;
    mUUMS.changePassword(currentPassword, password)
            .continueWithTask(new Continuation<ResponseJson, Task<Void>>() {
              @Override
              public Task<Void> then(Task<ResponseJson> task) throws Exception {
                if (task.isFaulted()) {
                  task.getError().printStackTrace();
                  T.showShort(context, "密码修改失败");
                } else {
                  ResponseJson rsp = task.getResult();
                  // Success needs both ok() and a code of 1. Any other response shows the server's
                  // reason and keeps the user on this screen.
                  if (rsp.ok() && rsp.getCodeInt() == 1) {
                    Log.d(TAG, "密码修改成功");
                    TipsToast.showLong(mContext, "密码已更改，请重新登录", R.drawable.tips_success);
                    MerchantApp.getInstance().reLogin();
                  } else {
                    T.showShort(context, rsp.getReason());
                  }
                }
                // Reached on every branch of the handler, including failure, so the form can be
                // submitted again.
                submitable = true;
                return null;
              }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
  }

  @Override
  public void onEventMainThread(ALLEvents.RequestException event) {
    submitable = true;
    T.showLong(this, "提交信息失败" + event.getMessage());
  }

}
