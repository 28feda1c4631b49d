package com.ralmenix.communitystaff.ui.personalcenter;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_about)
public class AboutActivity extends BaseActivity {
    @ViewById TextView version;
    @ViewById TextView address;
    @ViewById TextView phone;

    @AfterViews
    void init() {
        setCustomTitle("关于");
        try {
            version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        address.setText(getString(R.string.company_url_text) + getString(R.string.company_url));
        phone.setText(getString(R.string.server_phone_text) + getString(R.string.server_phone));
    }
}
