/*
 * Shows a paged, pull-to-refresh list of property repair bills filtered by a state text, a date
 * text, a keyword and an organization, and lets staff open, handle or assign a bill. Requests go
 * through UUMS as bolts tasks, and their continuations store results in fields such as
 * repairsBillList and workers. They then post message codes to the handler, which rebuilds the
 * adapter, shows pickers or toasts, or starts RepairDetailActivity_. The handler is also passed to
 * the adapter, and codes 17 and 18 carry a row index in msg.obj. Handling sets state 3 and then
 * opens the detail screen. Assigning loads workers, shows a picker and then calls
 * distributePeople.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.ConstantTaskCenter;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairsBill;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.ui.BaseFragment;
import com.ralmenix.communitystaff.ui.adapter.PropertyRepairDetailAdapter;
import com.ralmenix.communitystaff.ui.widget.PopupDropDownView;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDateDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.ui.widget.list.PullListView;
import com.ralmenix.communitystaff.ui.widget.list.XListView;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ListResponseJson;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.util.ArrayList;
import java.util.List;

/**
 * 物业报修单
 */
public class PropertyRepairFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener,View.OnClickListener{

    private static final String TAG = "PropertyRepairFragment";
    /**
     * Rows requested per page; onLoadMore also uses it to work out the next page number from the
     * number of rows held.
     */
    private static final int PAGESIZE = 20;
    /**
     * Passed to ConstantTaskCenter.getAllStates and parseState so the state list and state codes
     * belong to this bill category.
     */
    private static final int BILLCATEGORY = 1;
    /**
     * Never reassigned in this class, so queryData and setOrganizationSeq always request page 1
     * and replace the list.
     */
    private int pageNum = 1;
    /**
     * All rows loaded so far, in display order. The query continuation replaces it on page 1 and
     * extends it on later pages, and every index-based lookup reads from it.
     */
    private List<RepairsBill> repairsBillList = new ArrayList<>();
    private PullListView detailsLv;
    private TextView stateTv;
    private PopupDropDownView dropDown;
    private TextView dateTv;
    private String keywords = "";
    private String organizationSeq = "";
    private LinearLayout ll_left;
    private PropertyRepairDetailAdapter mAdapter;
    /*
     *  ListView滑动的位置
     */
    int position;

    /**
     * UUMS client taken from the application singleton when the fragment is constructed.
     */
    public UUMS mUUMS = MerchantApp.getInstance().getUUMS();
    /**
     * Tells what a UPDATE_STATE_SUCCESS message does: open the detail screen when true, reload
     * workers when false. Code 17 sets it true and code 18 sets it false.
     */
    private boolean isDealing;
    private String serviceTypeId;
    /**
     * Id of the worker chosen in the picker; distributePeople reads it together with billId.
     */
    private String peopleId = "";
    private List<Worker> workers;
    /**
     * Bill currently being handled or assigned; the state update, the distribution call and the
     * detail intents all read it.
     */
    private String billId = "";

    public static final int UPDATE_STATE_SUCCESS = 19;
    public static final int MSG_GETWORKERS_SUCCESS = 20;
    public static final int MSG_DISTRIBUTE_SUCCESS = 22;
    /**
     * Has no case in handleMessage, so it only runs the shared tail that stops the pull indicators
     * and hides progress.
     */
    private static final int MSG_QUERY_FAILED = 21;
    private int distribute_position;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                // Code 0 means more pages remain, so load-more stays enabled. Code 1 means the
                // last page is shown.
                case 0:
                    initListView(repairsBillList);
                    detailsLv.setPullLoadEnable(true);
                    break;
                case 1:
                    initListView(repairsBillList);
                    detailsLv.setPullLoadEnable(false);
                    break;
                case 4:
                    T.showLong(mContext, "" + msg.obj);
                    break;
                case 17: {
                    // 处理报修单
                    int position = (Integer) msg.obj;
                    if (pageNum > 1) {
                        position += pageNum * PAGESIZE;
                    }
                    billId = repairsBillList.get(position).getId();
                    serviceTypeId = repairsBillList.get(position).getServiceTypeId();
                    isDealing = true;
                    // Asks the server to set the bill to state 3. On reply code 0 the continuation
                    // posts MSG_DISTRIBUTE_SUCCESS, which opens the detail screen.
                    setRepairBillsCurrentState(billId, Integer.parseInt("3"));
                    break;
                }
                case 18: {
                    // 分配工作人员
                    int position = (Integer) msg.obj;
                    if (pageNum > 1) {
                        position += pageNum * PAGESIZE;
                    }
                    billId = repairsBillList.get(position).getId();
                    serviceTypeId = repairsBillList.get(position).getServiceTypeId();
                    // Kept so that a UPDATE_STATE_SUCCESS message reloads workers for the same
                    // row.
                    distribute_position = position;
                    isDealing = false;
                    getWorkers(distribute_position);
                    break;
                }
                case UPDATE_STATE_SUCCESS:
                    if(isDealing){
                        Intent intent = new Intent(getActivity(), RepairDetailActivity_.class);
                        intent.putExtra("id", billId);
                        intent.putExtra("currentActivity", 3);
                        intent.putExtra("serviceTypeId",serviceTypeId);
                        PropertyRepairFragment.this.startActivity(intent);
                    }else{
                        getWorkers(distribute_position);
                    }

