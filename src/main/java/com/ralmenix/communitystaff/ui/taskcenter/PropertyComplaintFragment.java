/*
 * Shows a paged list of complaint bills that the user can filter by state, reply state and date,
 * and lets them open a bill or assign it to a worker. Each query or action calls a UUMS method
 * that returns a bolts Task. Its continuation reads the response and posts a numbered message to
 * the shared handler, which updates the list and views on the main thread. Filter values live only
 * in the label text of the three TextViews, and queryData reads them back on every reload. The
 * assign flow needs its calls in order: workers are fetched, then one is picked in a dialog, then
 * distributePeople sends the assignment, and finally the detail screen opens.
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
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBill;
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
 * Acts as its own pull-list listener, row-click listener and click listener, so the callbacks
 * below are wired by passing this in initView.
 */
public class PropertyComplaintFragment extends BaseFragment implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "PropertyComplaintFragment";
	PullListView detailsLv;
	private PopupDropDownView dropDown;
	/**
	 * Page size sent to the server; onLoadMore also divides the loaded count by it to find the
	 * next page number.
	 */
	private static final int PAGESIZE = 20;
	private int pageNum=1;
	private String keywords="";

	private LinearLayout ll_left;
	TextView dateTv;
	TextView stateFilterTv;
	TextView replyStateFilterTv;
	/**
	 * First visible row, saved when scrolling stops, so a rebuilt adapter can scroll back to where
	 * the user was.
	 */
	int position;
	private String organizationSeq="";
	/**
	 * Taken from the application singleton when the fragment is constructed; every network call
	 * below goes through it.
	 */
	UUMS mUUMS = MerchantApp.getInstance().getUUMS();
	/**
	 * Replaced wholesale by each page-1 result and grown by each later page; the handler cases and
	 * row clicks index into it.
	 */
	List<ComplaintBill> complaintBillList = new ArrayList<ComplaintBill>();
	private PropertyRepairDetailAdapter mAdapter;
	private String peopleId = "";

	private String billId;
	/**
	 * Chooses what UPDATE_STATE_SUCCESS does: true opens the bill detail, false fetches workers
	 * for the bill at distribute_position.
	 */
	private boolean isDealing = false;
	public static final int UPDATE_STATE_SUCCESS = 19;
	public static final int MSG_GETWORKERS_SUCCESS = 20;
	public static final int MSG_DISTRIBUTE_SUCCESS = 22;
	private static final int MSG_QUERY_FAILED = 21;
    private String serviceTypeId;
	private int distribute_position;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v= inflater.inflate(R.layout.fragment_propertymaintain, container, false);
        initView(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads each time the fragment resumes, so the list is fresh after returning from the
		// detail screen.
		queryData();

	}

	private void queryComplaintBills(int pageNum, String currentState,
			String recordTime, String replyType, String keywords) {
		// The date label "全部时间" means no date filter, so it is sent as an empty string.
		if(recordTime.equals("全部时间")){
			recordTime="";
		}
		mUUMS.queryWorkerComplaintBills(UUMS.getManageAccount(), PAGESIZE,
				pageNum, currentState, recordTime, recordTime, replyType,
				keywords, organizationSeq)
				.onSuccess(new Continuation<ListResponseJson<ComplaintBill>, Void>() {
					@Override
					public Void then(
							Task<ListResponseJson<ComplaintBill>> task)
							throws Exception {
						ListResponseJson<ComplaintBill> result = task
								.getResult();
						if (result.ok()) {
							List<ComplaintBill> list = result.getList();
							if (list.size() >= 0) {
								// Page 1 replaces the list; a later page is appended to it.
								if (result.getPageNum() > 1) {
									list.addAll(0, complaintBillList);
								}
								complaintBillList = list;
								int totalCounts = result.getTotalCount();
								int pageNum = result.getPageNum();
								int pageCount = result.getPageCount();
								int pageSize = result.getPageSize();
								// When more pages remain, message 0 keeps pull-to-load enabled; on
								// the last page, message 1 turns it off.
								if (pageNum < pageCount) {
									handler.sendMessage(handler
											.obtainMessage(0));
								} else {
									handler.sendMessage(handler
											.obtainMessage(1));
								}
							}
						} else {
							handler.sendMessage(handler.obtainMessage(4,
									result.getReason()));
						}
						return null;
					}
				}).continueWithTask(UUMS.failedMessage(handler, MSG_QUERY_FAILED)) // a failure clears the progress and pull state
				.continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	/**
	 * On code 0 this opens the detail screen through MSG_DISTRIBUTE_SUCCESS. On code 1 the bill is
	 * closed, so the list is reloaded. A failed response shows its reason directly instead of
	 * posting message 4. Other codes do nothing.
	 */
	private void setComplaintBillsCurrentState(String id, int currentState) {
		mUUMS.setWorkerComplaintBillsCurrentState(id, currentState).onSuccess(
				new Continuation<ResponseJson, Void>() {
					@Override
					public Void then(Task<ResponseJson> task) throws Exception {
						ResponseJson rsp = task.getResult();
						if (rsp.ok()) {
							int code = rsp.getCodeInt();
							if (code == 0) {
								showMsg("操作成功！");
								handler.sendMessage(handler
										.obtainMessage(MSG_DISTRIBUTE_SUCCESS));
							} else if (code == 1) {
								showMsg("订单已关闭，不能进行处理!");
								// queryData touches views, so the reload goes through
								// getDataOnUiThread rather than being called from the
								// continuation.
								getDataOnUiThread();
							}
						} else {
							showMsg(rsp.getReason());
						}
						return null;
					}
				}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	/**
	 * Uses the peopleId and billId fields as they are at call time, so the dialog click must set
	 * peopleId and a handler case must set billId first.
	 */
	private void distributePeople() {
		mUUMS.distributePeople(peopleId, billId, 2).onSuccess(
				new Continuation<ResponseJson, Void>() {

					@Override
					public Void then(Task<ResponseJson> task) throws Exception {
						ResponseJson result = task.getResult();
						if (result.ok()) {
							int code = result.getCodeInt();
							switch (code) {
							case 0:
								showMsg("分配成功！");
								handler.sendMessage(handler
										.obtainMessage(MSG_DISTRIBUTE_SUCCESS));
								break;
							case 1:
								showMsg("订单已关闭！");
								// Codes 1 and 2 both report the bill as closed and reload the
								// list. Any other code leaves the screen as it is.
								getDataOnUiThread();
								break;
							case 2: //订单已关闭
								showMsg("订单已关闭！");
								getDataOnUiThread();
								break;
							}
						} else {
							handler.sendMessage(handler.obtainMessage(4,
									result.getReason()));
						}
						return null;
					}
				}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);

	}

	public void getDataOnUiThread() {
        getActivity().runOnUiThread(new Runnable() {
			public void run() {
				queryData();
			}
		});
	}

	/**
	 * The result goes into the workers field before MSG_GETWORKERS_SUCCESS is posted, because the
	 * dialog built by that case reads the field.
	 */
	private void getWorkers(int position) {
		String serviceTypeId = complaintBillList.get(position).getServiceTypeId();
		mUUMS.queryDistributePeople(serviceTypeId)
				.onSuccess(new Continuation<ListResponseJson<Worker>, Void>() {

					@Override
					public Void then(Task<ListResponseJson<Worker>> task)
							throws Exception {
						ListResponseJson<Worker> result = task.getResult();
						if (result.ok()) {
							workers = result.getList();
							handler.sendMessage(handler
									.obtainMessage(MSG_GETWORKERS_SUCCESS));
						} else {
							handler.sendMessage(handler.obtainMessage(4,
									result.getReason()));
						}
						return null;
					}
				}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	private List<Worker> workers;

	/**
	 * Every message, whatever its case, ends by stopping the pull-load and refresh animations and
	 * hiding the progress dialog, so a reply of any kind clears the loading state.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initListView(complaintBillList);
				detailsLv.setPullLoadEnable(true);
				break;
			case 1:
				initListView(complaintBillList);

				detailsLv.setPullLoadEnable(false);

				break;

			case 4:
				// Message 4 carries the server's reason string in msg.obj.
				T.showLong(getActivity(), "" + msg.obj);
				break;
			case 18: {
            	// Cases 17 and 18 expect msg.obj to be the Integer row position, sent by the
            	// adapter that was given this handler in initListView.
            	int position = (Integer) msg.obj;
            	if(pageNum > 1){
            		position = position + (pageNum * PAGESIZE);
            	}
				billId = complaintBillList.get(position).getId();
				serviceTypeId = complaintBillList.get(position).getServiceTypeId();
				distribute_position = position;
				isDealing = false;
				// Starts the assign flow. The chosen bill's id and service type are stored first
				// because the detail intent opened at the end reads them.
				getWorkers(distribute_position);
				break;
			}
			case 17: {
            	int position = (Integer) msg.obj;
            	if(pageNum > 1){
            		position = position + (pageNum * PAGESIZE);
            	}
				billId = complaintBillList.get(position).getId();
				serviceTypeId=complaintBillList.get(position).getServiceTypeId();
				isDealing = true;
				// Marks the bill as being dealt with by sending state 2 to the server; the detail
				// screen opens only after the server confirms.
				setComplaintBillsCurrentState(billId, 2);
				break;
			}
			case UPDATE_STATE_SUCCESS:
				if (isDealing) {
					Intent intent = new Intent(getActivity(),
							RepairDetailActivity_.class);
					intent.putExtra("id", billId);
					intent.putExtra(
							"currentActivity",
							4);
                    intent.putExtra("serviceTypeId",serviceTypeId);
					startActivity(intent);
				} else {
					getWorkers(distribute_position);
				}
				break;
			case MSG_GETWORKERS_SUCCESS:
				DialogMaker
						.getInstance(mContext)
						.showSelectedListDialog("选择工作人员", workers,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the index of the picked dialog row in the same
										// workers list that was passed to the dialog.
										Worker w =workers.get(which);
                                        peopleId = w.getId();
										distributePeople();
									}
								});
				break;
			case MSG_DISTRIBUTE_SUCCESS:
				Intent intent = new Intent(mContext,
						RepairDetailActivity_.class);
				intent.putExtra("id", billId);
				intent.putExtra(
						"currentActivity",
						4);
				intent.putExtra("serviceTypeId", serviceTypeId);
				startActivity(intent);
				break;
			}
			detailsLv.stopLoadMore();
			detailsLv.stopRefresh();
			hidProgress();
		}
	};

	protected void initListView(List<ComplaintBill> list) {
		// A new adapter is created on every reload; it receives the handler so that row buttons
		// can post messages 17 and 18.
		mAdapter = new PropertyRepairDetailAdapter(getActivity(), list,
				R.layout.item_property_repair_detail, 2, handler);
		detailsLv.setAdapter(mAdapter);
		detailsLv.setOnItemClickListener(this);
		detailsLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A scroll state of 0 is AbsListView.SCROLL_STATE_IDLE, so the position is saved
				// only after scrolling stops.
				if (scrollState == 0) {
					position = detailsLv.getFirstVisiblePosition();
					Log.d(TAG,"position = "+position);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		//为了仍然能停留在上一次的位置
		if(position != 0){
			detailsLv.setSelection(position);
		} 
	}

	public void initView(View v) {
		detailsLv = (PullListView) v.findViewById(R.id.pl_detail_list);
		detailsLv.setPullRefreshEnable(true);
		detailsLv.setPullLoadEnable(true);
		detailsLv.setQuickLoadEnable(true);
		detailsLv.setXListViewListener(this);
		detailsLv.setTimeView(true);
		detailsLv.initEmptyView("暂无投诉单");
		
        ll_left = (LinearLayout) v.findViewById(R.id.ll_left);
        dateTv = (TextView) v.findViewById(R.id.tv_date);
        ll_left.setOnClickListener(this);
		stateFilterTv = (TextView) v.findViewById(R.id.txt_state1);
		replyStateFilterTv = (TextView) v.findViewById(R.id.txt_state2);
		// Takes the state labels for type 2; the selected label is written into stateFilterTv and
		// later parsed back by queryData.
		final List<String> list = ConstantTaskCenter
				.getAllStates(2);
		final AdapterView.OnItemClickListener onClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				stateFilterTv.setText(list.get(postion));
				if (dropDown.isShowing()) {
					dropDown.dismiss();
					// dropDown is shared by both filter popups and is cleared after dismissal, so
					// each tap on a filter builds a new popup.
					dropDown = null;
				}
				queryData();
			}
		};
		stateFilterTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dropDown = new PopupDropDownView(getActivity(), stateFilterTv,
						list, onClickListener);
				dropDown.showAsDropDown(stateFilterTv);
			}
		});

		final List<String> replyStates = ConstantTaskCenter.getReplyStates();
		final AdapterView.OnItemClickListener replyStateClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int postion, long id) {
				replyStateFilterTv.setText(replyStates.get(postion));
				if (dropDown.isShowing()) {
					dropDown.dismiss();
					dropDown = null;
				}
				queryData();
			}
		};
		replyStateFilterTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dropDown = new PopupDropDownView(getActivity(), replyStateFilterTv,
						replyStates, replyStateClickListener);
				dropDown.showAsDropDown(replyStateFilterTv);
			}
		});

	}
	
	private void queryData() {
		showProgress("数据加载中,请稍候......");
		// Each filter is read from a label and converted with parseState or parseReplyState, so
		// changing a label's text changes what the query sends.
		queryComplaintBills(pageNum, parseState(stateFilterTv.getText() + "",
				2), dateTv.getText() + "",
				parseReplyState(replyStateFilterTv.getText() + ""), keywords);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			ComplaintBill bill = complaintBillList.get(position - 2);
			if (bill != null) {
				String billId = bill.getId();
				String serviceTypeId = bill.getServiceTypeId();
				Intent intent = new Intent(getActivity(),
						RepairDetailActivity_.class);
				intent.putExtra("id", billId);
				intent.putExtra("currentActivity",
						4);
				intent.putExtra("serviceTypeId", serviceTypeId);
				startActivity(intent);
			}

	}

	@Override
	public void onRefresh() {
		// A pull-refresh always asks for page 1, which replaces the whole list, and it shows no
		// progress dialog because the pull header already shows loading.
		queryComplaintBills(1, parseState(stateFilterTv.getText() + "",
				2), dateTv.getText() + "",
				parseReplyState(replyStateFilterTv.getText() + ""), keywords);

	}

	@Override
	public void onLoadMore() {
		// The next page is derived from how many bills are held, using integer division: 40 bills
		// gives 40/20+1 = 3, and 45 bills also gives 3.
		queryComplaintBills(complaintBillList.size() / PAGESIZE + 1, parseState(stateFilterTv.getText() + "",
				2), dateTv.getText() + "",
				parseReplyState(replyStateFilterTv.getText() + ""), keywords);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_left:
			showDateDialogWithHeadButton("请选择查询日期：", "全部时间", new CustomDateDialog.CustomDateOnClickedInterface() {
				@Override
				public void customDateOnClicked(int _year, int _month, int _day) {
					// A sum of zero means the "全部时间" head button was pressed. Otherwise the month
					// and day are zero-padded, so month 3 becomes "03" and day 12 stays "12".
					if((_year + _month + _day) > 0){
						String _xmonth = "";
						String _xday = "";
						if(_month < 10){
							_xmonth = "0" + _month;
						} else {
							_xmonth = String.valueOf(_month);
						}
						if(_day < 10){
							_xday = "0" + _day;
						} else {
							_xday = String.valueOf(_day);
						}
						String date = _year + "-" + _xmonth + "-" + _xday;
						dateTv.setText(date);
						queryData();
					} else {
						dateTv.setText("全部时间");
						queryData();
					}
				}
			}, 0, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the search text used by every later query and reloads the list at once.
	 */
	public void setKeyWord(String keyWord) {
		keywords=keyWord;
		queryData();
	}


	/**
	 * Stores the organization sequence sent with every later query. When refresh is false, it
	 * takes effect on the next reload.
	 */
	public void setOrganizationSeq(String organizationSeq, boolean refresh) {
		this.organizationSeq = organizationSeq;
        if(refresh){
            showProgress("数据加载中,请稍候......");
            queryComplaintBills(pageNum, parseState(stateFilterTv.getText() + "",
                    2), dateTv.getText() + "",
                    parseReplyState(replyStateFilterTv.getText() + ""), keywords);
        }
	}

}
