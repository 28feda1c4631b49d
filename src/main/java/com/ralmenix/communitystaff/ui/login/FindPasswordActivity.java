/*
 * Lets a user reset a password by phone in two steps. First a graphic code is fetched and typed
 * into a dialog to obtain an SMS verification code; then the phone and that code are submitted
 * with findPassword. Every server call goes through the injected UUMS and continues on the UI
 * thread, where the results update views and dialogs. A 60-second resend countdown drives the
 * verification-code button. onStop saves its remaining time and the stop moment to preferences,
 * and recoverCountdown restores the wait when the views are laid out again, so it survives leaving
 * the screen; a successful submit sets isCommit, which stops that saving.
 */
package com.ralmenix.communitystaff.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.GetGraphicsRandomCodeDialog;
import com.ralmenix.communitystaff.util.PrefUtils;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.PicRandomServletUnit;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 重置密码
 *
 */
@EActivity(R.layout.reset_password_activity_layout)
public class FindPasswordActivity extends BaseInjectActivity {

    private static final String TAG = FindPasswordActivity.class.getSimpleName();

    @ViewById(R.id.phone_number_EditText)
    EditText phone_number_EditText;
    @ViewById(R.id.verify_code_edit)
    EditText verify_code_EditText;
    @ViewById(R.id.get_verify_code_Button)
    Button get_verify_code_Button;
    @ViewById(R.id.ll_hint)
    LinearLayout ll_hint;
    @ViewById(R.id.tv_tel)
    TextView tv_tel;
    @ViewById(R.id.mask)
    View mask;
    @ViewById(R.id.tv_submit)
    TextView tv_submit;

    /**
     * Becomes true once the server accepts the verification code; onStop then stores "0", so a
     * later visit starts without a countdown.
     */
    private boolean isCommit = false;
    /**
     * Only one timer exists at a time, because showTips cancels the previous one before replacing
     * it.
     */
    CountDownTimer countDownTimer;
    /**
     * Milliseconds left in the running countdown; each tick refreshes it, onFinish resets it to 0,
     * and onStop reads it.
     */
    private long time;

    GetGraphicsRandomCodeDialog mGetGraphicsRandomCodeDialog;
    @Inject
    UUMS mUUMS;

    CustomProgressDialog mPgDialog = null;
    CustomDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is set before super.onCreate, so it is already in place when the base class's
        // creation code runs.
        setLoginCheck(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the remaining wait only while a countdown is running and no submit has succeeded;
        // otherwise it saves "0", which recoverCountdown treats as nothing to restore.
        PrefUtils.putString(this, "findpass_time", !isCommit && time != 0 ? time + "" : "0");
        // Storing the stop moment lets recoverCountdown subtract the time spent away.
        PrefUtils.putString(this, "findpass_lastTime", System.currentTimeMillis() + "");
    }

    private void recoverCountdown() {
        String saveTimeStr = PrefUtils.getString(this, "findpass_time", "0");
        String lastTimeStr = PrefUtils.getString(this, "findpass_lastTime", "0");
        long saveTime = Long.parseLong(saveTimeStr);
        long lastTime = Long.parseLong(lastTimeStr);

        long currentTime = System.currentTimeMillis();
        // Example: 45000 ms were saved and the screen returns 10000 ms later, so period is 10000
        // and allTime is 35000. The button then reads "35秒后重新获取" and a 35-second timer starts. If
        // 50000 ms had passed, the else branch resets the label instead. With the default lastTime
        // of 0, period is the whole clock value, so no wait is restored.
        long period = currentTime - lastTime;
        if (period < saveTime) {
            long allTime = saveTime - period;
            get_verify_code_Button.setText(allTime / 1000 + "秒后重新获取");
            // Copies the phone field into the hint, so the field must already have been filled by
            // init.
            tv_tel.setText(phone_number_EditText.getText().toString());
            ll_hint.setVisibility(View.VISIBLE);
            showTips(allTime);
            // Clearing the saved wait keeps a second restore from counting the same time again;
            // onStop writes a fresh value when the screen next stops.
            PrefUtils.putString(this, "findpass_time", "0");
        } else {
            get_verify_code_Button.setText("获取验证码");
        }
    }

