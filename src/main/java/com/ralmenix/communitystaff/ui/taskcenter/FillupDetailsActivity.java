/*
 * Shows a list of supplementary fee entries handed over by the launching screen. After the views
 * are injected, initView reads a serializable list from the intent extra "fillupList" and binds it
 * to the ListView through FillupDetailsAdapter.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.widget.ListView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairBillsInfo;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.adapter.FillupDetailsAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fillup_details)
public class FillupDetailsActivity extends BaseActivity {

    @ViewById
    ListView lv_details;

    List<RepairBillsInfo.Fillup> fillupList = null;

    @AfterViews
    void initView() {
        setCustomTitle("补交费用明细");
        // The cast is unchecked. If the extra is absent, the list stays null and the ListView gets
        // no adapter, so it shows nothing.
        fillupList = (List<RepairBillsInfo.Fillup>) getIntent().getSerializableExtra("fillupList");
        if (fillupList != null) {
            FillupDetailsAdapter adapter = new FillupDetailsAdapter(this, fillupList);
            lv_details.setAdapter(adapter);
        }

    }
}
