/*
 * Login screen that fills the account from preferences, and the stored password when the
 * save-password box is checked, then validates the input and hands the credentials to MainService.
 * The result comes back through EventBus: Authenticated finishes the screen, and RequestException
 * hides the mask and shows the message. The activity therefore registers with EventBus in onCreate
 * and unregisters in onDestroy. If MainService already reports authentication, fillInputData goes
 * straight to MainActivity; with auto login on, it either runs the gesture unlock screen first or
 * logs in at once. Registration and gesture results return through onActivityResult, and both end
 * in loginClicked.
 */
package com.ralmenix.communitystaff.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.model.bean.IconTab;
import com.ralmenix.communitystaff.service.MainService;
import com.ralmenix.communitystaff.ui.AbstractCommonActivity;
import com.ralmenix.communitystaff.ui.homepage.MainActivity_;
import com.ralmenix.communitystaff.ui.lock.UnlockGesturePasswordActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;

import de.greenrobot.event.EventBus;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.login)
public class LoginActivity extends AbstractCommonActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "LoginActivity";
    /**
     * Request codes that onActivityResult uses to tell the register result from the gesture-unlock
     * result.
     */
    public static final int REQUEST_CODE_REGISTER = 102;
    public static final int REQUEST_CODE_GUESTURE = 103;
    /**
     * Read from the "isConflict" intent extra; when true, init warns that the account was signed
     * in elsewhere.
     */
    private boolean isConflict = false;
    private boolean isSavePassword = true;
    private String editorText;

    @ViewById
    EditText account_edit;
    @ViewById
    EditText password_edit;
    @ViewById
    RelativeLayout mask;
    @ViewById
    Button reset_pwd;
    @ViewById
    Button register;
    @ViewById(R.id.login)
    Button login;
    @ViewById
    CheckBox savePwd;

    @Inject UUMS mUUMS;
    List<IconTab> mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ((MerchantApp) getApplication()).inject(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        // Registering makes the onEventMainThread handlers below receive the login outcome;
        // onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        isConflict = getIntent().getBooleanExtra("isConflict", isConflict);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @AfterViews
    public void init() {
        fillInputData();
        if (isConflict) {
            DialogMaker.getInstance(this).showAlertDialog("提示", "您的账号在其他地方登录，如非本人操作，请确认账号安全");
        }
    }

    @Click(R.id.login)
    public void loginClicked() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for both fields because either may have focus. This method is
        // also called without a tap, from auto login and from onActivityResult.
        inputManager.hideSoftInputFromWindow(account_edit.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(password_edit.getWindowToken(), 0);

        String account = account_edit.getText().toString();
        String password = password_edit.getText().toString();
        String validate = null;
        try {
            // The first validator that throws supplies the toast text, and no login starts.
            Validate.validateAccount(account);
            Validate.validatePassword(password);
        } catch (Exception e) {
            validate = e.getMessage();
        }

        if (validate != null) {
            Toast.makeText(this, validate, Toast.LENGTH_SHORT).show();
        } else {
            doLogin(account, password);
        }
    }

    @Click
    public void registerClicked() {
        Intent intent = new Intent(this, RegisterActivity_.class);

        try {
            String phone = account_edit.getText().toString();
            // The account is passed on as "phone" only when it passes the phone check. Otherwise
            // the exception is ignored and registration opens without the extra.
            Validate.validatePhone(account_edit.getText().toString());
            intent.putExtra("phone", phone);
        } catch (Exception e) {
            //nothing to do
        }
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Click
    public void reset_pwdClicked() {
        Intent intent = new Intent(this, FindPasswordActivity_.class);
        // FindPasswordActivity reads this "ACCOUNT" extra into its phone field.
        intent.putExtra("ACCOUNT", account_edit.getText().toString());
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Click
    public void server_settingClicked() {
        ServerSettingActivity_.intent(this).start();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        Log.d(TAG, "server_settingClicked");
    }

    private void fillInputData() {
        isSavePassword = PrefUtils.getBoolean(this, "SAVE_PASSWORD", true);
        // The box is set before the listener is attached, so this initial state is not written
        // back to preferences.
        savePwd.setChecked(isSavePassword);
        savePwd.setOnCheckedChangeListener(this);
        // A session MainService already holds skips the form: the gesture check is flagged when
        // required, MainActivity opens, and this screen finishes.
        if (MainService.isAuthenticated()) {
            if (GuestureController.getInstance().shouldVerify()) {
                Log.d(TAG, "强制进行手势密码验证");
                GuestureController.getInstance().setNeedGuestVerify();
            }

            Intent intent = new Intent(this, MainActivity_.class);
            startActivity(intent);
            finish();
        } else {
            String account = PrefUtils.getString(this, "ACCOUNT", "");
            account_edit.setText(account);
            // The account is always filled, with "" when none is stored. The stored password is
            // filled only while saving is on.
            if (savePwd.isChecked()) {
                String password = PrefUtils.getString(this, "PASSWORD", "");
                password_edit.setText(password);
            }
            //记录输入帐号开关焦点时内容状态
            account_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        // Keeps the account text as it was when the field gained focus.
                        editorText = account_edit.getText().toString();
                    } else {
                        String inputText = account_edit.getText().toString();
                    }
                }
            });
            // Puts the cursor after the restored account text.
            account_edit.setSelection(account_edit.getText().length());
            boolean autoLogin = PrefUtils.getBoolean(this, "AUTO_LOGIN", false);
            // When the controller requires it, auto login first runs the gesture unlock screen,
            // and the login then starts on RESULT_OK in onActivityResult. Otherwise the restored
            // fields are submitted at once, still going through validation.
            if (autoLogin) {
                Log.d(TAG,"自动登录");
                GuestureController.getInstance().init();
                if (GuestureController.getInstance().shouldVerify()) {
                    Log.d(TAG,"检验手势密码");
                    Intent intent = new Intent();
                    intent.setClass(this, UnlockGesturePasswordActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_GUESTURE);

                } else {
                    loginClicked();
                }

            }
        }
    }

    /**
     * 执行登录操作
     *
     * @param account
     * @param password
     */
    private void doLogin(String account, String password) {
        Log.d(TAG,"doLogin()");

        // The mask stays visible until RequestException hides it or Authenticated finishes the
        // screen.
        mask.setVisibility(View.VISIBLE);
        Intent authService = new Intent(this, MainService.class);
        authService.putExtra("account", account);
        authService.putExtra("password", password);
        // The credentials reach MainService as "account" and "password" extras. The outcome
        // arrives later as an EventBus event, not as a return value.
        startService(authService);
    }

    public void onEventMainThread(ALLEvents.Authenticated event) {
        login.setText(getString(R.string.login_success));
        finish();
    }

    public void onEventMainThread(ALLEvents.RequestException event) {
        mask.setVisibility(View.GONE);
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + "　result " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REGISTER:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful registration returns ACCOUNT and PASSWORD extras; they are
                    // placed in the fields and submitted straight away.
                    account_edit.setText(data.getStringExtra("ACCOUNT"));
                    password_edit.setText(data.getStringExtra("PASSWORD"));
                    loginClicked();
                }
                break;
            case REQUEST_CODE_GUESTURE:
                if (resultCode == Activity.RESULT_OK) {
                    loginClicked();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the preference changes here. The new state affects password filling the next time
        // fillInputData runs.
        PrefUtils.putBoolean(this, "SAVE_PASSWORD", isChecked);
    }
}