                    break;
                case MSG_GETWORKERS_SUCCESS:
                    // Choosing entry "which" stores that worker's id in peopleId and assigns the
                    // current billId to them.
                    DialogMaker.getInstance(mContext).showSelectedListDialog("选择工作人员", workers, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Worker worker = workers.get(which);
                            peopleId = worker.getId();
                            distributePeople();
                        }
                    });
                    break;
                case MSG_DISTRIBUTE_SUCCESS:
                    Intent intent = new Intent(PropertyRepairFragment.this.getActivity(), RepairDetailActivity_.class);
                    intent.putExtra("id", billId);
                    intent.putExtra("currentActivity", 3);
                    intent.putExtra("serviceTypeId",serviceTypeId);
                    PropertyRepairFragment.this.startActivity(intent);

                    break;
            }
            // Runs after every code, including ones with no case, so each request ends the refresh
            // and load-more animations and hides the progress dialog.
            detailsLv.stopLoadMore();
            detailsLv.stopRefresh();
            hidProgress();
        };
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        View layout = inflater.inflate(R.layout.fragment_propertyrepair, container, false);
        initView(layout);
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so bill states changed in the detail screen show on return.
        queryData();
    }

    /**
     * 根据状态获取报修单详情列表
     * @param pageNum    页码
     * @param state      状态编号
     * @param recordTime 日期
     * @param keywords   关键词
     */
    private void queryRepairsBills(final int pageNum, final String state, String recordTime, final String keywords) {
        // The "全部时间" label means no date filter and is sent as an empty string. The same value is
        // passed as both range bounds, so a picked date queries that one day.
        if (recordTime.equals("全部时间")) {
            recordTime = "";
        }
        mUUMS.queryWorkerRepairsBills(UUMS.getManageAccount(), PAGESIZE , pageNum, state, recordTime, recordTime, keywords,organizationSeq
        ).onSuccess(new Continuation<ListResponseJson<RepairsBill>, Void>() {
            @Override
            public Void then(Task<ListResponseJson<RepairsBill>> task) throws Exception {
                ListResponseJson<RepairsBill> result = task.getResult();
                if (result.ok()) {
                    List<RepairsBill> list=result.getList();
                    if (list.size() >= 0) {
                        // Page 1 replaces the list; a later page is appended to it.
                        if (result.getPageNum() > 1) {
                            // Earlier rows are inserted before the new page. For example, 20 rows
                            // held plus a page of 20 gives 40, with the new rows at the end.
                            list.addAll(0, repairsBillList);
                        }
                        repairsBillList = list;

                        int totalCount = result.getTotalCount();
                        int nowPageNum = result.getPageNum();
                        int pageCount = result.getPageCount();
                        int pageSize = result.getPageSize();
                        // For example, page 2 of 3 posts 0 and keeps load-more on, while page 3 of
                        // 3 posts 1 and turns it off.
                        if (nowPageNum < pageCount) {
                            handler.sendMessage(handler.obtainMessage(0));
                        } else {
                            handler.sendMessage(handler.obtainMessage(1));
                        }
                    }
                } else {
                    // When the server rejects the request, its reason is shown as a toast through
                    // code 4.
                    handler.sendMessage(handler.obtainMessage(4, result.getReason()));
                }
                return null;
            }
        }).continueWithTask(UUMS.failedMessage(handler, MSG_QUERY_FAILED)) // a failure clears the progress and pull state
        .continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

    }

    /**
     * Reads the service type from the row at position and asks for workers of that type. The list
     * is stored in workers before the message is posted, because the handler's picker reads that
     * field.
     */
    private void getWorkers(int position) {
        String serviceTypeId = repairsBillList.get(position).getServiceTypeId();
        mUUMS.queryDistributePeople(serviceTypeId).onSuccess(new Continuation<ListResponseJson<Worker>, Void>() {
            @Override
            public Void then(Task<ListResponseJson<Worker>> task) throws Exception {
                ListResponseJson<Worker> result=task.getResult();
                if (result.ok()) {
                    workers=result.getList();
                    handler.sendMessage(handler.obtainMessage(MSG_GETWORKERS_SUCCESS));
                }else{
                    handler.sendMessage(handler.obtainMessage(4, result.getReason()));
                }
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    private void distributePeople() {
        // Always sends handle category 1.
        int handleCategory=1;
        mUUMS.distributePeople(peopleId,billId,handleCategory).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson result=task.getResult();
                if (result.ok()){

                    // Code 0 opens the detail screen through MSG_DISTRIBUTE_SUCCESS. Codes 1 and 2
                    // show a message and reload the list, because the bill can no longer be
                    // assigned. Any other code does nothing.
                    switch (result.getCodeInt()){
                        case 0:  //successed
                            showMsg("分配成功！");
                            handler.sendMessage(handler.obtainMessage(MSG_DISTRIBUTE_SUCCESS));
                            break;
                        case 1: //user refunded
                            showMsg("用户申请退款，暂不能分配！");
                            // queryData reads TextViews and shows a progress dialog, so it is
                            // posted to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    queryData();
                                }
                            });
                            break;
                        case 2: //current state is closed
                            showMsg("订单已关闭！");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    queryData();
                                }
                            });
                            break;
                    }
                }else{
                    handler.sendMessage(handler.obtainMessage(4, result.getReason()));
                }
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    /**
     * 设置报修单详情当前状态
     * @param id   订单id
     * @param currenState    当前状态
     */
    private void setRepairBillsCurrentState(final String id,final int currenState) {
        // Code 0 opens the detail screen through MSG_DISTRIBUTE_SUCCESS. Codes 1 to 3 cover refund
        // or closed cases: they show a message and reload the list. Any other code only ends the
        // continuation.
        mUUMS.setWorkerRepairBillsCurrentState(id,currenState).onSuccess(new Continuation<ResponseJson, Void>() {
            @Override
            public Void then(Task<ResponseJson> task) throws Exception {
                ResponseJson rsp = task.getResult();
                if (rsp.ok()) {
                    if (rsp.getCodeInt() == 0) {
                        showMsg("操作成功！");

                        handler.sendMessage(handler.obtainMessage(MSG_DISTRIBUTE_SUCCESS));

                    } else if (rsp.getCodeInt() == 1) {
                        showMsg("用户已申请退款，无需处理！");
                        getDataOnUiThread();
                    }else if(rsp.getCodeInt()==2){
                        showMsg("用户申请退款并且退款成功，不能处理！");
                        getDataOnUiThread();
                    }else if(rsp.getCodeInt()==3){
                        showMsg("订单已关闭，不能进行处理！");
                        getDataOnUiThread();
                        return null;
                    }
                } else {
                    // A rejected request shows the server's reason directly instead of going
                    // through code 4.
                    showMsg(rsp.getReason());
                }
                return null;
            }
        }).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
    }

    /**
     * Lets continuations reload the list from a non-UI thread, since queryData touches views.
     */
    public void getDataOnUiThread(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queryData();
            }
        });
    }
    /**
     * Builds a new adapter over the whole list each time, then restores the saved scroll position,
     * because replacing the adapter starts the list at the top again.
     */
    protected void initListView(List<RepairsBill> list) {
        mAdapter = new PropertyRepairDetailAdapter(getActivity(), list, R.layout.item_property_repair_detail, handler);
        detailsLv.setAdapter(mAdapter);

        detailsLv.setOnItemClickListener(this);

        //记录ListView滑动的位置
        detailsLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Saved only when scrolling stops, and initListView applies it after the next
                    // reload.
                    position = detailsLv.getFirstVisiblePosition();
                    Log.d(TAG, "position = " + position);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Position 0 is already the top, so no selection call is needed.
        if (position != 0) {
            detailsLv.setSelection(position);
        }
    }

    public void initView(View view) {
        detailsLv = (PullListView) view.findViewById(R.id.pl_detail_list);
        detailsLv.setPullRefreshEnable(true);
        detailsLv.setPullLoadEnable(true);
        detailsLv.setQuickLoadEnable(true);
        detailsLv.setXListViewListener(this);
        detailsLv.setTimeView(true);
        detailsLv.initEmptyView("暂无报修单");

        ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        dateTv = (TextView) view.findViewById(R.id.tv_date);

        ll_left.setOnClickListener(this);
        stateTv = (TextView) view.findViewById(R.id.txt_state);

        // The picked state is written into stateTv as text, and queryData turns that text back
        // into a state code with parseState.
        final List<String> list = ConstantTaskCenter.getAllStates(BILLCATEGORY);
        final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                Log.d(TAG, "you choose:" + postion);
                stateTv.setText(list.get(postion));

                if (dropDown.isShowing()) {
                    dropDown.dismiss();
                    // Cleared after dismissal because each tap on stateTv builds a new drop-down.
                    dropDown = null;
                }
                queryData();
            }
        };
        stateTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dropDown = new PopupDropDownView(getActivity(), stateTv, list, onClickListener);
                dropDown.showAsDropDown(stateTv);
            }
        });
    }

    private void queryData() {
        showProgress("数据加载中,请稍候......");
        // Filters are read back from the displayed texts, so a query reflects whatever stateTv and
        // dateTv currently show.
        queryRepairsBills(pageNum, parseState("" + stateTv.getText(), BILLCATEGORY), "" + dateTv.getText(), keywords);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list row index is offset by 2 from the data index, so row 2 opens the first bill.
        RepairsBill bill = repairsBillList.get(position - 2);
        if (bill != null) {
            String billId = bill.getId();
            serviceTypeId = bill.getServiceTypeId();
            Intent intent = new Intent(getActivity(), RepairDetailActivity_.class);
            intent.putExtra("id", billId);
            intent.putExtra("currentActivity", 3);
            intent.putExtra("serviceTypeId",serviceTypeId);
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        queryRepairsBills(1, parseState("" + stateTv.getText(), BILLCATEGORY), "" + dateTv.getText(), keywords);
    }

    @Override
    public void onLoadMore() {
        // Uses integer division. For example, 40 rows held requests page 40/20+1 = 3, and 45 rows
        // also gives 3.
        queryRepairsBills(repairsBillList.size() / PAGESIZE + 1, parseState("" + stateTv.getText(), BILLCATEGORY), "" + dateTv.getText(), keywords);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_left:
                showDateDialogWithHeadButton("请选择查询日期：", "全部时间", new CustomDateDialog.CustomDateOnClickedInterface() {
                    @Override
                    public void customDateOnClicked(int year, int month, int day) {
                        // The dialog starts at 0, 0, 0, and a zero sum is taken as the "全部时间"
                        // choice. Otherwise the month and day are zero-padded, so 3 and 7 become
                        // "03" and "07".
                        if (year + month + day > 0) {
                            String monthStr = (month < 10) ? ("0" + month) : (String.valueOf(month));
                            String dayStr = (day < 10) ? ("0" + day) : (String.valueOf(day));
                            dateTv.setText(year + "-" + monthStr + "-" + dayStr);
                            queryData();
                        } else {
                            dateTv.setText("全部时间");
                            queryData();
                        }
                    }
                }, 0, 0, 0);
                break;
        }
    }

    /**
     * Stores the keyword and reloads from page 1 with the current state and date.
     */
    public void setKeyWord(String keyWord) {
        this.keywords = keyWord;
        queryData();
    }

    /**
     * Always stores the organization, but reloads only when refresh is true. The reload repeats
     * what queryData does.
     */
    public void setOrganizationSeq(String organizationSeq, boolean refresh) {
        this.organizationSeq = organizationSeq;
        if(refresh){
            showProgress("数据加载中,请稍候......");
            queryRepairsBills(pageNum, parseState("" + stateTv.getText(), BILLCATEGORY), "" + dateTv.getText(), keywords);
        }
    }
}
