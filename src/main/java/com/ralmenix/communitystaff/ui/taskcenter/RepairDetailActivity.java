/*
 * Shows one repair or complaint work bill and lets staff act on it: change its state, assign a
 * worker, set or cancel an extra fee, or post a reply with pictures, voice clips and text.
 * onResume loads the bill through UUMS when isNeedToRefresh is set. showResult then fills the
 * views, and showCurrentStatePage draws the progress view and labels the bottom buttons, whose
 * text onClick reads to pick the action. Successful state changes and replies post to handler,
 * which reloads the bill. A reply uploads images, then voices, then sends the reply, sharing path,
 * map and counter fields along the way.
 */
package com.ralmenix.communitystaff.ui.taskcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo.Complaint;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo.PVfile;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo.ReplyInfo;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintDetails;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintReply;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;
import com.ralmenix.communitystaff.model.bean.taskcenter.Info;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairBillsInfo;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairBillsInfo.Fillup;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairDetails;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.ui.BaseInjectActivity;
import com.ralmenix.communitystaff.ui.adapter.AddRepairPictureAdapter;
import com.ralmenix.communitystaff.ui.adapter.AddRepairVoiceAdapter;
import com.ralmenix.communitystaff.ui.adapter.PepairDetailFileAdapter;
import com.ralmenix.communitystaff.ui.adapter.ReplyInfoAdapter;
import com.ralmenix.communitystaff.ui.adapter.SimpleListAdapter;
import com.ralmenix.communitystaff.ui.mycircle.ImageViewerActivity;
import com.ralmenix.communitystaff.ui.widget.CusScheduleView;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;
import com.ralmenix.communitystaff.ui.widget.imagebrower.ImageBrowerActivity;
import com.ralmenix.communitystaff.ui.widget.list.ScrollListLinearLayout;
import com.ralmenix.communitystaff.util.FileCache;
import com.ralmenix.communitystaff.util.FilesUploadResult;
import com.ralmenix.communitystaff.util.GsonUtil;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.ImagesUploadResult;
import com.ralmenix.communitystaff.util.UploadUtil;
import com.ralmenix.communitystaff.util.UploadUtil.OnUploadProcessListener;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ListResponseJson;
import com.ralmenix.communitystaff.uums.response.ResponseJson;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 工单详情界面
 */
@EActivity(R.layout.activity_repair_detail)
public class RepairDetailActivity extends BaseInjectActivity implements OnItemClickListener, OnItemLongClickListener, OnClickListener {

	@Inject UUMS mUUMS;

	/**
	 * Holds the action buttons. Closed bills, bills whose owner is someone else, the evaluation
	 * stage and refund states 0 and -1 all hide it.
	 */
	@ViewById(R.id.rl_bottom) RelativeLayout bottomRl;
	@ViewById LinearLayout ll_global, ll_top, ll_reply, ll_bottom, ll_fillup,ll_evalue;
	@ViewById LinearLayout ll_date, ll_instruction,ll_repair_show,ll_complaint_show;
	@ViewById(R.id.rb_evalue)RatingBar rb_evalue;
	@ViewById TextView txt_owner, txt_phone, txt_address, txt_billNo, txt_time, txt_check_details;
	@ViewById TextView tv_order_title, tv_content_title, tv_info_date, tv_info_num, tv_content_date,tv_info_state;

	@ViewById TextView txt_fillup_price, txt_details, txt_service_price, txt_service_time;
	@ViewById TextView txt_totalPrice, txt_nopics, txt_novoices, txt_service_remark;
	@ViewById TextView tv_content_instruction,tv_content_complaint, txt_property;
	@ViewById TextView txt_owner2, txt_phone2, txt_address2, txt_evaluateRemark;

	@ViewById
	ScrollListLinearLayout ll_scheduleList;
	@ViewById
	ScrollListLinearLayout ll_replyList;
	@ViewById
	CusScheduleView view_schedule;

	// 文本内容
	@ViewById EditText edtTxt_description;
	/**
	 * 图片显示
	 */
	@ViewById GridView gv_picture, gv_voice, gv_voice_show, gv_picture_show;
	/**
	 * dealBtn holds the view R.id.btn_two, and the field btn_two holds R.id.btn_three, so clicks
	 * on btn_two arrive in onClick under R.id.btn_three. The button labels are more than display:
	 * onClick and repairStateCodeOf/complaintStateCodeOf pick the action by comparing the label
	 * text, so a label changed in setRightTitle or showResult must be changed there too.
	 */
	Button payBtn, dealBtn, btn_two, sendBtn;

	//图片
	@ViewById ImageView imgView_distribution, imgView_pending,
	imgView_processing, imgView_finish;
	//箭头
	@ViewById ImageView imgView_distribution_step,imgView_processing_step, imgView_finish_step;
	// TextView
	TextView tv_step1, tv_step2, tv_step3, tv_step4;

	/**
	 * Bill id from the "id" extra. It is sent with every query, state change, fee change, worker
	 * assignment and reply.
	 */
	private String id = "";
	/**
	 * Text form of the server's current state. It is null until the first result arrives, and
	 * until then showCurrentStatePage does nothing.
	 */
	private String currentState;
	/**
	 * Read only through isRepairBill. onCreate and onNewIntent both set it from the
	 * "currentActivity" extra.
	 */
	private int billKind;
	/**
	 * Comes from the loaded bill. setRightTitle shows the state 2 to 4 buttons only when it is
	 * true.
	 */
	private boolean isOwner;
	// 补缴费用状态
	private int fillupState = -3;
	private int isDistribute = -1;
	/**
	 * isFree() is true only for 1. A value of 2 counts as a zero fee only when the first schedule
	 * state is 1. Either case drops a circle from the progress view.
	 */
	private int isFree = 0;//1免费 2零元费用
	/**
	 * Id of the worker picked in showWorkers. It must be set before distributePeople reads it.
	 */
	private String peopleId = "";
	/**
	 * Sent to queryDistributePeople to list the workers who can take this bill.
	 */
	private String serviceTypeId = "";

	// 补缴费用列表
	List<Fillup> fillupList = null;

	// result
	List<FileInfo> fileInfos = new ArrayList<FileInfo>();
	List<ComplaintReply> replyList = new ArrayList<ComplaintReply>();

	/**
	 * 提交reply到本地，或服务器的
	 */
	List<FileInfo> mPictureList = null, mVoiceList = null;
	List<TextView> listTv = new ArrayList<TextView>();
	AddRepairVoiceAdapter mVoiceAdapter = null;
	AddRepairPictureAdapter mPictureAdapter = null;

	CustomProgressDialog progressDialog;
	Dialog mDialog = null;
	/**
	 * Number of images and voices the current reply waits for. Each upload listener compares its
	 * finished count against these.
	 */
	private int mUploadPics;
	private int mUploadVoices;

	/**
	 * mTempFile is the camera output file. Its path survives activity recreation through
	 * onSaveInstanceState and mTempFilePath.
	 */
	File mTempFile = null, mTempImageFolder = null, mTempVoiceFolder = null;
	private static final String TEMP_IMAGE_DIR = "temp_image";
	public static final String TEMP_VOICE_DIR = "temp_voice";
	PepairDetailFileAdapter mDetailImageAdapter = null, mDetailVoiceAdapter = null;
	// 快照分类储存
	List<FileInfo> imgFileInfos = new ArrayList<FileInfo>();
	List<FileInfo> voiceFileInfos = new ArrayList<FileInfo>();
	/**
	 * Separate uploaders, each with its own listener set in initView, so image and voice callbacks
	 * never mix.
	 */
	private UploadUtil imagesUploadUtil = new UploadUtil();
	private UploadUtil voicesUploadUtil = new UploadUtil();
	/**
	 * Cleared when a viewer, player or picker is opened, so coming back does not reload the bill.
	 * It stays false until a state or fee update or a successful reply sets it again, and while it is
	 * false onResume does nothing extra.
	 */
	private boolean isNeedToRefresh = true;
	/**
	 * 上传文件的本地路径与返回的url
	 */
	List<String> imgAbsolutePaths = new ArrayList<String>();
	/**
	 * Each finished upload adds a one-entry map from local path to returned URL. Uploads can
	 * finish in any order, so the listener rebuilds the URL list by walking the Paths list, which
	 * keeps the user's order.
	 */
	List<HashMap<String, String>> imgMaps = new ArrayList<HashMap<String, String>>();
	List<String> imgUrls = new ArrayList<String>();

	List<String> voiceAbsolutePaths = new ArrayList<String>();
	List<HashMap<String, String>> voiceMaps = new ArrayList<HashMap<String, String>>();
	List<String> voiceUrls = new ArrayList<String>();

	/**
	 * State history from the server. The current state is the last entry that is 6 or less, and 6
	 * (repairs) or 4 (complaints) marks a closed bill.
	 */
	int [] scheduleState = null;
	
