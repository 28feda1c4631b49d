/*
 * Lets the user switch three reminder preferences on and off: notifications, ringtone and
 * vibration. They are stored as personal booleans that default to true. init loads them into the
 * checkboxes before attaching the change listener. A row click flips its checkbox, and
 * onCheckedChanged stores the new value. notifyMoreField is visible only while notifications are
 * on.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.util.PrefUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_remind_setting)
public class RemindSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = RemindSettingActivity.class.getSimpleName();
    @ViewById
    RelativeLayout notifyField;
    @ViewById
    CheckBox notifyChecker;
    @ViewById
    LinearLayout notifyMoreField;
    @ViewById
    RelativeLayout ringtoneField;
    @ViewById
    CheckBox ringtoneChecker;
    @ViewById
    RelativeLayout vibrationField;
    @ViewById
    CheckBox vibrationChecker;

    @AfterViews
    public void init() {
        setCustomTitle("提醒设置");
        boolean isNotifyOn = PrefUtils.getPersonalBoolean(this, "is_notify_on", true);
        boolean isRingtoneOn = PrefUtils.getPersonalBoolean(this, "warn_ringtone", true);
        boolean isVibrationOn = PrefUtils.getPersonalBoolean(this, "warn_vibration", true);
        // Each checkbox is set before its listener is attached, so loading the saved value does
        // not write it straight back.
        notifyChecker.setChecked(isNotifyOn);
        notifyChecker.setOnCheckedChangeListener(this);
        ringtoneChecker.setChecked(isRingtoneOn);
        ringtoneChecker.setOnCheckedChangeListener(this);
        vibrationChecker.setChecked(isVibrationOn);
        vibrationChecker.setOnCheckedChangeListener(this);

        showOrHideNotifyMore();
    }

    /**
     * Row clicks only flip the checkbox. Saving happens in onCheckedChanged, so tapping the row or
     * the box takes the same path.
     */
    @Click
    void notifyFieldClicked() {
        notifyChecker.setChecked(!notifyChecker.isChecked());
    }

    @Click
    void ringtoneFieldClicked() {
        ringtoneChecker.setChecked(!ringtoneChecker.isChecked());
    }

    @Click
    void vibrationFieldClicked() {
        vibrationChecker.setChecked(!vibrationChecker.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id to the same preference keys that init reads. Turning notifications
        // on or off also shows or hides the extra options.
        switch (buttonView.getId()) {
            case R.id.notifyChecker:
                PrefUtils.putPersonalBoolean(this, "is_notify_on", notifyChecker.isChecked());
                showOrHideNotifyMore();
                break;
            case R.id.ringtoneChecker:
                PrefUtils.putPersonalBoolean(this, "warn_ringtone", ringtoneChecker.isChecked());
                break;
            case R.id.vibrationChecker:
                PrefUtils.putPersonalBoolean(this, "warn_vibration", vibrationChecker.isChecked());
                break;
        }
    }

    private void showOrHideNotifyMore() {
        if (notifyChecker.isChecked()) {
            notifyMoreField.setVisibility(View.VISIBLE);
        } else {
            notifyMoreField.setVisibility(View.GONE);
        }
    }
}