    @AfterViews
    public void init() {
        Intent intent = getIntent();
        hideTitle();
        setCustomTitle("找回密码");

        String account = intent.getStringExtra("ACCOUNT");
        // A missing ACCOUNT extra leaves the field empty. LoginActivity passes whatever account
        // text it holds.
        if (account == null) {
            phone_number_EditText.setText("");
        } else {
            phone_number_EditText.setText(account);
        }
        // Runs after the phone field is filled, because the restored hint copies it.
        recoverCountdown();
    }

    //提交
    @Click(R.id.tv_submit)
    void onClickSubmit() {
        String phone = phone_number_EditText.getText().toString();
        String verify_code = verify_code_EditText.getText().toString();
        String validate = null;

        try {
            // Each validator throws on bad input. The first failure's message becomes the toast
            // and no request is sent.
            Validate.validatePhone(phone);
            Validate.validateEmpty(getString(R.string.verify_code), verify_code);
        } catch (Exception e) {
            validate = e.getMessage();
        }

        if (validate != null) {
            Toast.makeText(this, validate, Toast.LENGTH_SHORT).show();
        } else {
            // The response handler runs on the UI thread. A response that is not ok is thrown as a
            // ResponseException and then passes through UUMS.REQUEST_FAILED_CONTINUATION. The last
            // step closes the progress dialog on every outcome.
            mUUMS.findPassword(phone, verify_code)
                    .onSuccess(new Continuation<ResponseJson, Void>() {
                        @Override
                        public Void then(Task<ResponseJson> task) throws Exception {
                            ResponseJson rsp = task.getResult();
                            if (!rsp.ok()) {
                                throw new ResponseException(rsp.getReason());
                            }
                            // Code 1 shows the sent-password dialog, whose button closes the
                            // screen. Any other code only shows "验证码错误" and keeps the screen open
                            // for another try.
                            if (rsp.getCodeInt() == 1) {
                                Log.d("RegisterWizard1Fragment", "验证通过");
                                isCommit = true;
                                mDialog = showDefaultConfirmDialog("确定", "密码已发送到手机：" + phone,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dismissCustomDialog(mDialog);
                                                finish();
                                            }
                                        });
                            } else {
                                Toast.makeText(FindPasswordActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(UUMS.REQUEST_FAILED_CONTINUATION)
                    .continueWith(new Continuation<Object, Object>() {
                        @Override
                        public Object then(Task<Object> task) throws Exception {
                            dismissCustomDialog(mPgDialog);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
            // The dialog is created after the request chain starts. The closing step runs on the
            // UI thread, which is still busy with this method, so it finds this dialog assigned.
            mPgDialog = new CustomProgressDialog(this, "请稍后…");
            mPgDialog.show();
        }
    }

    //验证码重新获取倒计时
    private void showTips(long hasTime) {
        // The button stays disabled for the whole countdown; only onFinish, or a getRandomCode
        // response with an unknown code, enables it again.
        get_verify_code_Button.setEnabled(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks every 1000 ms and the label shows whole seconds, so 59400 ms left reads
        // "59秒后重新获取".
        countDownTimer = new CountDownTimer(hasTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time = millisUntilFinished;
                get_verify_code_Button.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                time = 0;
                get_verify_code_Button.setText(getString(R.string.get_verify_code));
                get_verify_code_Button.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    @Click(R.id.get_verify_code_Button)
    public void get_verify_code_Button_Clicked() {
        // Nothing happens while isFastDoubleClick returns true.
        if (!isFastDoubleClick()) {
            final String phone_number = phone_number_EditText.getText().toString();
            String validate = null;
            try {
                Validate.validatePhone(phone_number);
            } catch (Exception e) {
                validate = e.getMessage();
            }

            if (validate != null) {
                Toast.makeText(this, validate, Toast.LENGTH_SHORT).show();
            } else {
                // Only a valid phone number leads to the graphic-code request, which is the first
                // step toward an SMS code.
                getPicRandom(phone_number);
            }
        }
    }

    /**
     * 下载图形验证码
     * @param phone_number
     */
    private void getPicRandom(final String phone_number) {
        // On an ok response, the graphic-code dialog opens with the picture URL. Its confirm
        // button requests the SMS code with the text typed in, and its cancel button dismisses it.
        // A response that is not ok shows a connection toast instead of throwing.
        mUUMS.getPicRandomServlet(phone_number)
                .onSuccess(new Continuation<PicRandomServletUnit, Void>() {
                    @Override
                    public Void then(Task<PicRandomServletUnit> task) throws Exception {
                        PicRandomServletUnit rsp = task.getResult();
                        if (rsp.ok()) {
                            Log.i(TAG, "get pic random sucess!");
                            mGetGraphicsRandomCodeDialog = showGetGraphicsRandomCodeDialog(mContext, rsp.getPicRandomUrl(), phone_number, false,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // An empty entry only writes a log line and sends no
                                            // request.
                                            if (mGetGraphicsRandomCodeDialog != null && !TextUtils.isEmpty(mGetGraphicsRandomCodeDialog.getGraphicsRandomCode())) {
                                                getRandomCode(phone_number, mGetGraphicsRandomCodeDialog.getGraphicsRandomCode());
                                            } else {
                                                Log.i(TAG, "图形对话框：图形验证码获取为空");
                                            }
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else {
                            Log.i(TAG, "get pic random failed");
                            Toast.makeText(mContext, "似乎已断开与互联网的连接…", Toast.LENGTH_SHORT).show();
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(UUMS.REQUEST_FAILED_CONTINUATION)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> task) throws Exception {
                        // hidProgress runs on every outcome of the chain.
                        hidProgress();
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void getRandomCode(final String phone_number, String graphicsRandomCode) {
        mUUMS.getRandomCodeForPassword(phone_number, graphicsRandomCode)
                .onSuccess(new Continuation<ResponseJson, Void>() {
                    @Override
                    public Void then(Task<ResponseJson> task) throws Exception {
                        ResponseJson rsp = task.getResult();
                        if (!rsp.ok()) {
                            throw new ResponseException(rsp.getReason());
                        }

                        // Code 1 starts the 60-second wait and shows the hint with the number.
                        // Code -1 shows the limit message. Code 2 reloads the picture in the open
                        // dialog so the user can try again. Any other code shows the server's
                        // reason and restores the button and label.
                        int code = rsp.getCodeInt();
                        if (code == 1) {
                            Log.d("RegisterWizard1Fragment", "获取验证码成功");
                            get_verify_code_Button.setEnabled(false);
                            dismissGetGraphicsRandomCodeDialog(mGetGraphicsRandomCodeDialog);
                            showTips(60000);
                            tv_tel.setText(phone_number);
                            ll_hint.setVisibility(View.VISIBLE);
                        } else if (code == -1) {
                            showMsg(getString(R.string.msg_outof_limit));
                        } else if (code == 2) {
                            mGetGraphicsRandomCodeDialog.downloadPicRandom();
                            showMsg("图形验证码错误");
                        } else {
                            showMsg(rsp.getReason());
                            get_verify_code_Button.setText(getString(R.string.get_verify_code));
                            get_verify_code_Button.setEnabled(true);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing both dialogs and cancelling the timer here stops timer ticks from updating the
        // button after the screen is destroyed.
        dismissCustomDialog(mDialog);
        dismissCustomDialog(mPgDialog);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

}
