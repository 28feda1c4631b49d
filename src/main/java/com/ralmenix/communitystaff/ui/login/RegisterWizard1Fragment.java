/*
 * First registration step: the user enters a phone number, a verification code and a nickname. The
 * get-code button validates the phone, asks UUMS for a random code and, on success, disables
 * itself for a one-minute countdown and shows the hint with the number. A submit click arrives
 * through RegisterActivityListener: the fields are validated, UUMS checks the code, and a match
 * passes the phone and nickname to the activity's onNextStep. Both requests end in the same chain:
 * UUMS.REQUEST_FAILED_CONTINUATION, then a UI-thread step that resets the button or closes the
 * progress dialog, whatever the outcome.
 */
package com.ralmenix.communitystaff.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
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
import com.ralmenix.communitystaff.ui.BaseFragment;
import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.register_wizard1)
public class RegisterWizard1Fragment extends BaseInjectFragment implements RegisterActivity.RegisterActivityListener
{
    private static final String TAG = "RegisterWizard1Fragment";
    /**
     * Time in milliseconds before another code can be requested; the countdown ticks every 1000
     * ms.
     */
    public static final int GET_CODE_INTERVAL = 60 * 1000;
    private static String[] invalid_char = {"\\", "/", ":", "*", "?", "\"", "<", ">", "|", ";", "\n", ",", ".", ":",
            ";", "!", "'", "@", "&", "^", "……", "，", "。", "、", "：", "；", "?", "!",
            "“", "”", "‘", "’", "(", ")", "…", "#", "*", "~", "?", "!", "？", "！",
            "（", "）"};

    @Inject
    UUMS mUUMS;
    @ViewById EditText phone_edit;
    @ViewById EditText verify_code_edit;
    @ViewById EditText nick_name_edit;
    @ViewById(R.id.ll_hint)
    LinearLayout ll_hint;
    @ViewById(R.id.tv_tel)
    TextView tv_tel;
    /**
     * Progress dialog for the code check. It is created after the request starts and closed by its
     * final continuation or by onDestroyView.
     */
    CustomProgressDialog mPgDialog = null;
    @ViewById Button get_verify_code;
    /**
     * Holds the running countdown so that a new code request or onDestroyView can cancel it.
     */
    CountDownTimer mCountDownTimer;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((RegisterActivity) getActivity()).releaseRegisterActivityListener();
        // Closes any open progress dialog and stops the countdown, whose ticks would otherwise
        // keep writing to the button of a destroyed view.
        dismissCustomDialog(mPgDialog);
        Log.d(TAG, "onDestroyView");
        if (mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
    }

