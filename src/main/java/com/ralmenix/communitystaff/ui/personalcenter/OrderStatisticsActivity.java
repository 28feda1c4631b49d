/*
 * Shows order counts per status for an organization, filtered by a picked day and an order type.
 * onResume and each filter change call queryWorkerDataCount, which asks UUMS using the filter
 * fields and stores the three returned count groups. Its continuation picks which groups to show,
 * and showResult rebuilds the card list on the main thread, filling each card through setInfo.
 * queryData is where the date and type text shown on screen become those filter fields, so the two
 * views double as filter state.
 */
package com.ralmenix.communitystaff.ui.personalcenter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.ConstantTaskCenter;
import com.ralmenix.communitystaff.model.bean.personalcenter.BillStatistics;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.homepage.TaskCenterFragment;
import com.ralmenix.communitystaff.ui.widget.PopupDropDownView;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDateDialog;
import com.ralmenix.communitystaff.uums.UUMS;

import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 订单统计
 */
@EActivity(R.layout.activity_order_statistics)
public class OrderStatisticsActivity extends BaseInjectActivity {
    private final String TAG = OrderStatisticsActivity.class.getSimpleName();
    /**
     * Only the three flags' distinct values matter; showResult switches on them.
     */
    private final int FLAG_TOTALCOUNT = 0x0011;
    private final int FLAG_REPAIRCOUNT = 0x0012;
    private final int FLAG_COMPLAINTCOUNT = 0x0013;

    @ViewById
    LinearLayout ll_left;
    @ViewById
    TextView tv_date;
    @ViewById
    TextView txt_style;      //订单类型：上门服务、物业投诉
    @ViewById
    LinearLayout ll_contain; //订单统计总计

    private PopupDropDownView dropDown;
    private OrderStatisticsActivity context;
    @Inject
    UUMS mUUMS;
    private BillStatistics.BillBean totalCount;
    private BillStatistics.BillBean repairCount;
    private BillStatistics.BillBean complaintCount;
    /**
     * Read from the static field once, when the activity object is created; later changes to
     * TaskCenterFragment.organizationSeq are not seen by this screen.
     */
    private String organizationSeq = TaskCenterFragment.organizationSeq;//托管组织
    /**
     * An empty string in these filters means no restriction; queryData sets it for the "全部时间" date
     * and the "全部" type.
     */
    private String billType = "";//单子类型
    private String startTime = "";//开始日期
    private String endTime = "";//结束日期

    @AfterViews
    void initView() {
        setCustomTitle("订单统计");
        context = this;
    }

