/*
 * Screen for changing the account's bound phone number in three steps: request a code, check the
 * code, then confirm the password. getVerifyCodeClicked validates the number and asks the server
 * to send a code. On reply code 1 it shows the masked number and disables the button for a
 * 60-second countdown. The title-bar submit button calls submit, which checks the code through the
 * app-wide UUMS. On code 1 it opens a password dialog whose matching input leads to
 * handleChangePhone. The submitable flag blocks repeat submits while a request is running and is
 * set back after each reply or request-failure event.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.util.ALLEvents;
import com.ralmenix.communitystaff.util.Utils;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_phone)
public class ChangePhoneActivity extends BaseInjectActivity {

    private final static String TAG = ChangePhoneActivity.class.getSimpleName();
    /*验证码获取间隔*/
    private final static int GET_CODE_INTERVAL = 60 * 1000;
    // 通过注解绑定控件
    @ViewById
    EditText newPhone;
    // 通过注解绑定控件
    @ViewById
    EditText verifyCode;
    //  通过注解绑定控件
    @ViewById
    Button getVerifyCode;
    //  通过注解绑定控件
    @ViewById
    LinearLayout tipsField;
    //  通过注解绑定控件
    @ViewById
    TextView phoneView;

    /**
     * The single countdown for the code button; it is replaced on each successful request and
     * cancelled in onDestroy.
     */
    CountDownTimer mCountDownTimer;

    private Context context;
    boolean showBar = true;

    /**
     * Gate for submit and the change request; false only while a server call is in flight.
     */
    boolean submitable = true;

    /**
     * Set by the inject adapter; only the code request uses this instance, while the check and
     * change calls go through MerchantApp.getInstance().getUUMS().
     */
    @Inject
    UUMS mUUMS;

    Button sendBtn;
    @AfterViews
    public void init(){
        context = this;
        setCustomTitle("更改绑定手机号");

        // The button comes from an extra layout added to the custom title area; findViewById finds
        // btn_one only after addView puts it in the activity's view tree.
        View view = View.inflate(this, R.layout.title_bar_btns, null);
        titleCustom.addView(view);
        sendBtn = (Button) findViewById(R.id.btn_one);
        sendBtn.setText("提交");

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onTick and onFinish no longer update the views after destroy.
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    /**
     * 点击获取验证码
     */
    @Click
    public void getVerifyCodeClicked() {
        final String phone = newPhone.getText().toString();
        //验证手机号
        String errTips = null;
        // Validate signals a bad number by throwing; the exception message is the tip shown to the
        // user.
        try {
            Validate.validatePhone(phone);
        } catch (Exception e) {
            errTips = e.getMessage();
        }
        if (errTips != null) {
            T.showShort(this, errTips);
            return;
        }
        // The continuation runs on the UI thread because it updates views. A fault is rethrown so
        // the trailing REQUEST_FAILED_CONTINUATION receives it.
        mUUMS.getRandomCode(phone).continueWithTask(new Continuation<ResponseJson, Task<Void>>() {
            @Override
            public Task<Void> then(Task<ResponseJson> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    throw task.getError();
                } else {
                    ResponseJson rsp = task.getResult();
                    // Only a code of 1 counts as sent; any other reply shows the server's reason
                    // and leaves the button enabled.
                    if (rsp.ok() && rsp.getCodeInt() == 1) {
                        Log.d("RegisterWizard1Fragment", "验证码发送成功");
                        String starPhone = Utils.starPhone(phone);
                        phoneView.setText(starPhone);
                        tipsField.setVisibility(View.VISIBLE);
                        getVerifyCode.setEnabled(false);
                        // Cancels any earlier countdown so two timers never write to the same
                        // label.
                        if (mCountDownTimer != null) {
                            mCountDownTimer.cancel();
                        }
                        mCountDownTimer = new CountDownTimer(GET_CODE_INTERVAL, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division drops the remainder, so 45,300 ms left shows as
                                // 45.
                                getVerifyCode.setText("" + millisUntilFinished / 1000 + "秒后重新获取");
                            }

                            @Override
                            public void onFinish() {
                                getVerifyCode.setText(getString(R.string.get_verify_code));
                                getVerifyCode.setEnabled(true);
                            }
                        }.start();
                    } else {
                        String errMsg = rsp.getReason();
                        T.showShort(context, errMsg);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    /**
     * 提交更改
     */
    private void submit(){
        // A tap made while a request is pending is ignored.
        if (submitable){
            final String phone = newPhone.getText().toString();
            String verify_code = verifyCode.getText().toString();
            String errTips = null;
            try {
                Validate.validatePhone(phone);
                // The code is only checked for being non-empty here; the server decides whether it
                // is correct.
                Validate.validateEmpty(getString(R.string.verify_code), verify_code);
            } catch (Exception e) {
                errTips = e.getMessage();
            }
            if (errTips != null) {
                T.showShort(context, errTips);
                return;
            }else {
                // Cleared before the request so a second tap cannot send a duplicate check. It is
                // set back on the fault path before the rethrow and at the end otherwise.
                submitable = false;
                MerchantApp.getInstance().getUUMS().checkRandomCode(phone, verify_code).continueWithTask(new Continuation<ResponseJson, Task<Void>>() {
                    @Override
                    public Task<Void> then(Task<ResponseJson> task) throws Exception {
                        if (task.isFaulted()) {
                            task.getError().printStackTrace();
                            submitable = true;
                            throw task.getError();
                        } else {
                            ResponseJson rsp = task.getResult();
                            if (rsp.ok()) {
                                if (rsp.getCodeInt() == 1) {
                                    Log.d(TAG, "验证通过");
                                    // Opens the password dialog; the change request itself starts
                                    // only from that dialog.
                                    verifyPassword();

                                } else {
                                    Toast.makeText(context, "验证码错误", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, rsp.getReason(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        submitable = true;
                        return null;

                    }
                }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
            }
        }

    }
    /**
     * 更改绑定手机号码(密码校验)
     */
    private void verifyPassword() {
        submitable = true;
        final String phone = newPhone.getText().toString();
        CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {

            @Override
            public void onClick(Dialog dialog, String input) {
                // The typed text is compared with the password held for the logged-in user. On a
                // mismatch the dialog stays open for another try.
                if (Global.sLoginUser.getPassword().equals(input)){
                    handleChangePhone(phone, input);
                    dialog.dismiss();
                }else{
                    T.showShort(context,"您输入的密码不正确，请重新输入");

                }

            }
        };
        // The class and variation flags together make the field a masked password entry.
        showInputDialog("请输入登录密码", "确定", onInputClickListner,
                null, null, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0);
    }

    /**
     * 更改绑定手机号码(更改操作)
     */
    private  void handleChangePhone(final String phone,String password){
        // Blocks submit while the change request is pending; it is set back in the callback on
        // every path.
        submitable = false;
        MerchantApp.getInstance().getUUMS().changePhone(phone,password).continueWithTask(new Continuation<ResponseJson, Task<Void>>() {
            @Override
            public Task<Void> then(Task<ResponseJson> task) throws Exception {
                if (task.isFaulted()) {
                    task.getError().printStackTrace();
                    // Unlike the other callbacks, a fault here is not rethrown; it is reported
                    // with this toast and submitable is still reset below.
                    Toast.makeText(context, "更换手机号码失败", Toast.LENGTH_SHORT).show();

                } else {
                    ResponseJson rsp = task.getResult();
                    // Success here is code 0, while the send and check calls treat 1 as success.
                    if (rsp.ok() && rsp.getCodeInt() == 0) {
                        Log.d(TAG,"更换手机号码成功");
                        String msg = "绑定手机号码已更换！请使用帐号  "+phone+"  重新登录";

                        DialogInterface.OnClickListener onPositiveClickListener =new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.d(TAG, "退出登录");
                                // Logs out only after the user confirms, since the account must
                                // now sign in with the new number.
                                MerchantApp.getInstance().reLogin();

                            }
                        };
                        showDefaultConfirmDialog("提示", msg, onPositiveClickListener);


                    } else {
                        int code = rsp.getCodeInt();
                        String errMsg = rsp.getReason();
                        // Codes 1 to 5 replace the server's reason with fixed messages; for
                        // example, 2 becomes "number already registered". Any other code shows
                        // rsp.getReason() unchanged.
                        switch (code){
                            case 1:
                                errMsg = "密码错误";
                                break;
                            case 2:
                                errMsg = "手机号码已被注册";
                                break;
                            case 3:
                                errMsg = "手机号码不能为空";
                                break;
                            case 4:
                                errMsg = "非主手机账号，无更换手机号码权限";
                                break;
                            case 5:
                                errMsg =  "验证码不通过便直接走更换手机号码流程，变更手机号失败";
                                break;
                        }
                        T.showShort(context, errMsg);
                    }
                }
                submitable = true;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

    }
    @Override
    public void onEventMainThread(ALLEvents.RequestException event) {
        // Sets the gate back so a failure reported through this event does not leave submit
        // blocked.
        submitable = true;
        T.showLong(this, "请求服务器失败" + event.getMessage());
    }
}