    @AfterViews
    public void init()
    {
        ((RegisterActivity) getActivity()).setRegisterActivityListener(this);
        // The phone comes from the activity: the intent value on first entry, or the arguments
        // handed back from step 2.
        phone_edit.setText(getArguments().getString("phone"));
        // The name filters are set first and then read back, so the length limit is added to them
        // rather than replacing them. For example, two default filters give an array of three, the
        // last one capping input at 10 characters.
        nick_name_edit.setFilters(Validate.defaultNamefilter);
        InputFilter[] oldFilter = nick_name_edit.getFilters();
        InputFilter[] newOldFilter;
        // When no filters are returned, the nickname gets only the 10-character limit.
        if (oldFilter == null) {
            newOldFilter = new InputFilter[1];
            newOldFilter[0] = new InputFilter.LengthFilter(10);
        }else{
            newOldFilter = new InputFilter[oldFilter.length + 1];
            for (int i = 0; i < oldFilter.length; i++ ){
                newOldFilter[i] = oldFilter[i];
            }
            newOldFilter[oldFilter.length] = new InputFilter.LengthFilter(10);
        }
        nick_name_edit.setFilters(newOldFilter);
    }
    @Click
    public void get_verify_codeClicked()
    {
        final String phone = phone_edit.getText().toString();
        String error = null;
        try {
            // Validation reports a problem by throwing; the exception message becomes the toast
            // text.
            Validate.validatePhone(phone);
        } catch (Exception ex) {
            error = ex.getMessage();
        }
        if (error != null) {
            Log.v(TAG, "错误提示：" + error);
            Toast.makeText(getActivity(),  error, Toast.LENGTH_SHORT).show();
        }else{
            // Shown while the request runs; the final continuation restores the label whatever the
            // outcome.
            get_verify_code.setText("稍等…");
            // 获取验证码
            mUUMS.getRandomCode(phone).onSuccess(new Continuation<ResponseJson, Void>()
            {
                @Override
                public Void then(Task<ResponseJson> task) throws Exception
                {
                    // The user has left this step: its views are gone and no countdown starts again.
                    if (getView() == null)
                        return null;
                    ResponseJson rsp = task.getResult();
                    // Success needs both a valid response and code 1. Anything else is thrown as a
                    // ResponseException, so the task fails and the failure continuation receives
                    // it.
                    if (!rsp.ok() || rsp.getCodeInt() != 1)
                        throw new ResponseException(rsp.getReason());
                    Log.d(TAG, "获取验证码成功");
                    // 获取成功开始计时1min
                    get_verify_code.setText("获取验证码");
                    get_verify_code.setEnabled(false);
                    // Cancels an earlier countdown so that two timers never write to the button at
                    // once.
                    if(mCountDownTimer != null){
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = new CountDownTimer(GET_CODE_INTERVAL,1000){
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Integer division turns the remaining milliseconds into whole
                            // seconds; for example, 45300 ms shows 45.
                            get_verify_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
                        }

                        @Override
                        public void onFinish() {
                            get_verify_code.setText(getString(R.string.get_verify_code));
                            // The button is enabled again only here, once the 60 seconds have run
                            // out.
                            get_verify_code.setEnabled(true);
                        }
                    }.start();
                    tv_tel.setText(phone);
                    ll_hint.setVisibility(View.VISIBLE);
                    get_verify_code.setText("获取验证码");
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(UUMS.REQUEST_FAILED_CONTINUATION)
            .continueWith(new Continuation<Object, Object>() {
                @Override
                public Object then(Task<Object> objectTask) throws Exception {
                    get_verify_code.setText("获取验证码");
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    @Override //接口实现业务逻辑
    public void registerActivityInterface() {

        // All three fields are read before validation. The nickname is checked first, so its error
        // is the one shown when several fields are wrong.
        final String phone = phone_edit.getText().toString();
        final String verify_code = verify_code_edit.getText().toString();
        final String nick_name = nick_name_edit.getText().toString();

        String error = null;
        try
        {
            Validate.validateNickName(getString(R.string.nick_name),nick_name);
            Validate.validatePhone(phone);
            Validate.validateEmpty(getString(R.string.verify_code), verify_code);
        }
        catch (Exception ex)
        {
            error = ex.getMessage();
        }
        if (error != null)
        {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();

        }
        else
        {
            mUUMS.checkRandomCode(phone, verify_code).onSuccess(new Continuation<ResponseJson, Void>()
            {
                @Override
                public Void then(Task<ResponseJson> task) throws Exception
                {
                    // The user has left the wizard, so there is no step to advance and no screen.
                    if (getView() == null)
                        return null;
                    ResponseJson rsp = task.getResult();

                    if (!rsp.ok())
                        throw new ResponseException(rsp.getReason());

                    // Code 1 means the code matched, and the phone and nickname become step 2's
                    // arguments. Any other code in a valid response only shows a toast and keeps
                    // this step.
                    if (rsp.getCodeInt() == 1)
                    {
                        Log.d(TAG, "验证通过");
                        //跳入第二步（填写密码）
                        Bundle args  = new Bundle();
                        args.putString("phone", phone);
                        args.putString("nickName",nick_name);

                        ((RegisterActivity) getActivity()).onNextStep(args);
                    }
                    else
                        Toast.makeText(getActivity(), "验证码错误", Toast.LENGTH_SHORT).show();

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(UUMS.REQUEST_FAILED_CONTINUATION)
            .continueWith(new Continuation<Object, Object>()
            {
                @Override
                public Object then(Task<Object> objectTask) throws Exception {
                    dismissCustomDialog(mPgDialog);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);

            // The dialog is created after the chain is built. The UI-thread continuations are
            // posted and run only after this method returns, so the dismissal finds this dialog.
            mPgDialog = new CustomProgressDialog(getActivity(), "请稍后…");
            mPgDialog.show();
        }
    }
}
