/*
 * Second registration step: the user sets a password for the phone number and nickname passed from
 * step 1. A submit click arrives through RegisterActivityListener. The two password fields are
 * validated, UUMS creates the user, and the response code leads to a success dialog, an error, or
 * a return to step 1 when the verification session has expired. A progress dialog covers the
 * request and is closed by the chain's final UI-thread continuation; onDestroyView closes both
 * dialogs and releases the submit listener.
 */
package com.ralmenix.communitystaff.ui.login;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseFragment;
import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.util.Utils;
import com.ralmenix.communitystaff.util.Validate;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.register_wizard2)
public class RegisterWizard2Fragment extends BaseInjectFragment implements RegisterActivity.RegisterActivityListener
{
    private static final String TAG = "RegisterWizard2Fragment";
    @Inject
    UUMS mUUMS;

    @ViewById EditText password_edit;
    @ViewById EditText password_again_edit;

    @AfterViews
    public void init()
    {
        // phone and nickName are the keys that step 1 put into the Bundle it passed to onNextStep.
        Log.v(TAG,"电话号码：" + getArguments().getString("phone"));
        Log.v(TAG, "昵称：" + getArguments().getString("nickName"));
        ((RegisterActivity) getActivity()).setRegisterActivityListener(this);
    }
    CustomProgressDialog mPgDialog = null;
    /**
     * Success dialog, kept so that its buttons and onDestroyView can dismiss it.
     */
    private CustomDialog mDialog = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((RegisterActivity) getActivity()).releaseRegisterActivityListener();
        dismissCustomDialog(mPgDialog);
        dismissCustomDialog(mDialog);
        Log.d(TAG, "onDestroyView");
    }
    @Override
    public void registerActivityInterface() {
        final String phone = getArguments().getString("phone");
        // The phone from the arguments goes through Validate.notEmpty before the password fields
        // are read.
        Validate.notEmpty(phone);
        final String password = password_edit.getText().toString();
        final String password_again = password_again_edit.getText().toString();
        final String nickName = getArguments().getString("nickName");

        String error = null;
        try
        {
            // Only the password pair is validated here; step 1 validated the phone and nickname
            // before moving on.
            Validate.validatePasswordAgain(password, password_again);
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
            mUUMS.addNewUser(phone,password,nickName).onSuccess(new Continuation<ResponseJson, Void>() {
                @Override
                public Void then(Task<ResponseJson> task) throws Exception
                {
                    // The user has left this step, so there is no screen to tell the result on.
                    if (getView() == null)
                        return null;
                    ResponseJson rsp = task.getResult();
                    if (!rsp.ok())
                        throw  new ResponseException(rsp.getReason());
                    // Code 0 is success. Codes 1 and 3 are thrown as ResponseException, so
                    // UUMS.REQUEST_FAILED_CONTINUATION receives them. Any other code does nothing.
                    switch (rsp.getCodeInt()){
                        case 0://注册成功
                            Log.d(TAG, "注册成功");
                            // Stores the password in this step's arguments, next to phone and
                            // nickName.
                            getArguments().putString("password", password);
                            mDialog = showConfirmDialog("注册成功",
                                    "恭喜您，您已注册成功！您注册的手机号为：" + Utils.encryptionTel(phone, 3, 4),
                                    "进入软件", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dismissCustomDialog(mDialog);
                                            getActivity().finish();
                                            // Finishes the wizard first, then asks the app to log
                                            // in with the new phone and password; the other button
                                            // only finishes.
                                            MerchantApp.getInstance().quitThenLogin(phone, password);
                                        }
                                    }, "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dismissCustomDialog(mDialog);
                                            getActivity().finish();
                                        }
                                    });
                            break;
                        case 1:
                            throw new ResponseException("手机号码已存在，不能重复注册");
                        case 2://手机验证码过期
                            Toast.makeText(getActivity(),"会话已失效，请重新获取验证码（注册需在5分钟内完成）",
                                    Toast.LENGTH_LONG).show();
                            ((RegisterActivity)getActivity()).onPreviousStep(getArguments());
                            break;
                        case 3:
                            throw new ResponseException("其他原因注册失败");

                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR)
                .continueWith(UUMS.REQUEST_FAILED_CONTINUATION)
                .continueWith(new Continuation<Object, Object>() {
                    @Override
                    public Object then(Task<Object> objectTask) throws Exception {
                        dismissCustomDialog(mPgDialog);

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            // Created after the chain is built; the posted UI-thread continuations run only after
            // this method returns, so the final one finds this dialog to dismiss.
            mPgDialog = new CustomProgressDialog(getActivity(), "请稍后…");
            mPgDialog.show();
        }
    }
}
