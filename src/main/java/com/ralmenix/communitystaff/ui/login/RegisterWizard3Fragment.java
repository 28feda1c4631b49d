/*
 * Final step of registration: shows the registered phone number and, on a tap, signs the user in
 * with the phone and password handed in through the fragment arguments. Sign-in is started by
 * passing both values to MainService in an intent. The outcome comes back as EventBus events,
 * which this fragment receives only between onCreate and onDestroy. A successful authentication
 * closes the hosting activity, and a request failure shows its message.
 */
package com.ralmenix.communitystaff.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.service.MainService;
import com.ralmenix.communitystaff.ui.BaseFragment;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.ALLEvents;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 注册 第三步, 显示注册成功并登录.
 */
@EFragment(R.layout.register_wizard3)
public class RegisterWizard3Fragment extends BaseFragment {

    private final static String TAG = "RegisterWizard3Fragment";

    @ViewById
    TextView tips;

    /**
     * 显示注册成功提示.
     */
    @AfterViews
    public void init() {

        tips.setText(String.format("\u3000\u3000\u3000恭喜您，已注册成功！\u3000\u3000\n您注册的手机号码为%s。",
                getArguments().getString("phone")));
    }

    @Click
    public void authenticateClicked() {

        // Both keys must be present; if either is missing the tap does nothing, so no half-filled
        // sign-in request reaches the service.
        if (getArguments().containsKey("phone") && getArguments().containsKey("password")) {
            String phone = getArguments().getString("phone");
            String password = getArguments().getString("password");

            Intent authService = new Intent(getActivity(), MainService.class);
            authService.putExtra("account", phone);
            authService.putExtra("password", password);
            getActivity().startService(authService);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy so the fragment stops receiving events once it is
        // destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(ALLEvents.Authenticated event) {
        getActivity().finish();
    }

    public void onEventMainThread(ALLEvents.RequestException event) {
        T.showLong(getActivity(), event.getMessage());
    }
}
