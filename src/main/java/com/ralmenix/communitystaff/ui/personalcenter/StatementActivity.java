package com.ralmenix.communitystaff.ui.personalcenter;

import android.os.Bundle;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;

/**
 * 声明/公告
 */
public class StatementActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statement);
        setCustomTitle("声明");
    }
}
