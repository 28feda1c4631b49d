/*
 * Settings menu screen: each row's click handler opens another screen, runs an update check, or
 * drives the gesture-password toggle. The checkbox mirrors GuestureController state. onResume
 * copies the stored on/off value into it and attaches this activity as its listener.
 * onCheckedChanged then either opens pattern creation or writes the new value back to the
 * controller, so the row click and the checkbox share one path.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.Intent;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.controller.UpdateController;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.lock.CreateGesturePasswordActivity;
import com.ralmenix.communitystaff.ui.login.ServerSettingActivity_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_more_setting)
public class MoreSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = MoreSettingActivity.class.getSimpleName();
    @ViewById
    LinearLayout serverSettingField;
    @ViewById
    LinearLayout guesturePasswordField;
    @ViewById
    LinearLayout mediaSettingField;
    @ViewById
    LinearLayout checkUpdateField;
    @ViewById
    LinearLayout feedbackField;
    @ViewById
    LinearLayout announceField;
    @ViewById
    LinearLayout aboutField;
    @ViewById
    CheckBox guestureChecker;
    @ViewById
    TextView guestureStatus;
    @ViewById
    ProgressBar circleProgress;

    @AfterViews
    public void init(){
        Log.v(TAG,"MethodsPaymentSettingActivity 启动");
        setCustomTitle("更多设置");
    }


    /**
     * Runs on every return to this screen, so the box reflects changes made elsewhere, such as on
     * the pattern-creation screen. The value is set before the listener is attached, so the first
     * sync does not fire onCheckedChanged. On later resumes the listener is already attached, so a
     * stored value that differs from the box fires it.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean isGuesturePwdOn = GuestureController.getInstance().isGesturePwdOn();
        guestureChecker.setChecked(isGuesturePwdOn);
        guestureChecker.setOnCheckedChangeListener(this);
    }

    @Click
    void serverSettingFieldClicked() {
        Intent intent = new Intent(this, ServerSettingActivity_.class);
        startActivity(intent);
    }

    /**
     * With the box checked, the row opens pattern creation to set a new pattern. With it
     * unchecked, checking the box fires onCheckedChanged, which opens creation only when no
     * pattern is set and otherwise just turns the password on.
     */
    @Click
    void guesturePasswordFieldClicked() {
        if (guestureChecker.isChecked()) {
            Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
            startActivity(intent);
        } else {
            //如果点击当前的手势密码关的话也跳到创建手势密码的界面
            guestureChecker.setChecked(true);
        }
    }

    @Click
    void mediaSettingFieldClicked() {
        Intent intent = new Intent(this, MediaSettingActivity_.class);
        startActivity(intent);
    }

    @Click
    void checkUpdateFieldClicked() {
        UpdateController.getInstance().checkAppUpdate(circleProgress,this,true,false,false);
    }

    @Click
    void feedbackFieldClicked() {
        Intent intent = new Intent(this, SuggestFeedbackActivity_.class);
        startActivity(intent);
    }

    @Click
    void announceFieldClicked() {
        Intent intent = new Intent(this, StatementActivity.class);
        startActivity(intent);
    }

    @Click
    void aboutFieldClicked() {
        Intent intent = new Intent(this, AboutActivity_.class);
        startActivity(intent);
    }

    /**
     * Turning on without a saved pattern only opens the creation screen and leaves the controller
     * unchanged; the next onResume resyncs the box to whatever state that screen stored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //打开按钮
        if (isChecked && !GuestureController.getInstance().isPatternSet()) {
            Intent intent = new Intent(this, CreateGesturePasswordActivity.class);
            startActivity(intent);
        } else {
            //关闭手势密码或者已经存在手势密码了，不需要再次设置
            GuestureController.getInstance().turnOnOffGesturePwd(isChecked);
        }

    }
}
