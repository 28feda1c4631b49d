/*
 * Account settings screen that shows the login user's account as a partly hidden phone number. Two
 * buttons open the phone-binding and password-change screens. AndroidAnnotations links each @Click
 * method to the view whose id matches the method name without the "Clicked" suffix, so renaming
 * the method or the id breaks that link.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_account_managment)
public class AccountManagmentActivity extends BaseActivity {
  private static final String TAG = AccountManagmentActivity.class.getSimpleName();
  @ViewById
  Button changePasswordField;
  @ViewById
  Button bindPhoneField;
  @ViewById
  TextView bindPhoneNumber;

  @AfterViews
  public void init() {
    setCustomTitle("账户管理");
    updateDisplay();
  }

  @Click
  void bindPhoneFieldClicked() {
    Intent intent = new Intent(this, ChangePhoneActivity_.class);
    startActivity(intent);
  }

  @Click
  void changePasswordFieldClicked() {
    Intent intent = new Intent(this, ChangePasswordActivity_.class);
    startActivity(intent);
  }

  /**
   * This keeps the first three characters and everything from index 7 on, so "13812345678" becomes
   * "138****5678". A phone shorter than 7 characters is shown as is.
   */
  private void updateDisplay() {
    String phone = getBindingPhone();
    // 隐藏第4-7位以保护隐私
    if (phone != null && phone.length() >= 7) {
      String phonePre = phone.substring(0, 3);
      String phoneEd = phone.substring(7);
      phone = phonePre + "****" + phoneEd;
    }
    bindPhoneNumber.setText(phone);
  }

  /**
   * Reads the account of Global.sLoginUser and cuts it to at most 11 characters, so
   * "1381234567890" becomes "13812345678". A null or empty account is returned as is, and
   * updateDisplay then shows it without masking.
   */
  private String getBindingPhone() {
    String phone = Global.sLoginUser.getAccount();
    Log.d(TAG, "Global.sLoginUser:" + Global.sLoginUser.getAccount());
    Log.d(TAG, "Global.sLoginUser:" + Global.sLoginUser.getUserAccount());
    Log.d(TAG, "phone:" + phone);
    if (!TextUtils.isEmpty(phone)) {
      if (phone.length() > 11) {
        phone = phone.substring(0, 11);
      }
    }
    return phone;
  }

}