    /**
     * Reloads on every return to the screen; the filter fields persist across resumes, so the last
     * chosen date and type stay applied.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showProgress("订单信息正在加载......");
        queryWorkerDataCount();
    }

    @Click({R.id.ll_left, R.id.txt_style})
    void clickListener(View v) {
        switch (v.getId()) {
            case R.id.ll_left://时间选择
                showDateDialogWithHeadButton("请选择查询日期：", "全部时间", new CustomDateDialog.CustomDateOnClickedInterface() {
                    @Override
                    public void customDateOnClicked(int year, int month, int day) {
                        // A sum above zero counts as a real pick; otherwise the label falls back
                        // to "全部时间". Month and day are zero-padded to two digits, so month 3 and
                        // day 15 become "-03-15". queryData then reads the date back from this
                        // label.
                        if (year + month + day > 0) {
                            String m = "";
                            if (month < 10) {
                                m = "0" + month;
                            } else {
                                m = String.valueOf(month);
                            }
                            String d = "";
                            if (day < 10) {
                                d = "0" + day;
                            } else {
                                d = String.valueOf(day);
                            }
                            tv_date.setText(year + "-" + m + "-" + d);
                            queryData();
                        } else {
                            tv_date.setText("全部时间");
                            queryData();
                        }
                    }
                }, 0, 0, 0);
                break;
            case R.id.txt_style://订单类型选择
                // The item listener captures this list, so the tapped position maps back to the
                // same string shown in the popup.
                List<String> list = ConstantTaskCenter.getAllServiceType();
                AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                        txt_style.setText(list.get(postion));

                        // Dismissing and clearing the reference leaves the next click to build a
                        // fresh popup.
                        if (dropDown.isShowing()) {
                            dropDown.dismiss();
                            dropDown = null;
                        }
                        queryData();
                    }
                };
                dropDown = new PopupDropDownView(this, txt_style, list, onClickListener);
                dropDown.showAsDropDown(txt_style);
                break;
        }
    }

    private void queryData() {
        showProgress("数据加载中,请稍候......");
        // startTime and endTime both get the label text, so a single picked day bounds both ends
        // of the query.
        startTime = tv_date.getText() + "";
        if (startTime.equals("全部时间")) {
            startTime = "";
        }
        endTime = startTime;
        String type = txt_style.getText() + "";
        // Type text that matches none of the three labels leaves billType at its previous value.
        if (type.equals("全部")) {
            billType = "";
        } else if (type.equals("上门服务")) {
            billType = "1";
        } else if (type.equals("物业投诉")) {
            billType = "2";
        }
        queryWorkerDataCount();
    }

    /**
     * 查询订单统计
     */
    private void queryWorkerDataCount() {
        // onSuccess runs only when the request task succeeded; a failed or faulted task skips it
        // and reaches REQUEST_FAILED_CONTINUATION. When the result is ok, the first non-null group
        // picks the view. A non-null totalCount shows all three cards. Otherwise a non-null
        // repairCount shows only the repair card, and failing both the complaint card is shown. A
        // result that is not ok shows its reason and leaves the previous cards in place.
        mUUMS.queryWorkerDataCount(organizationSeq, billType, startTime, endTime)
                .onSuccess(new Continuation<BillStatistics, Void>() {
                    @Override
                    public Void then(Task<BillStatistics> task) throws Exception {
                        BillStatistics result = task.getResult();
                        if (result.ok()) {
                            totalCount = result.getTotalCount();//全部对象
                            repairCount = result.getRepairCount();//上门服务对象
                            complaintCount = result.getComplaintCount();//物业投诉对象

                            if (totalCount != null) {
                                showResult(FLAG_TOTALCOUNT);
                            } else if (repairCount != null) {
                                showResult(FLAG_REPAIRCOUNT);
                            } else {
                                showResult(FLAG_COMPLAINTCOUNT);
                            }
                        } else {
                            showMsg(result.getReason());
                        }
                        hidProgress();
                        return null;
                    }
                }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    @UiThread
    protected void showResult(int flag) {
        hidProgress();
        switch (flag) {
            case FLAG_TOTALCOUNT: //显示全部
                ll_contain.removeAllViews();
                // Three cards in fixed order: all, repair, complaint. The complaint card uses its
                // own layout, item_statistics_complaint, which is inflated and added in place of
                // the view made at the top of that pass.
                for (int i = 0; i < 3; i++) {//(全部，上门服务，投诉)
                    // Inflating with a null parent means the item root's layout params are not
                    // applied; ll_contain assigns its defaults on addView.
                    View v = LayoutInflater.from(context).inflate(R.layout.item_statistics, null);
                    TextView txt_serverName = (TextView) v.findViewById(R.id.txt_serverName);
                    if (i == 0) {
                        setTxt(txt_serverName, "全部");
                        setInfo(v, totalCount);
                        ll_contain.addView(v);
                    } else if (i == 1) {
                        setTxt(txt_serverName, "上门服务");
                        setInfo(v, repairCount);
                        ll_contain.addView(v);
                    } else if (i == 2) {
                        View v1 = LayoutInflater.from(context).inflate(R.layout.item_statistics_complaint, null);
                        TextView txt_serverName2 = (TextView) v1.findViewById(R.id.txt_serverName);
                        setTxt(txt_serverName2, "物业投诉");
                        setInfo(v1, complaintCount);
                        ll_contain.addView(v1);
                    }
                }
                break;
            case FLAG_REPAIRCOUNT: //显示上门服务
                ll_contain.removeAllViews();
                View v = LayoutInflater.from(context).inflate(R.layout.item_statistics, null);
                TextView txt_serverName = (TextView) v.findViewById(R.id.txt_serverName);
                setTxt(txt_serverName, "上门服务");
                setInfo(v, repairCount);
                ll_contain.addView(v);
                break;
            case FLAG_COMPLAINTCOUNT: //显示投诉
                ll_contain.removeAllViews();
                View v1 = LayoutInflater.from(context).inflate(R.layout.item_statistics_complaint, null);
                TextView txt_serverName1 = (TextView) v1.findViewById(R.id.txt_serverName);
                setTxt(txt_serverName1, "物业投诉");
                setInfo(v1, complaintCount);
                ll_contain.addView(v1);
                break;
        }
    }
    /**
     * 设置数据
     *
     * @param v
     * @param bean
     */
    private void setInfo(View v, BillStatistics.BillBean bean) {
        // Looks up each status field inside the given card and writes the matching count from
        // bean. txt_confirmed is checked for null because the card may come from a layout without
        // that field; the other fields are expected in both item layouts.
        TextView txt_waitingAssign = (TextView) v.findViewById(R.id.txt_waitingAssign);//待发出
        TextView txt_waitingDeal = (TextView) v.findViewById(R.id.txt_waitingDeal);     //待完成
        TextView txt_dealing = (TextView) v.findViewById(R.id.txt_dealing);             //处理中
        TextView txt_confirmed = (TextView) v.findViewById(R.id.txt_confirmed);         //等待确认
        TextView txt_success = (TextView) v.findViewById(R.id.txt_success);             //已完成
        TextView txt_close = (TextView) v.findViewById(R.id.txt_close);                 //已关闭
        TextView txt_total = (TextView) v.findViewById(R.id.txt_total);                 //合计
        setTxt(txt_waitingAssign, bean.getWaitingAssign());
        setTxt(txt_waitingDeal, bean.getWaitingDeal());
        setTxt(txt_dealing, bean.getDealing());
        if (txt_confirmed != null) {
            setTxt(txt_confirmed, bean.getWaitConfirm());
        }
        setTxt(txt_success, bean.getSuccess());
        setTxt(txt_close, bean.getClose());
        setTxt(txt_total, "总计   " + bean.getTotal());
    }
}
