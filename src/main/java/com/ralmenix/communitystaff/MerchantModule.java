/*
 * Declares how the graph obtains shared objects: one UUMS built around the application, plus the
 * platform Wi-Fi and connectivity managers fetched from the application context, each marked
 * singleton. The injects list names the activities, fragments and MerchantApp that may be passed
 * to inject. library = true allows bindings that none of those classes requests.
 */
package com.ralmenix.communitystaff;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.ralmenix.communitystaff.ui.homepage.PersonalCenterMainFragment_;
import com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment_;
import com.ralmenix.communitystaff.ui.login.FindPasswordActivity_;
import com.ralmenix.communitystaff.ui.login.LoginActivity_;
import com.ralmenix.communitystaff.ui.login.RegisterWizard1Fragment_;
import com.ralmenix.communitystaff.ui.login.RegisterWizard2Fragment_;
import com.ralmenix.communitystaff.ui.login.RegisterWizard3Fragment_;
import com.ralmenix.communitystaff.ui.personalcenter.ChangePasswordActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.ChangePhoneActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.ModifyMemberActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.OrderStatisticsActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.SuggestFeedbackActivity_;
import com.ralmenix.communitystaff.ui.personalcenter.TeamManagmentActivity_;
import com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity_;
import com.ralmenix.communitystaff.ui.taskcenter.SearchPropertyInfoActivity_;
import com.ralmenix.communitystaff.uums.UUMS;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * 总是通过  {@link MerchantApp#inject(Object)} 来注入依赖。
 *
 */
@dagger.Module(
    injects = {
    	LoginActivity_.class,
    	MerchantApp.class,
        TaskCenterFragment_.class,
        PersonalCenterMainFragment_.class,
        RepairDetailActivity_.class,
        SearchPropertyInfoActivity_.class,
        TeamManagmentActivity_.class,
        OrderStatisticsActivity_.class,
        ModifyMemberActivity_.class,
        FindPasswordActivity_.class,
        RegisterWizard1Fragment_.class,
        RegisterWizard2Fragment_.class,
        RegisterWizard3Fragment_.class,
        ChangePasswordActivity_.class,
        ChangePhoneActivity_.class,
        SuggestFeedbackActivity_.class
    },
    library = true
)
public class MerchantModule {
	// The application passed in from MerchantApp.onCreate. All three providers read it, so it must
	// be set before the graph asks for anything.
	MerchantApp app = null;
	
    public MerchantModule(MerchantApp app) {
		super();
		this.app = app;
	}

	@Provides @Singleton 
	UUMS provideUUMS() {
		// Receives the application itself, and the singleton marking means the graph hands this
		// same UUMS to every injected class.
		return new UUMS(app);
	}
	
	@Provides @Singleton
	WifiManager provideWifiManager() {
		// The cast matches the service name; the result is whatever the platform returns for
		// WIFI_SERVICE.
		return (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	}
	
	@Provides @Singleton
	ConnectivityManager provideConnectivityManager() {
		// Same pattern as above, for CONNECTIVITY_SERVICE.
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
