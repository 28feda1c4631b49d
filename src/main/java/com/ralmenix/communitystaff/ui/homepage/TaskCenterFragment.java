/*
 * Task-center screen that pages between a property-repair list and a complaint list and filters
 * both by community. After the views are bound, initFragments fills the ViewPager with the two
 * child fragments. The radio buttons and MyOnPageChangeListener keep the selected tab and the
 * shown page in step. Each onResume asks UUMS for the worker's areas and builds a drop-down; a
 * choice there sets the static organizationSeq and passes it to both children. A keyword returned
 * from the search activity goes only to the page on screen.
 */
package com.ralmenix.communitystaff.ui.homepage;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Community;
import com.ralmenix.communitystaff.ui.BaseInjectFragment;
import com.ralmenix.communitystaff.ui.adapter.MyFragmentPagerAdapter;
import com.ralmenix.communitystaff.ui.taskcenter.PropertyComplaintFragment;
import com.ralmenix.communitystaff.ui.taskcenter.PropertyRepairFragment;
import com.ralmenix.communitystaff.ui.taskcenter.SearchPropertyInfoActivity_;
import com.ralmenix.communitystaff.ui.widget.PopupDropDownView;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ListResponseJson;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 类描述：任务中心页面
 */
@EFragment(R.layout.fragment_taskcenter)
public class TaskCenterFragment extends BaseInjectFragment {

    /**
     * 物业报修的fragment
     */
    PropertyRepairFragment repairFragment;
    /**
     * 物业报投诉的fragment
     */
    PropertyComplaintFragment maintainFragment;
    /**
     * 放置fragment容器
     */
    ArrayList<Fragment> fragmentsList;
    @ViewById
    ViewPager vPager;
    @ViewById
    TextView txt_community;
    @ViewById
    RadioButton rdoBtn_repair;
    @ViewById
    RadioButton rdoBtn_complain;
    /**
     * Set by TaskCenterFragment$$InjectAdapter.injectMembers. queryCommunities needs it, so
     * injection has to happen before onResume.
     */
    @Inject
    UUMS mUUMS;
    /**
     * Request code for the search activity, matched again in onActivityResult.
     */
    private static final int GETKEYWORD_REQUESTCODE = 0x11;

    /**
     * 所属小区的id，用于上传到后台。如果为空，则可以查询到所有小区的工单
     */
    public static String organizationSeq = "";

    /**
     * The order in fragmentsList fixes the page numbers: 0 is repair and 1 is complaint.
     * clickListener, onActivityResult and onPageSelected all rely on these indexes.
     */
    @AfterViews
    void initFragments() {
        repairFragment = new PropertyRepairFragment();
        maintainFragment = new PropertyComplaintFragment();
        fragmentsList = new ArrayList<>();
        fragmentsList.add(repairFragment);
        fragmentsList.add(maintainFragment);
        vPager.setAdapter(new MyFragmentPagerAdapter(getFragmentManager(), fragmentsList));
        vPager.setOnPageChangeListener(new MyOnPageChangeListener());
        vPager.setCurrentItem(0);
    }

    @Click({R.id.btn_taskcenter_search, R.id.rdoBtn_repair, R.id.rdoBtn_complain})
    void clickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_taskcenter_search:
                Intent intent = new Intent(getActivity(), SearchPropertyInfoActivity_.class);
                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, GETKEYWORD_REQUESTCODE);
                break;
            case R.id.rdoBtn_repair:
                vPager.setCurrentItem(0);
                break;
            case R.id.rdoBtn_complain:
                vPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The query runs again on every resume, so each return to the screen rebuilds the
        // community list and the drop-down handler.
        queryCommunities();
    }

    private void queryCommunities() {
        // onSuccess runs the continuation only when the request task didn't fail. Faults pass
        // through to REQUEST_FAILED_CONTINUATION via continueWith.
        mUUMS.queryWorkerAreas().onSuccess(new Continuation<ListResponseJson<Community>, Void>() {
            @Override
            public Void then(Task<ListResponseJson<Community>> task) throws Exception {
                ListResponseJson<Community> result = task.getResult();
                if (result.ok()) {
                    List<Community> list = result.getList();
                    // An empty list still reaches initListView, which then offers only the
                    // all-communities entry.
                    if (list.size() >= 0) {
                        initListView(list);
                    }
                } else {
                    // A reply that is not ok shows the server's reason as a short toast and leaves
                    // the old drop-down in place.
                    T.showShort(getActivity(), result.getReason());
                }
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED) // the answer may come after the user has left the screen
    void initListView(List<Community> communityList) {
        // Row 0 is the all-communities label, so row p > 0 maps to communityList index p - 1. For
        // example, tapping row 2 picks communityList.get(1).
        final List<String> list = new ArrayList<String>();
        list.add("全部");
        for (Community community : communityList) {
            list.add(community.getAreaName());
        }
        final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                String deliveryInfo = list.get(postion);
                txt_community.setText(deliveryInfo);
                // The popup is dropped after dismissing; the next tap on txt_community builds a
                // fresh one.
                if (dropDown.isShowing()) {
                    dropDown.dismiss();
                    dropDown = null;
                }
                // Comparing with the row-0 label decides between filtering by one community and
                // clearing the filter.
                if (!deliveryInfo.equals("全部")) { // 代表要按照小区进行筛选
                    organizationSeq = communityList.get(postion - 1).getOrganizationSeq();
                } else { // 代表要查询所有小区的工单
                    organizationSeq = "";
                }
                // Both child lists get the same filter, so switching pages keeps the chosen
                // community.
                repairFragment.setOrganizationSeq(organizationSeq, true);
                maintainFragment.setOrganizationSeq(organizationSeq, true);
            }
        };
        // Each call replaces the previous listener. The popup is created at tap time from this
        // call's list.
        txt_community.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dropDown = new PopupDropDownView(getActivity(), txt_community, list,
                        onClickListener);
                dropDown.showAsDropDown(txt_community);
            }
        });
    }

    /**
     * Holds the popup currently shown; it is null once a row has been picked.
     */
    private PopupDropDownView dropDown;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GETKEYWORD_REQUESTCODE:
                // Only result code 1 is read as a search carrying a keyWord extra. Any other code
                // leaves both lists unchanged.
                if (resultCode == 1) { // 搜索
                    String keyWord = data.getStringExtra("keyWord");
                    // The keyword applies only to the page on screen; the other list keeps its
                    // current filter.
                    if (vPager.getCurrentItem() == 0) { // 物业报修
                        repairFragment.setKeyWord(keyWord);
                    } else if (vPager.getCurrentItem() == 1) { // 物业投诉
                        maintainFragment.setKeyWord(keyWord);
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps the radio buttons in step when the page changes by swiping. clickListener does the
     * reverse, moving the page when a button is tapped.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {



        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    rdoBtn_repair.setChecked(true);
                    rdoBtn_complain.setChecked(false);
                    break;
                case 1:
                    rdoBtn_repair.setChecked(false);
                    rdoBtn_complain.setChecked(true);
                    break;
            }
        }

        /**
         * Scroll progress is not used; only the settled page matters.
         */
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

}