	public boolean isNeedToRefresh() {
		return isNeedToRefresh;
	}

	public void setNeedToRefresh(boolean isNeedToRefresh) {
		this.isNeedToRefresh = isNeedToRefresh;
	}

	public static final String KEY_AUDIO_PATH = "key_path";
	public static final String KEY_AUDIO_LEN = "key_len";
	/**
	 * Count finished uploads. handler resets both to 0 after every message, so a new reply starts
	 * counting from zero.
	 */
	private int voiceIndex, picIndex;
	private static final String TAG = "RepairDetailActivity";

	/**
	 * The extras are read before super.onCreate, which lays out the views and runs initView, so
	 * id, billKind and serviceTypeId are ready when onResume loads the bill.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "------ onCreate ------");
		if (savedInstanceState != null) {
			// Restores the camera path, so a photo can still be found when the activity was
			// recreated while the camera ran and mTempFile is null.
			mTempFilePath = savedInstanceState.getString("savedInstanceState_key_temp_file", "");
		}
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// A missing extra gives 0, which isRepairBill treats as a complaint.
		billKind = intent.getIntExtra("currentActivity", 0);
		serviceTypeId = intent.getStringExtra("serviceTypeId");
		super.onCreate(savedInstanceState);
	}
	/**
	 * Reuses this instance for a new bill: it reads the extras again, rebuilds the views and
	 * reloads through onResume.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		id = intent.getStringExtra("id");
		billKind = intent.getIntExtra("currentActivity", 0);
		serviceTypeId = intent.getStringExtra("serviceTypeId");
		// Rebuilding the views also resets the attachment lists to a single placeholder, so a
		// half-written reply for the previous bill is dropped.
		initView();
		isNeedToRefresh = true;
		// Calls onResume directly, and through it super.onResume, to load the new bill at once.
		onResume();
	}
	@AfterViews
	public void initView() {
		Log.i(TAG, "------ AfterViews ------");

		// These buttons are not @ViewById fields, so they are looked up here, and their clicks go
		// to this activity's onClick.
		payBtn = (Button) findViewById(R.id.btn_one);
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		payBtn.setOnClickListener(this);
		//处理
		dealBtn = (Button) findViewById(R.id.btn_two);
		dealBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		dealBtn.setOnClickListener(this);
		//处理
		btn_two = (Button) findViewById(R.id.btn_three);
		btn_two.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		btn_two.setOnClickListener(this);
		//提交
		sendBtn = (Button) findViewById(R.id.btn_send);

		initPicView();
		initVoiView();
		// Must run before any reply is sent, because the upload chain moves forward only inside
		// these listeners.
		imagesUploadUtil.setOnUploadProcessListener(new ImagesUploadListener());
		voicesUploadUtil.setOnUploadProcessListener(new VoiceUploadListener());

		// Both folders are created here and emptied in onDestroy.
		generateTmpImageFolder();
		generateTmpVoiceFolder();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "------ onResume ------");
		super.onResume();

		if(isNeedToRefresh){
			// The progress dialog stays up until showResult calls hidProgress.
			showProgress("数据加载中,请稍候......");

			if (isRepairBill()) {
				setCustomTitle("上门服务");
				queryRepiarBillsInfo(id);
			} else {
				setCustomTitle("物业投诉");
				//显示投诉
				ll_repair_show.setVisibility(View.GONE);
				ll_complaint_show.setVisibility(View.VISIBLE);
				//隐藏内容与文本
				ll_instruction.setVisibility(View.GONE);
				ll_date.setVisibility(View.GONE);
				//内容显示
				tv_content_complaint.setVisibility(View.VISIBLE);
				queryComplaintBillsInfo(id);
			}
		}
	}

	//临时文件的路径 (保存退出时传递的临时文件路径)
	private String mTempFilePath;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//传递file
		if (mTempFile != null && mTempFile.exists()) {
			outState.putString("savedInstanceState_key_temp_file", mTempFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (mTempFile != null && mTempFile.exists()) {
			savedInstanceState.putString("savedInstanceState_key_temp_file", mTempFile.getAbsolutePath());
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * 填写信息界面
	 */
	private static final int FILLUPINFO_CODE = 6;

	/**
	 * 根据进度状态刷新进度条与底部按钮
	 */
	private void showCurrentStatePage() {
		if (currentState != null) {
			//进入何种状态
			int state = Integer.parseInt(currentState);
			if (scheduleState != null) {//
				// Free and zero-fee repairs use five circles, so when a six-circle view is shown,
				// one circle is hidden before the steps are set.
				if (isFree()) { //免费
					/**
					 *  若圆形的总个数变成了6个，说明需要变成5个，这里判断是否是6个，是的话就将其变成5个
					 */
					if(view_schedule.getCircleCount() == 6){
						view_schedule.hide(0);
					}

				}else {
					if (isZeroYuanFee()) {//0元费用
						/**
						 *  若圆形的总个数变成了6个，说明需要变成5个，这里判断是否是6个，是的话就将其变成5个
						 */
						if(view_schedule.getCircleCount() == 6){
							view_schedule.hide(0);
						}
					}
				}
				// 几个进度条状态
				for (int schedule: scheduleState) {
					if (isRepairBill()) {
						if (isFree() || isZeroYuanFee()) {
							if (schedule < Integer.parseInt("6")) {
								// One step lower than the paid path, which passes schedule
								// unchanged, so the step lines up with the view that has one
								// circle fewer. For example, state 3 sets step 2.
								view_schedule.setCurrentStep(schedule - 1);

							}else if (schedule == Integer.parseInt("6")) {
								// 取到关闭状态为止的状态个数
								int length = 0;
								// length becomes the position of the first 6 plus one. For
								// example, history {1,2,6,7} gives length 3, and the copy is
								// {1,2,6}.
								for (int i = 0; i < scheduleState.length; i++) {

									length++;
									if (scheduleState[i] == schedule) {
										break;
									}
								}
								int[] realScheduleStates = new int[length];
								System.arraycopy(scheduleState, 0, realScheduleStates, 0, length);
								if (length >= 2) {
									int num;
									// 前一个状态为5时取再前一个状态
									if (realScheduleStates[length-2] == Integer.parseInt("5")) {
										// This needs at least three entries before the close. For
										// example, {1,2,5,6} gives num 2.
										num = realScheduleStates[length-3];
									}else {
										num = realScheduleStates[length-2];
									}
									if (num == Integer.parseInt("1")) {
										// For example, a free bill with history {1,6} has length 2
										// and num 1: the circle count is 2, because 3 is more than
										// 2, the step is 2, and the close mark sits at circle 1 of
										// 5.
										view_schedule.setCircleCount(num + 2 > length ? length : num + 1);
										view_schedule.setCurrentStep(num + 2 <= length ? (num + 1) : length);
										view_schedule.setCloseStep(num, "订单关闭", 5);
									}else if (num == Integer.parseInt("4")) {
										// A bill closed right after state 4 fills all five circles
										// and marks the close at 4.
										view_schedule.setCircleCount( 5);
										view_schedule.setCurrentStep(5);
										view_schedule.setCloseStep(4, "订单关闭", 5);
									}else {
										// For example, a free bill with history {1,2,3,6} has num
										// 3: the count is 4, because 5 is more than 4, the step is
										// 4, and the close mark sits at 3.
										view_schedule.setCircleCount(num + 2 > length ? length : num + 1);
										view_schedule.setCurrentStep(num + 2 <= length ? (num + 1) : length);
										view_schedule.setCloseStep(num, "订单关闭", 5);
									}
								}
								bottomRl.setVisibility(View.GONE);
							}
						}else {
							if (schedule < Integer.parseInt("6")) {
								view_schedule.setCurrentStep(schedule);

							}else if (schedule == Integer.parseInt("6")) {
								// 取到关闭状态为止的状态个数
								int length = 0;
								for (int i = 0; i < scheduleState.length; i++) {

									length ++;
									if (scheduleState[i] == schedule) {
										break;
									}
								}
								int[] realScheduleStates = new int[length];
								System.arraycopy(scheduleState, 0, realScheduleStates, 0, length);
								if (length >= 2) {
									int status = 0;
									// 前一个状态为5时取再前一个状态
									if (realScheduleStates[length-2] == Integer.parseInt("5")) {

										status = realScheduleStates[length-3];


									}else {

										status = realScheduleStates[length-2];


									}
									if (status == Integer.parseInt("1")) {
										if (length < 3) {
											// A paid repair closed from state 1 with a two-entry
											// history such as {1,6} is forced to three circles
											// with the close mark at 1.
											view_schedule.setCircleCount(3);
											view_schedule.setCurrentStep(3);
											view_schedule.setCloseStep(1, "订单关闭", 3);
										} else {
											// For example, {1,2,1,6} has length 4 and status 1:
											// the count is 3 and the step is 3.
											view_schedule.setCircleCount(status + 2 >= length ? length : status + 2);
											view_schedule.setCurrentStep(status + 2 < length ? (status + 2) : length);
											view_schedule.setCloseStep(status, "订单关闭", 3);
										}

									} else if (status == Integer.parseInt("4")) {
										// Closed after state 4, a paid repair shows all six
										// circles as reached.
										view_schedule.setCircleCount(6);
										view_schedule.setCurrentStep(6);
										view_schedule.setCloseStep(4, "订单关闭", 3);
									}else {
										// For example, {1,2,6} has length 3 and status 2: the
										// count is 3, because 4 is more than 3, and the step is 3,
										// with the close mark at 2.
										view_schedule.setCircleCount( status + 2 > length ? length : status + 2);
										view_schedule.setCurrentStep( status + 2 <= length ? (status + 2) : length);
										view_schedule.setCloseStep(status, "订单关闭", 3);
									}


								}
								bottomRl.setVisibility(View.GONE);
							}
						}
					}else {
						/**
						 * 物业投诉
						 */
						if (schedule < 4) {
							view_schedule.setCurrentStep(schedule);
						}else if (schedule == 4) {
							/**
							 *  关闭的步骤得实时调整
							 */
							if (scheduleState.length >= 2) {
								// For example, the complaint history {0,1,4} gives num 1, so the
								// view gets 3 circles, step 3, and the close mark at 1, capped at
								// 4.
								int num = scheduleState[scheduleState.length-2];
								view_schedule.setCircleCount((num + 2) >= 4 ? 4 : (num + 2));
								view_schedule.setCurrentStep((num + 2) >= 4 ? 4 : (num + 2));
								view_schedule.setCloseStep(num, "订单关闭", 4);
							}
						}
					}

				}
				/**
				 * 现在进入什么状态
				 */
				int currentstate = scheduleState[scheduleState.length-1];
				// Scans back from the end for the first code of 6 or less. For example, {1,2,3,7}
				// yields 3. If none qualifies, the first entry remains.
				for (int i = scheduleState.length-1; i >= 0 ; i--) {
					currentstate = scheduleState[i];
					if (currentstate <= Integer.parseInt("6")) {
						break;
					}
				}
				Log.e(TAG, "currentstate = " + currentstate);
				
				if (isRepairBill()) {
					//到达评价阶段的时候让评价显示出来
					if (currentstate == Integer.parseInt("5")) {
						bottomRl.setVisibility(View.GONE);
						ll_evalue.setVisibility(View.VISIBLE);

					}else {
						ll_evalue.setVisibility(View.GONE);
						setRightTitle(currentstate);
					}
					ll_bottom.setVisibility(View.GONE);
					ll_reply.setVisibility(View.GONE);
				}else {
					//到达评价阶段的时候让评价显示出来
					if (currentstate == 3) {
						bottomRl.setVisibility(View.GONE);
						ll_bottom.setVisibility(View.GONE);
						ll_evalue.setVisibility(View.VISIBLE);

					}else if (currentstate == 4) {
						ll_bottom.setVisibility(View.GONE);
						ll_evalue.setVisibility(View.GONE);
						bottomRl.setVisibility(View.GONE);
					}else {
						ll_bottom.setVisibility(View.VISIBLE);
						ll_evalue.setVisibility(View.GONE);
						setRightTitle(currentstate);
					}
				}
			}else {
				// With no history, only the current state moves the progress view, and no buttons
				// are relabelled.
				view_schedule.setCurrentStep(state);
			}
		}

	}
	public boolean isFree() {

		return isFree ==1 ? true : false;
	}
	
