/*
 * Runs a three-step registration wizard. init starts step 1 with the phone number from the intent,
 * and each step's fragment moves the wizard with onNextStep or onPreviousStep, which change step
 * and swap the fragment shown in wizard_frame. The shared submit button does no work itself: the
 * current step registers as RegisterActivityListener and receives the click. Back from step 2
 * returns to step 1, and back from any other step closes the activity. While started, the activity
 * also shows a toast for each RequestException event posted on the EventBus.
 */
package com.ralmenix.communitystaff.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ALLEvents;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.register)
public class RegisterActivity extends FragmentActivity
{
    private static final String TAG = "RegisterActivity";

    @ViewById        View mask;
    @ViewById        FrameLayout wizard_frame;
    @ViewById        TextView wizard_title1;
    @ViewById        TextView wizard_title2;
    @ViewById        TextView wizard_title3;
    @ViewById(R.id.tv_submit)
    TextView tv_submit;

    private RegisterActivityListener registerActivityListener = null; //回调接口(注册页面)

    /**
     * Current wizard step: 0 only before init runs, then 1 to 3. setContentFragment throws for any
     * other value.
     */
    private int step = 0;
    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so request errors raise toasts only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ALLEvents.RequestException event){
        Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }
    @AfterViews
    public void init()
    {
        Bundle args = new Bundle();
        // nullToEmpty means step 1 always receives a phone string, which is empty when the intent
        // carried none.
        args.putString("phone", Strings.nullToEmpty(getIntent().getStringExtra("phone")));
        onNextStep(args);
    }

    // 下一页
    public void onNextStep(Bundle args)
    {
        step ++;
        setContentFragment(args);
    }

    // 上一页
    public void onPreviousStep(Bundle args)
    {
        step --;
        setContentFragment(args);
    }

    private void setContentFragment(Bundle args)
    {
        Fragment fragment ;
        // The step counter chooses both the highlighted title and a new fragment. For example,
        // onNextStep from step 1 gives step 2, which selects wizard_title2 and shows a
        // RegisterWizard2Fragment_.
        if (step == 1)
        {
            setSelected(wizard_title1);
            fragment = new RegisterWizard1Fragment_();
        }
        else if (step == 2)
        {
            setSelected(wizard_title2);
            fragment = new RegisterWizard2Fragment_();
        }
        else if (step == 3)
        {
            setSelected(wizard_title3);
            fragment = new RegisterWizard3Fragment_();
        }
        else
            throw new IllegalStateException();

        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace removes whichever step fragment is in wizard_frame, so the submit listener
        // belongs to the step that registered last.
        fragmentTransaction.replace(R.id.wizard_frame, fragment);
        fragmentTransaction.commit();
    }

    private void setSelected(View selectedView)
    {
        // Each title compares itself with the chosen view, so exactly one of the three is
        // selected.
        wizard_title1.setSelected(selectedView == wizard_title1);
        wizard_title2.setSelected(selectedView == wizard_title2);
        wizard_title3.setSelected(selectedView == wizard_title3);
    }

    // 点击物理返回键时回到上一页面，
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret;
        // Any back-key event other than ACTION_UP runs onBackPressed and is consumed; the UP event
        // still goes to the default dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK ) && (event.getAction() != KeyEvent.ACTION_UP))
        {
            onBackPressed();
            ret = true;
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    @Override
    public void onBackPressed()
    {
        if (step == 2)
        {
            // Takes the arguments of the first fragment the support manager lists and rebuilds
            // step 1 with them, so the phone field can be refilled.
            Fragment wizard1 = getSupportFragmentManager().getFragments().get(0);
            final Bundle args = wizard1.getArguments();
            onPreviousStep(args);
        }
        else
        {
            // Steps 1 and 3 have no previous page here, so back leaves the wizard.
            finish();
        }
    }
    public void setRegisterActivityListener(RegisterActivityListener registerActivityListener) {
        this.registerActivityListener = registerActivityListener;
    }
    public void releaseRegisterActivityListener() { this.registerActivityListener = null;   }
    @Click(R.id.tv_submit)
    void onClickSubmit(){
        Log.v(TAG,"提交按键 按下");
        // The listener is null when no step has registered or after a step released it in
        // onDestroyView; the click is then ignored.
        if(registerActivityListener != null){
            registerActivityListener.registerActivityInterface();
            Log.v(TAG,"接口发射");
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public interface RegisterActivityListener{
        public void registerActivityInterface();
    }
}