	/**
	 * 0元费用
	 */
	public boolean isZeroYuanFee() {

		/**
		 * 存在条件是isfree == 2 并且scheduleState[0]==1
		 */
		return isFree ==2 && scheduleState[0]==Integer.parseInt("1") ? true : false;
	}

	/**
	 * Labels and shows the bottom buttons for the given state. The labels matter beyond display,
	 * because onClick compares them to choose the action. For repairs, the fee button is handled
	 * first and state 4 may relabel it again. For complaints, the state is raised by one, so a
	 * complaint at 1 gets the repair-style "开始处理" button.
	 */
	private void setRightTitle(int state) {
		if (isRepairBill()) {
			/*-------处理补交费用与取消补交费用按钮-------*/
			if (isFree()) {
				payBtn.setVisibility(View.GONE);
			}else {
				// -2 offers a new fee, 0 offers to cancel an unpaid fee, and 1 hides the button.
				// Any other value keeps the previous label and visibility.
				if (fillupState == -2) {
					payBtn.setText("补交费用");
					payBtn.setVisibility(View.VISIBLE);
				}else if (fillupState == 1){
					//用户支付成功  无操作
					payBtn.setVisibility(View.GONE);
				}else if (fillupState == 0) {
					//客服设置费用  用户未支付
					payBtn.setText("取消补交费用");
					payBtn.setVisibility(View.VISIBLE);
				}
			}

		/*-------处理处理完成按钮-------*/
			if (state == Integer.parseInt("1")) {
				// State 1 offers both "分配", which asks for a worker, and "处理", which onClick sends
				// as code 3 for repairs or 2 for complaints.
				dealBtn.setVisibility(View.VISIBLE);
				dealBtn.setText("分配");
				btn_two.setVisibility(View.VISIBLE);
				btn_two.setText("处理");

			}else if (state == Integer.parseInt("2")) {
				if (isOwner) {
					dealBtn.setText("开始处理");
					dealBtn.setVisibility(View.VISIBLE);
					btn_two.setVisibility(View.GONE);
				}else {
					bottomRl.setVisibility(View.GONE);
				}
			}else if (state == Integer.parseInt("3")) {
				if (isOwner) {
					dealBtn.setText("处理完成");
					dealBtn.setVisibility(View.VISIBLE);
					btn_two.setVisibility(View.GONE);
				}else {
					bottomRl.setVisibility(View.GONE);
				}
			}else if (state == Integer.parseInt("4")) {
				if (isOwner) {
					if (!isFree()) {
						// At state 4, -1 also offers a new fee here, which the top block does not
						// handle.
						if (fillupState == -1) {
							payBtn.setText("补交费用");
						}else if (fillupState == 1) {
							//用户已支付费用
							bottomRl.setVisibility(View.GONE);
						}else if (fillupState == 0){
							//客服已设置费用，用户未支付
							payBtn.setText("取消补交费用");
						}
						payBtn.setVisibility(View.VISIBLE);
					}else {
						
						payBtn.setVisibility(View.GONE);
					}
					dealBtn.setVisibility(View.GONE);
					btn_two.setVisibility(View.GONE);
				}else {
					bottomRl.setVisibility(View.GONE);
				}
			}
		}else {
			if (state >= 0) {
				// For example, complaint state 0 becomes 1 and shows the "分配"/"处理" pair, and
				// complaint state 2 becomes 3 and shows "处理完成". A negative state is left as it is
				// and matches no branch.
				state++;
			}
			if (state == Integer.parseInt("1")) {
				dealBtn.setText("分配");
				dealBtn.setVisibility(View.VISIBLE);
				btn_two.setVisibility(View.VISIBLE);
				btn_two.setText("处理");
			}else if (state == Integer.parseInt("2")) {
				if (isOwner) {
					dealBtn.setText("开始处理");
					dealBtn.setVisibility(View.VISIBLE);
					btn_two.setVisibility(View.GONE);
				}else {
					bottomRl.setVisibility(View.GONE);
				}
			}else if (state == Integer.parseInt("3")) {
				if (isOwner) {
					dealBtn.setText("处理完成");
					dealBtn.setVisibility(View.VISIBLE);
					btn_two.setVisibility(View.GONE);
				}else {
					bottomRl.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Only bill kind 3 from the "currentActivity" extra means a repair bill. Any other value,
	 * including a missing extra (0), is treated as a complaint.
	 */
	public boolean isRepairBill(){
		return 3==billKind;
	}

	/**
	 * 访问上门服务数据
	 *
	 * @param id
	 */
	private void queryRepiarBillsInfo(String id) {

		// The fee, owner and free flags are stored before showResult, because showCurrentStatePage
		// and setRightTitle read them. showResult is @UiThread, so it runs on the main thread even
		// though this continuation may not.
		mUUMS.queryWorkerRepiarBillsInfo(id).onSuccess(new Continuation<RepairDetails, Void>() {
			@Override
			public Void then(Task<RepairDetails> task) throws Exception {
				RepairDetails result = task.getResult();
				if (result.ok()) {
					RepairBillsInfo info = result.getDetail();
					if (info != null) {
						fillupList = info.getFillupList();
						fillupState = info.getFillupState();
						isFree = info.getIsFree();
						isOwner = info.isOwner();
						isDistribute = info.getIsDistribute();
						showResult(info);
					}
				} else {
					showMsg(result.getReason());
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	private void queryComplaintBillsInfo(String id) {

		mUUMS.queryWorkerComplaintBillsInfo(id).onSuccess(new Continuation<ComplaintDetails, Void>() {
			@Override
			public Void then(Task<ComplaintDetails> task) throws Exception {
				ComplaintDetails result = task.getResult();
				if (result.ok()) {
					ComplaintBillsInfo info = result.getDetail();
					if (info != null) {
						// Only the owner flag is stored for complaints, because the fee fields do
						// not apply to them.
						isOwner = info.isOwner();
						//物业投诉无补缴费用，设置一个默认值
						if (fillupList == null) {
							fillupState = -1;
						}
						
						showResult(info);
					}
				} else {
					showMsg(result.getReason());
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	/**
	 * Any ok reply, whatever its code, shows the matching message and posts UPDATE_STATE, so the
	 * bill reloads and the buttons follow the server state. A failed task is routed to the handler
	 * with STATE_FAILED.
	 */
	private void setRepairBillsCurrentState(String id, int currentState) {
		mUUMS.setWorkerRepairBillsCurrentState(id, currentState).onSuccess(new Continuation<ResponseJson, Void>() {
			@Override
			public Void then(Task<ResponseJson> task) throws Exception {
				ResponseJson rsp = task.getResult();
				if (rsp.ok()) {
					if(rsp.getCodeInt() == 0) {
						showMsg("操作成功！");
					}else if (rsp.getCodeInt() == 1) {
						showMsg("用户已申请退款，无需处理！");
					}else if (rsp.getCodeInt() == 2) {
						showMsg("用户申请退款并且退款成功，不能处理！");
					}else if (rsp.getCodeInt() == 3) {
						showMsg("订单已关闭，不能进行处理！");
					}
					
					handler.sendEmptyMessage(UPDATE_STATE);
				} else {
					showMsg(rsp.getReason());
				}
				// hidIrrevocableProgress is @UiThread, so it can be called from this continuation.
				// The handler dismisses the dialog again on UPDATE_STATE.
				hidIrrevocableProgress();
				return null;
			}
		}).continueWithTask(UUMS.failedMessage(handler, STATE_FAILED)).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	private static final int UPDATE_STATE = 17;
	/** A state change that failed: the handler only closes the blocking dialog. */
	private static final int STATE_FAILED = 18;

	/**
	 * Same flow as the repair version, except that only codes 0 and 1 have messages. The dialog is
	 * dismissed here only when the reply is not ok, and otherwise the handler dismisses it.
	 */
	private void setComplaintBillsCurrentState(String id, int currentState) {
		mUUMS.setWorkerComplaintBillsCurrentState(id, currentState).onSuccess(new Continuation<ResponseJson, Void>() {
			@Override
			public Void then(Task<ResponseJson> task) throws Exception {
				ResponseJson rsp = task.getResult();
				if (rsp.ok()) {
					if(rsp.getCodeInt() == 0) {
						showMsg("操作成功！");
					}else if (rsp.getCodeInt() == 1) {
						showMsg("订单已关闭，不能进行处理！");
					}
					handler.sendEmptyMessage(UPDATE_STATE);
				} else {
					showMsg(rsp.getReason());
					hidIrrevocableProgress();
				}
				return null;
			}
		}).continueWithTask(UUMS.failedMessage(handler, STATE_FAILED)).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	@UiThread
	protected void showResult(ComplaintBillsInfo result) {
		// currentState and scheduleState must be set before showCurrentStatePage runs, because it
		// reads only these fields.
		currentState = result.getCurrentState() + "";
		scheduleState = result.getScheduleState();
		showCurrentStatePage();

		setTxt(txt_owner2, result.getHouseholdName());
		setTxt(txt_phone2, result.getHouseholdPhone());
		setTxt(txt_address2, result.getHouseholdAddress());
		setTxt(txt_billNo, result.getBillsNo());
		setTxt(txt_time, result.getRecordTime());

		setTxt(tv_info_date, result.getRecordTime());
		setTxt(tv_info_num, result.getBillsNo());
		setTxt(tv_order_title, "投诉单信息");
		setTxt(tv_content_title, "投诉内容");

		// Needs a non-empty scheduleState, because the last entry is read.
		setTxt(tv_info_state, parseScheduleState(""+scheduleState[scheduleState.length - 1]));

		List<Info.ScheduleInfo> scheduleList = result.getScheduleList();
		showSchedule(scheduleList);

		//投诉内容
		Complaint complaint = result.getComplaint();
		// Overwrites the record time written just above with the complaint time.
		setTxt(tv_info_date, complaint.getComplaintTime());

		List<PVfile> pics = complaint.getPics();
		List<PVfile> voices = complaint.getVoices();
		List<String> contents = complaint.getContents();

		// The "no pictures" and "no voices" labels are only hidden here, never shown, so a label
		// hidden by an earlier load stays hidden.
		if (pics.size()>0) {
			txt_nopics.setVisibility(View.GONE);
		}
		if (voices.size()>0) {
			txt_novoices.setVisibility(View.GONE);
		}

		showComplaintContents(pics, 1);
		showComplaintContents(voices, 2);

		// Expects at least one content entry. Only the first one is shown.
		tv_content_complaint.setText(""+contents.get(0));
		//写入回复信息
		List<ReplyInfo> replyInfoList = result.getReplyList();
		if (replyInfoList.size() == 0) {
			ll_reply.setVisibility(View.GONE);
		}else {
			ReplyInfoAdapter replyInfAdapter = new ReplyInfoAdapter(this, replyInfoList);
			ll_replyList.setAdapter(replyInfAdapter);
			ll_reply.setVisibility(View.VISIBLE);
		}
		if (currentState != null) {
			if (currentState.equals("3")) {
				int satisfaction = result.getSatisfaction();
				setRating(satisfaction);
				setTxt(txt_evaluateRemark, (result.getEvaluateRemark() == null) ? "" : "" + result.getEvaluateRemark());
			}
			//不是拥有者无操作权限
			if (!result.isOwner()) {
				ll_bottom.setVisibility(View.GONE);
				ll_reply.setVisibility(View.GONE);
			}
			hidProgress();
		}
	}
	private void showSchedule(List<Info.ScheduleInfo> scheduleList) {
		SimpleListAdapter adapter = new SimpleListAdapter(this, scheduleList);
		ll_scheduleList.setAdapter(adapter);
		
	}
	@UiThread
	protected void showResult(RepairBillsInfo result) {
		// As in the complaint version, the state fields are set before the progress view is drawn.
		currentState = result.getCurrentState() + "";
	
		//显示不同的状态在进度条
		scheduleState = result.getScheduleState();
		showCurrentStatePage();
		setTxt(txt_owner, result.getHouseholdName());
		setTxt(txt_phone, result.getHouseholdPhone());
		setTxt(txt_address, result.getHouseholdAddress());
		setTxt(txt_billNo, result.getBillsNo());
		setTxt(txt_time, result.getRecordTime());

		setTxt(tv_content_instruction, result.getServiceRemark());
		setTxt(tv_content_date, result.getPromissoryTime());
		setTxt(tv_info_date, result.getRecordTime());
		setTxt(tv_info_num, result.getBillsNo());
		setTxt(txt_property, result.getPropertyName());
		setTxt(txt_service_remark, result.getServiceName() + " :");
		setTxt(txt_service_price, "￥" + result.getServicePrice());
		setTxt(txt_service_time, result.getPromissoryTime());

		// 补缴费用列表
		double price = 0;
		
		if (fillupList != null) {
			ll_fillup.setVisibility(View.VISIBLE);
			txt_fillup_price.setText("￥" + result.getFillupPrice());
			if (fillupList.size() > 0) {
				// Shows only the newest fee entry. Literal backslash-n pairs in its remark become
				// real line breaks, so "a\\nb" is shown on two lines. The details link only works
				// when at least one entry exists.
				Fillup fillup = fillupList.get(fillupList.size() - 1);
				String remark = fillup.getDetailRemark();
				Log.e(TAG, "remark = " + remark);
				Log.e(TAG, "remark.replace() = " + remark.replace("\\n", "\n"));
				txt_details.setText(remark.replace("\\n", "\n"));
				txt_check_details.setOnClickListener(this);
			}
		} else {
			ll_fillup.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(result.getAllPrice())) {
			setTxt(txt_totalPrice, "￥" + (result.getServicePrice() + price));
		} else {
			setTxt(txt_totalPrice, "￥" + result.getAllPrice());
		}

		List<Info.ScheduleInfo> scheduleList = result.getScheduleList();
		showSchedule(scheduleList);

		List<FileInfo> files = result.getFileList();

		showFileInfo(files, gv_picture_show, gv_voice_show);

		/**
		 * 评价过程代码
		 */
		if(currentState.equals("5")){
			int satisfaction = result.getSatisfaction();
			setRating(satisfaction);
			setTxt(txt_evaluateRemark, (result.getEvaluateRemark() == null) ? "" : "" + result.getEvaluateRemark());
		}
		int refoundState = result.getRefoundState();
		Log.e(TAG, "result.getRefoundState() = " + refoundState);
		//处理--关闭订单
	
		if (refoundState == 0 || refoundState == -1) {
			// Refund states 0 and -1 hide all actions. State 1 leaves only a close button, whose
			// label repairStateCodeOf maps to 1.
			bottomRl.setVisibility(View.GONE);
		}else if (refoundState == 1) {
			btn_two.setVisibility(View.GONE);
			dealBtn.setText("订单关闭");
			dealBtn.setVisibility(View.VISIBLE);
		}

		//不是拥有者无操作权限
		if (!result.isOwner()) {
			ll_bottom.setVisibility(View.GONE);
			ll_reply.setVisibility(View.GONE);
		}

		hidProgress();
	
	}
	/**
	 * Type 1 fills the picture grid and opens the image viewer, and type 2 fills the voice grid
	 * and opens the audio player. Both listeners clear isNeedToRefresh, so returning keeps the
	 * current view. Type 3 writes the first entry as text.
	 */
	private void showComplaintContents(final List<PVfile> contents, int type) {
		switch (type) {
		case 1:
			PepairDetailFileAdapter picsAdapter = new PepairDetailFileAdapter(this, contents, R.layout.item_add_repair_voice, 1);
			gv_picture_show.setAdapter(picsAdapter);


			gv_picture_show.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					intent.putExtra("url", contents.get(position).getFileUrl());
					mContext.startActivity(intent);
					isNeedToRefresh = false;
				}
			});
			break;
		case 2:
			PepairDetailFileAdapter voicesAdapter = new PepairDetailFileAdapter(this, contents, R.layout.item_add_repair_voice, 2);
			gv_voice_show.setAdapter(voicesAdapter);
			gv_voice_show.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(RepairDetailActivity.this, PlayAudioAcitity.class);
					intent.putExtra(KEY_AUDIO_PATH, contents.get(position).getFileUrl());
					RepairDetailActivity.this.startActivity(intent);
					isNeedToRefresh = false;
				}
			});
			break;
		case 3:
			tv_content_complaint.setText("" + contents.get(0));
			break;
	}
	}
	/**
	 * Maps satisfaction to stars as 6 minus the value: 1 gives 5 stars and 5 gives 1 star. Values
	 * outside 1 to 5 leave the bar unchanged.
	 */
	private void setRating(int satisfaction) {
		switch (satisfaction) {
		case 1:
			rb_evalue.setRating(5f);
			break;
		case 2:
			rb_evalue.setRating(4f);
			break;
		case 3:
			rb_evalue.setRating(3);
			break;
		case 4:
			rb_evalue.setRating(2);
			break;
		case 5:
			rb_evalue.setRating(1);
			break;
		default:
			break;
		}

	}

	/**
	 * 按类型分开显示图片与语音
	 *
	 * @param files
	 */
	private void showFileInfo(final List<FileInfo> files, GridView gv_picture, GridView gv_voice) {
		imgFileInfos.clear();
		voiceFileInfos.clear();
		for (FileInfo fileInfo : files) {
			int type = fileInfo.getType();
			if (type == 1) {
				imgFileInfos.add(fileInfo);
			} else if (type == 2) {
				voiceFileInfos.add(fileInfo);
			}
		}
		if (imgFileInfos.size() > 0) {
			txt_nopics.setVisibility(View.GONE);
			mDetailImageAdapter = new PepairDetailFileAdapter(this, imgFileInfos, R.layout.item_add_repair_voice);
			gv_picture.setAdapter(mDetailImageAdapter);

			List<String> urls = new ArrayList<String>();
			for (FileInfo info : imgFileInfos) {
				String url = info.getFileUrl();
				if (url != null) {
					urls.add(url);
				}
			}

			gv_picture.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					intent.putExtra("url", imgFileInfos.get(position).getFileUrl());
					mContext.startActivity(intent);
					isNeedToRefresh = false;
				}
			});
		} else {
			txt_nopics.setVisibility(View.VISIBLE);
		}

		if (voiceFileInfos.size() > 0) {
			txt_novoices.setVisibility(View.GONE);
			mDetailVoiceAdapter = new PepairDetailFileAdapter(this, voiceFileInfos, R.layout.item_add_repair_voice);
			gv_voice.setAdapter(mDetailVoiceAdapter);
			gv_voice.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(RepairDetailActivity.this, PlayAudioAcitity.class);
					intent.putExtra(KEY_AUDIO_PATH, voiceFileInfos.get(position).getFileUrl());
					RepairDetailActivity.this.startActivity(intent);
					isNeedToRefresh = false;
				}
			});

		} else {
			txt_novoices.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the voice list with a single placeholder and lets the activity handle taps and long
	 * presses on it.
	 */
	private void initVoiView() {
		mVoiceList = new ArrayList<FileInfo>();
		addNullVoiceItem();
		mVoiceAdapter = new AddRepairVoiceAdapter(RepairDetailActivity.this, mVoiceList, R.layout.item_add_repair_voice);
		gv_voice.setAdapter(mVoiceAdapter);
		gv_voice.setOnItemClickListener(this);
		gv_voice.setOnItemLongClickListener(this);
	}

	/**
	 * Same as initVoiView for pictures. The empty URL is what marks the placeholder everywhere
	 * else.
	 */
	private void initPicView() {
		mPictureList = new ArrayList<FileInfo>();
		FileInfo unit = new FileInfo();
		unit.setFileUrl("");
		mPictureList.add(unit);
		mPictureAdapter = new AddRepairPictureAdapter(this, mPictureList, R.layout.item_add_repair_voice);
		gv_picture.setAdapter(mPictureAdapter);
		gv_picture.setOnItemClickListener(this);
		gv_picture.setOnItemLongClickListener(this);
	}

	@Click({R.id.btn_takephone, R.id.btn_send})
	public void dateClick(View v) {
		switch(v.getId()) {
		case R.id.btn_takephone:
			// Repairs and complaints keep the phone number in different text views. ACTION_CALL
			// dials at once and needs the CALL_PHONE permission.
			String phone = (isRepairBill() ? txt_phone : txt_phone2).getText() + "";
			if (!phone.equals("")) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
			break;
		case R.id.btn_send:
			// A size above 1 means at least one real file besides the placeholder. For example,
			// one picture makes the list size 2, which passes. The buttons stay disabled until the
			// reply chain or handler enables them again.
			if (mPictureList.size() > 1 || mVoiceList.size() > 1 || edtTxt_description.getText().length() > 0) {
				showProgress("正在提交，请稍候......");
				dealBtn.setEnabled(false);
				sendBtn.setEnabled(false);
				Log.e(TAG, "dealBtn.setEnabled(false)");
				UploadImage(mPictureList);
			} else {
				showMsg("回复内容不能为空！");
			}

			break;
		}
	}

	private void showSelectPic() {
		Log.v(TAG, "图片");
		new AlertDialog.Builder(mContext).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						showMsg("当前SD卡不可用！");
					} else {
						// The camera always writes to the same fixed file, so each new photo
						// replaces the last one until dealPicture copies it into the cache.
						String path = Environment.getExternalStorageDirectory() + "/smartstaff_temp_image/";
						File file = new File(path);
						if(!file.exists()){
							file.mkdirs();
						}
						mTempFile = new File(path + "upload_tem_file.jpg");
						Log.v(TAG, "mTempFile文件路径：" + mTempFile.getAbsolutePath());
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTempFile));
						startActivityForResult(intent, CAMERA_CODE);
					}
				} else if (which == 1) {
					Intent intent = new Intent(RepairDetailActivity.this, ImageBrowerActivity.class);
					// Limits how many images the browser may return. For example, a list of 3 (two
					// pictures and the placeholder) allows 3 more.
					intent.putExtra("ImageBrower_intent_key_num", 6 - mPictureList.size());
					startActivityForResult(intent, ImageBrowerActivity.REQUEST_CODE);
				}
			}
		}).show();
	}

	private static final int CAMERA_CODE = 101;
	private static final int GALLERY_CODE = 102;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only successful results are handled. Cancelled pickers and recorders change nothing.
		if (resultCode == this.RESULT_OK) {
			switch (requestCode) {
			case FILLUPINFO_CODE:
				isNeedToRefresh = true;
				onResume();
				break;
			case ImageBrowerActivity.REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					int i = 0;
					// Each chosen path goes to RepairAndComplaintPublic.dealPicture with a 1-based
					// index.
					for (String path : intent.getStringArrayListExtra("ImageBrower_intent_key_result")) {
						i ++ ;
						Log.v(TAG, "位置"+i+"路径="+path);
						File file = new File(path);
						RepairAndComplaintPublic.dealPicture(mContext, mPictureList, TEMP_IMAGE_DIR, file, i);
					}
				}
				break;
			case CAMERA_CODE:
				Log.v(TAG, "获取相机图片成功！！");
				if (mTempFile != null && mTempFile.exists()) {
					dealPicture(mTempFile);
				} else if(!"".equals(mTempFilePath)) {
					dealPicture(new File(mTempFilePath));
				}
				break;

			case GALLERY_CODE:
				mTempFile = getPicFromGallery(intent);
				Log.v(TAG, "获取图库图片成功！！");
				dealPicture(mTempFile);
				break;

			case 1050:
				String path = intent.getStringExtra(KEY_AUDIO_PATH);
				Log.v(TAG, "音频地址：" + path);
				if (path == null) {
					TipsToast.showLong(mContext, "录音文件路径为空", R.drawable.tips_error);
					break;
				}
				File file = new File(path);
				// An empty or missing file is reported as a save error. A duration under 2 deletes
				// the recording instead of attaching it.
				if (file.exists() && file.length() > 0) {
					int duration = intent.getIntExtra(KEY_AUDIO_LEN, 0);
					if (duration < 2) {
						TipsToast.showLong(mContext, "录音时间太短", R.drawable.tips_error);
						file.delete();
						break;
					}
					// Replaces the trailing placeholder with the recording, then adds a new
					// placeholder if the list has room, so the placeholder stays last.
					mVoiceList.remove(mVoiceList.size() - 1);
					FileInfo unit = new FileInfo();
					unit.setFileUrl(path);
					unit.setLengthOfTime(duration);
					mVoiceList.add(unit);
					addNullVoiceItem();
					mVoiceAdapter.notifyDataSetChanged();
				} else {
					TipsToast.showLong(mContext, "录音文件保存错误", R.drawable.tips_error);
				}
				break;
			default:
				break;
			}
			// Refreshes the picture grid after any handled result, whatever the request code.
			mPictureAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Decodes the file, scales it with ImageUtil.toSuitableImage using 800, and stores it in
	 * FileCache under a time-stamped name. The stored file, not the source, becomes the
	 * attachment. For example, [p1, placeholder] becomes [p1, p2, placeholder], and with four
	 * pictures the fifth fills the last slot with no placeholder left.
	 */
	private void dealPicture(File srcfile) {
		if (srcfile != null && srcfile.exists()) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日-hh时mm分ss秒");
			Bitmap bmp = BitmapFactory.decodeFile(srcfile.getAbsolutePath());
			Bitmap smallBmp = ImageUtil.toSuitableImage(mContext, bmp, 800);
			File file = FileCache.getInstance().putImage(format.format(new Date()) + ".jpg", smallBmp);
			mPictureList.remove(mPictureList.size() - 1);
			FileInfo unit = new FileInfo();
			unit.setFileUrl(file.getAbsolutePath());
			mPictureList.add(unit);
			addNullPicItem();
			mPictureAdapter.notifyDataSetChanged();
			// Both bitmaps are released after the scaled copy has been written.
			smallBmp.recycle();
			bmp.recycle();
		} else {
			Log.v(TAG, "获取图片失败");
		}
	}

	/**
	 * Adds a placeholder only below five entries, which caps a reply at five pictures.
	 */
	private void addNullPicItem() {
		if (mPictureList.size() < 5) {
			FileInfo unit = new FileInfo();
			unit.setFileUrl("");
			mPictureList.add(unit);
		}
	}

	private void addNullVoiceItem() {
		if (mVoiceList.size() < 5) {
			FileInfo unit = new FileInfo();
			unit.setFileUrl("");
			unit.setLengthOfTime(0);
			mVoiceList.add(unit);
		}
	}

	/**
	 * Resolves the gallery URI to a file path through the MediaStore DATA column. Returns null
	 * when there is no URI or no cursor.
	 */
	private File getPicFromGallery(Intent intent) {
		File file = null;
		Uri uri = intent.getData();
		ContentResolver resolver = getContentResolver();
		String[] proj = {MediaStore.Images.Media.DATA};
		if (uri != null) {
			Cursor cursor = resolver.query(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String selectFilename = cursor.getString(column_index);
				file = new File(selectFilename);
			}
		}
		return file;
	}

	/**
	 * Only real entries, with a non-empty URL, offer removal. On confirm the local file is
	 * deleted, the entry is removed, any placeholder is taken out and then added again at the end.
	 * For example, [p1, p2, ph] without p1 becomes [p2, ph], and a full list of five gets a
	 * placeholder back after one removal.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long rowId) {
		switch(parent.getId()) {
		case R.id.gv_picture:
			if (!"".equals(mPictureList.get(position).getFileUrl())) {
				mDialog = showConfirmDialog("提示", "是否要移除此图片？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the position captured at the long press, so the list must not
						// change while the dialog is open.
						File file = new File(mPictureList.get(position).getFileUrl());
						if (file.exists()) {
							file.delete();
						}
						mPictureList.remove(position);
						for (int i = 0; i < mPictureList.size(); i++) {
							if ("".equals(mPictureList.get(i).getFileUrl())) {
								mPictureList.remove(i);
								break;
							}
						}
						addNullPicItem();
						mPictureAdapter.notifyDataSetChanged();
						dismissCustomDialog(mDialog);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissCustomDialog(mDialog);
					}
				});
			}
			break;
		case R.id.gv_voice:
			if (!"".equals(mVoiceList.get(position).getFileUrl())) {
				mDialog = showConfirmDialog("提示", "是否要移除此音频？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(mVoiceList.get(position).getFileUrl());
						if (file.exists()) {
							file.delete();
						}
						mVoiceList.remove(position);

						for (int i = 0; i < mVoiceList.size(); i++) {
							if ("".equals(mVoiceList.get(i).getFileUrl())) {
								mVoiceList.remove(i);
								break;
							}
						}
						addNullVoiceItem();
						mVoiceAdapter.notifyDataSetChanged();
						dismissCustomDialog(mDialog);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissCustomDialog(mDialog);
					}
				});
			}
			break;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long rowId) {
		switch(parent.getId()) {
		case R.id.gv_picture:
			Log.v(TAG, "图片GridView");
			// The placeholder opens the picker or the recorder, and real entries open the viewer
			// or the player.
			if ("".equals(mPictureList.get(position).getFileUrl())) {
				showSelectPic();
			} else {
				List<String> urls = new ArrayList<String>();
				for (FileInfo info : mPictureList) {
					String url = info.getFileUrl();
					if (url != null) {
						urls.add(url);
					}
				}
				Log.v(TAG, "查看图片路径：" + mPictureList.get(position).getFileUrl());

				Intent intent = new Intent(mContext, ImageViewerActivity.class);
				intent.putExtra("path", mPictureList.get(position).getFileUrl());
				intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
				mContext.startActivity(intent);
			}
			break;
		case R.id.gv_voice:
			Log.v(TAG, "声音GridView");
			if ("".equals(mVoiceList.get(position).getFileUrl())) {
				GetAudioActivity.jump(this, null);
			} else {
				Intent intent = new Intent(this, PlayAudioAcitity.class);
				intent.putExtra(KEY_AUDIO_PATH, mVoiceList.get(position).getFileUrl());
				intent.putExtra("key_long", mVoiceList.get(position).getLengthOfTime());
				startActivity(intent);
			}
			break;
		}
		// Cleared for every tap in these grids, placeholder taps included, so returning from the
		// picker or the player does not reload the bill.
		isNeedToRefresh = false;
	}

	/**
	 * 销毁时清理临时目录
	 */
	@Override
	protected void onDestroy() {
		// The temporary folders are removed together with the activity.
		dismissCustomDialog(mDialog);
		FileCache.getInstance().deleteDirFile(mTempImageFolder);
		FileCache.getInstance().deleteDirFile(mTempVoiceFolder);
		
		super.onDestroy();
	}

	private static final int SAVE_SUCCEED_CODE = 5;
	private static final int UPLOAD_SUCCESS_CODE = 3;
	private static final int UPLOAD_FAILED_CODE = 4;
	private static final int RIGHT_TITLE_TXT = 17;

	/**
	 * Created on the main thread, so its messages run there. This is how upload listeners and
	 * request continuations get back to the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, STATE_FAILED included, first dismisses the blocking dialog.
			hidIrrevocableProgress();
			switch (msg.what) {
			case UPLOAD_SUCCESS_CODE:
				TipsToast.showLong(RepairDetailActivity.this, "提交成功", R.drawable.tips_success);
				fileInfos.clear();
				// Fresh lists with a single placeholder replace the sent attachments, the text is
				// cleared, and the bill reloads to show the new reply.
				if (mPictureList.size() > 0) {
					mPictureList.clear();
					initPicView();
				}
				if (mVoiceList.size() > 0) {
					mVoiceList.clear();
					initVoiView();
				}

				edtTxt_description.setText("");
				isNeedToRefresh = true;
				sendBtn.setEnabled(true);
				onResume();
				break;
			case UPDATE_STATE:
				isNeedToRefresh = true;
				onResume();
				break;
			case UPLOAD_FAILED_CODE:
				showMsg(msg.getData().getString("reason"));
				hidProgress();
				// Clears fileInfos, so a retry does not carry URLs from the failed attempt.
				fileInfos.clear();
				dealBtn.setEnabled(true);
				sendBtn.setEnabled(true);
				break;
			}
			//上传图片，上传声音的时候有用的，初始化
			voiceIndex = 0;
			picIndex = 0;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_one:
			if (isFastDoubleClick()) {
				Log.e(TAG, "isFastDoubleClick");
				return;
			}

			String btnTxt = ((Button)v).getText().toString();
			// The button's label picks the action. "补交费用" opens PayfeesDialog with
			// "time,address,user name,bill id" joined by commas, and its result reloads the bill
			// through FILLUPINFO_CODE.
			if (btnTxt.equals("补交费用")) {
				//跳转到填写界面
				Intent intent = new Intent(this, PayfeesDialog.class);
				String time = txt_service_time.getText().toString();
				String addr = txt_address.getText().toString();
				String service = Global.mUserName;
				intent.putExtra("info", time + "," + addr + "," + service + "," + id);
				startActivityForResult(intent, FILLUPINFO_CODE);
			}else if (btnTxt.equals("取消补交费用")) {
				showConfirmDialog("取消补交费用", "您确定要取消该订单的补交费用吗？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setFillupState();
						dialog.dismiss();
						// Reloads only if isNeedToRefresh is still true. When the server accepts
						// the cancel, setFillupState sets it and reloads again.
						onResume();
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
			}
			break;
		case R.id.btn_two:
			if (isFastDoubleClick()) {
				Log.e(TAG, "isFastDoubleClick");
				return;
			}

			// "分配" opens the worker choice; any other label is turned into a state code by
			// repairStateCodeOf or complaintStateCodeOf.
			if (((Button)v).getText().toString().equals("分配")) {
				getWorkers();
			} else {
				// The dialog cannot be cancelled. It closes through hidIrrevocableProgress from
				// the continuation or the handler.
				showIrrevocableProgress("请稍候......");
				if (isRepairBill()) {
					setRepairBillsCurrentState(id, repairStateCodeOf(((Button)v).getText()));
				} else {
					setComplaintBillsCurrentState(id, complaintStateCodeOf(((Button)v).getText()));
				}
			}
			break;
		case R.id.btn_three:
			if (isFastDoubleClick()) {
				Log.e(TAG, "isFastDoubleClick");
				return;
			}
			// This button always means "处理" and sends the same codes repairStateCodeOf and
			// complaintStateCodeOf give for it: 3 for repairs, 2 for complaints.
			showIrrevocableProgress("请稍候......");
			if (isRepairBill()) {
				setRepairBillsCurrentState(id, 3);
			} else {
				setComplaintBillsCurrentState(id, 2);
			}
			break;
		case R.id.txt_check_details:
			if (isFastDoubleClick()) {
				Log.e(TAG, "isFastDoubleClick");
				return;
			}

			Intent intent = new Intent(mContext, FillupDetailsActivity_.class);
			// The list goes out as a Serializable extra, so its runtime type has to implement
			// Serializable or this cast throws.
			intent.putExtra("fillupList", (Serializable) fillupList);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 分配人员
	 */
	private void distributePeople() {
		int billCategory;
		if (isRepairBill()) {
			billCategory = 1;
		} else {
			billCategory = 2;
		}
		mUUMS.distributePeople(peopleId, id, billCategory).onSuccess(new Continuation<ResponseJson, Void>() {
			@Override
			public Void then(Task<ResponseJson> task) throws Exception {
				ResponseJson result = task.getResult();
				if (result.ok()) {
					switch (result.getCodeInt()) {
					case 1:
						if(isRepairBill()) {
							
							showMsg("用户申请退款，暂不能分配！");
						}else {
							showMsg("订单已关闭！");
						}
						break;
					case 2:
						showMsg("订单已关闭！");
						break;
					case 0:
						Log.v(TAG, "成功");
						break;
					}
					updateState();
				} else {
					showMsg(result.getReason());
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}
	/**
	 * Runs on the UI thread because onResume touches views and is called from a network
	 * continuation.
	 */
	@UiThread
	protected void updateState() {
		isNeedToRefresh = true;
		onResume();
	}
	/**
	 * 获取维修工
	 */
	private void getWorkers() {
		// Lists the workers for serviceTypeId. A null list shows nothing and no error.
		mUUMS.queryDistributePeople(serviceTypeId).onSuccess(new Continuation<ListResponseJson<Worker>, Void>() {
			@Override
			public Void then(Task<ListResponseJson<Worker>> task) throws Exception {
				ListResponseJson<Worker> result = task.getResult();
				if (result.ok()) {
					List<Worker> workers = result.getList();
					if (workers != null) {
						showWorkers(workers);
					}
				} else {
					showMsg(result.getReason());
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	@UiThread
	protected void showWorkers(final List<Worker> workers) {
		DialogMaker.getInstance(mContext).showSelectedListDialog("选择工作人员", workers, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes the same list the dialog was built from, so the chosen worker's id
				// is stored before distributePeople reads it.
				Worker worker = workers.get(which);
				peopleId = worker.getId();
				distributePeople();
			}
		});

	}

	private void setFillupState() {
		// Code 0 reloads the bill on the UI thread, and code 1 means the user already paid, so
		// only a message is shown.
		mUUMS.setFillupState(id, 1, 0.0, "").onSuccess(new Continuation<ResponseJson, Void>() {
			@Override
			public Void then(Task<ResponseJson> task) throws Exception {
				ResponseJson result = task.getResult();
				if (result.ok()) {
					if (result.getCodeInt() == 0) {
						showMsg("取消成功！");
						RepairDetailActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isNeedToRefresh = true;
								onResume();
							}
						});
					}else if (result.getCodeInt() == 1) {
						showMsg("用户已支付补缴费用,不能取消！");
					}
				} else {
					showMsg(result.getReason());
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
	}

	//传入图片路径，上传后返回图片url

	public class ImagesUploadListener implements OnUploadProcessListener{

		@Override
		public void onUploadProcess(String fileKey, int uploadSize) {
		}

		@Override
		public synchronized void onUploadDone(String absolutePath, String fileKey, int responseCode, String message) {
			Log.d(TAG, "fileKey=" + fileKey + "\nresponseCode=" + responseCode + "\nmessage=" + message);

			Bundle bundle = new Bundle();
			if (responseCode == 1) {
				ImagesUploadResult result = GsonUtil.json2bean(message, ImagesUploadResult.class);
				if (result.getList() != null && result.getList().size() > 0) {
					String url = result.getList().get(0).getO_path();
					Log.v(TAG, "上传图片返回路径："+url);
					HashMap<String,String> map = new HashMap<String, String>();
					map.put(absolutePath, url);
					imgMaps.add(map);
					picIndex ++;

					if (picIndex == mUploadPics) {
						for (String path : imgAbsolutePaths) {
							for (HashMap<String,String> hashMap : imgMaps) {
								if (hashMap.containsKey(path)) {
									String orderUrl = hashMap.get(path);
									Log.i(TAG, "orderUrl = " + orderUrl);
									imgUrls.add(orderUrl);
								}
							}
						}
						for (String imgUrl : imgUrls) {
							FileInfo unit = new FileInfo();
							unit.setType(1);
							unit.setFileUrl(imgUrl);
							unit.setLengthOfTime(0);
							fileInfos.add(unit);
						}
						// The voice stage starts from this callback's thread, not the UI thread.
						UploadVoice(mVoiceList);
					}
				}else {

					Log.v(TAG, "上传图片失败，服务器返回空");
					bundle.putString("reason", "文件上传失败！");

					Message msg = handler.obtainMessage();
					msg.what = UPLOAD_FAILED_CODE;
					msg.setData(bundle);
					handler.sendMessage(msg);

				}
			}else {
				Log.v(TAG, "上存失败："+message);
				bundle.putString("reason", "文件上传失败！");
				Message msg = handler.obtainMessage();
				msg.what = UPLOAD_FAILED_CODE;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		}

		@Override
		public void initUpload(String fileKey, int fileSize) {
		}

	}
	public class VoiceUploadListener implements OnUploadProcessListener{

		@Override
		public void onUploadProcess(String fileKey, int uploadSize) {
		}

		@Override
		public synchronized void onUploadDone(String absolutePath, String fileKey, int responseCode, String message) {
			Log.d(TAG, "fileKey=" + fileKey + "\nresponseCode=" + responseCode + "\nmessage=" + message);

			Bundle bundle = new Bundle();
			if (responseCode == 1) {
				FilesUploadResult result = GsonUtil.json2bean(message, FilesUploadResult.class);
				if (result.getList() != null && result.getList().size() > 0) {
					String url = result.getList().get(0).getPath();
					Log.v(TAG, "上传语音返回路径："+url);
					HashMap<String,String> map = new HashMap<String, String>();
					map.put(absolutePath, url);
					voiceMaps.add(map);
					voiceIndex ++;
					if (voiceIndex == mUploadVoices) {

						for (String path : voiceAbsolutePaths) {
							for (HashMap<String,String> m : voiceMaps) {
								if (m.containsKey(path)) {
									String orderUrl = m.get(path);
									voiceUrls.add(orderUrl);
								}
							}
						}

						for (int i = 0; i < voiceUrls.size(); i++) {
							String voiceUrl = voiceUrls.get(i);
							FileInfo file = new FileInfo();
							file.setType(2);
							file.setFileUrl(voiceUrl);
							// Works because voiceUrls follows mVoiceList order, so index i gets
							// the length of the same recording.
							file.setLengthOfTime(mVoiceList.get(i).getLengthOfTime());
							fileInfos.add(file);
						}

						addWorkerComplaintReply();
					}
				}else {

					Log.v(TAG, "上传图片失败，服务器返回空");
					bundle.putString("reason", "文件上传失败！");

					Message msg = handler.obtainMessage();
					msg.what = UPLOAD_FAILED_CODE;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}else {
				Log.v(TAG, "上存失败："+message);
				bundle.putString("reason", "文件上传失败！");
				Message msg = handler.obtainMessage();
				msg.what = UPLOAD_FAILED_CODE;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}

		}

		@Override
		public void initUpload(String fileKey, int fileSize) {
		}

	}

	/**
	 * Counts the real files, leaving out a trailing placeholder. For example, [p1, p2, ph] uploads
	 * 2, and five entries with a non-empty last URL upload all 5. When only the placeholder is
	 * there, it goes straight on to the voices.
	 */
	private void UploadImage(List<FileInfo> mPictureList) {
		mUploadPics = 0;
		if (mPictureList.size() > 1) {
			if (mPictureList.size() < 5) {
				mUploadPics = mPictureList.size()-1;
			}else {
				if (mPictureList.size() == 5) {
					if (mPictureList.get(4).getFileUrl().equals("")) {
						mUploadPics = mPictureList.size()-1;
					}else {
						mUploadPics = mPictureList.size();
					}
				}
			}
			Log.v(TAG, "上传图片总数："+mUploadPics);

			// Clears the previous reply's tracking lists before new uploads start adding to them.
			imgAbsolutePaths.clear();
			imgMaps.clear();
			imgUrls.clear();

			for (int i = 0; i < mUploadPics; i++) {
				Log.v(TAG, "上传 "+i+" 号文件路径："+mPictureList.get(i).getFileUrl());
				imgAbsolutePaths.add(mPictureList.get(i).getFileUrl());
				// Each file is uploaded under the logged-in account to the app's image upload URL.
				// The chain continues only from ImagesUploadListener.
				imagesUploadUtil.uploadFile(mPictureList.get(i).getFileUrl(), Global.sLoginUser.getAccount(),
						MerchantApp.getInstance().getImagesUplodUrl(), null);
			}
		}else {
			Log.v(TAG, "没有需要上传的图片");
			UploadVoice(mVoiceList);
		}
	}

	/**
	 * Same count rule as UploadImage. With no voices it sends the reply at once, so a text-only or
	 * picture-only reply still goes out.
	 */
	private void UploadVoice(List<FileInfo> voiceList) {
		mUploadVoices = 0;
		if (voiceList.size() > 1) {
			if (voiceList.size() < 5) {
				mUploadVoices = voiceList.size()-1;
			}else {
				if (voiceList.size() == 5) {
					if (voiceList.get(4).getFileUrl().equals("")) {
						mUploadVoices = voiceList.size()-1;
					}else {
						mUploadVoices = voiceList.size();
					}
				}
			}
			Log.v(TAG, "上传语音总数："+mUploadVoices);

			voiceAbsolutePaths.clear();
			voiceMaps.clear();
			voiceUrls.clear();

			for (int i = 0; i < mUploadVoices; i++) {
				Log.v(TAG, "上传 "+i+" 号文件路径："+voiceList.get(i).getFileUrl());
				voiceAbsolutePaths.add(voiceList.get(i).getFileUrl());
				// Voices go to the app's file upload URL. The chain continues only from
				// VoiceUploadListener.
				voicesUploadUtil.uploadFile(voiceList.get(i).getFileUrl(), Global.sLoginUser.getAccount(),
						MerchantApp.getInstance().getFilesUplodUrl(), null);
			}

		}else {
			Log.v(TAG, "没有需要上传的语音");
			addWorkerComplaintReply();
		}
	}

	private void logUploadList(List<FileInfo> uploadList) {
		Log.v(TAG, "打印上传文件列表：");
		for (FileInfo unit : uploadList) {
			Log.v(TAG, "type:" + unit.getType() + "  fileUrl:" + unit.getFileUrl() + " lengthOfTime:" + unit.getLengthOfTime());
		}
	}
	/**
	 * 提交回复
	 */
	private void addWorkerComplaintReply() {
		logUploadList(fileInfos);

		Log.v(TAG, "提交");
		ComplaintReply complaintReply = new ComplaintReply();
		complaintReply.setId(id);
		complaintReply.setList(fileInfos);
		// Sends the bill id, the collected image and voice entries in upload order, and the typed
		// text as the remark.
		complaintReply.setReplyRemark("" + edtTxt_description.getText());

		mUUMS.addWorkerComplaintReply(complaintReply).onSuccess(new Continuation<ComplaintReply, Void>() {
			@Override
			public Void then(Task<ComplaintReply> task) throws Exception {
				ComplaintReply replay = task.getResult();
				if (replay.ok()) {
					// On success the handler resets the inputs and reloads, and the buttons are
					// enabled again on the UI thread.
					handler.sendMessage(handler.obtainMessage(UPLOAD_SUCCESS_CODE));
					RepairDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dealBtn.setEnabled(true);
							sendBtn.setEnabled(true);
						}
					});
					Log.e(TAG, "dealBtn.setEnabled(true)");
				} else {
					showMsg(replay.getReason());
					RepairDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dealBtn.setEnabled(true);
							sendBtn.setEnabled(true);
						}
					});
					Log.e(TAG, "dealBtn.setEnabled(true)");
				}
				return null;
			}
		}).continueWith(UUMS.REQUEST_FAILED_CONTINUATION).continueWith(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> objectTask) throws Exception {
				hidProgress();
				dealBtn.setEnabled(true);
				sendBtn.setEnabled(true);
				Log.e(TAG, "dealBtn.setEnabled(true)");
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}
	/**
	 * 在缓存目录生成图片缓存文件夹
	 */
	private void generateTmpImageFolder() {
		// Creates the image temp folder under the cache image directory if it is missing.
		// onDestroy empties it.
		mTempImageFolder = new File(FileCache.getInstance().getImageDir() + File.separator + TEMP_IMAGE_DIR);
		if (!mTempImageFolder.exists()) {
			mTempImageFolder.mkdirs();
		}
		Log.v(TAG, "我的缓存目录路径：" + mTempImageFolder.getAbsolutePath());
	}
	/**
	 * 在缓存目录生成语音缓存文件夹
	 */
	private void generateTmpVoiceFolder() {
		// Same for voices under the cache voice directory.
		mTempVoiceFolder = new File(FileCache.getInstance().getIVoiceDir() + File.separator + TEMP_VOICE_DIR);
		if (!mTempVoiceFolder.exists()) {
			mTempVoiceFolder.mkdirs();
		}
		Log.v(TAG, "我的缓存目录路径：" + mTempVoiceFolder.getAbsolutePath());
	}

	/**
	 * Turns a repair button label into the state code sent to the server. "处理" and "开始处理" give 3,
	 * "处理完成" gives 4, and any other label, "订单关闭" among them, gives 1.
	 */
	private int repairStateCodeOf(CharSequence text) {
		if(text.equals("处理") || text.equals("开始处理")){
			return 3;
		}else if(text.equals("处理完成")){
			return 4;
		}
		return 1;
	}

	/**
	 * The complaint codes are one lower than the repair ones: "处理" and "开始处理" give 2, "处理完成" gives
	 * 3, and anything else gives 1.
	 */
	private int complaintStateCodeOf(CharSequence text) {
		if(text.equals("处理") || text.equals("开始处理")){
			return 2;
		}else if(text.equals("处理完成")){
			return 3;
		}
		return 1;
	}
	/**
	 * Replaces any dialog that is showing, so only one blocking dialog exists at a time.
	 * setCancelable(false) keeps the user from dismissing it while a state request runs.
	 */
	protected void showIrrevocableProgress(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new CustomProgressDialog(mContext, message);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@UiThread
	protected void hidIrrevocableProgress() {
		// Also clears the reference, so a later call with no dialog showing does nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
