/*
 * Base for the app's screens: it wraps each subclass layout inside a shared title bar, sends
 * logged-out users through the app restart, and offers helpers for dialogs, a single progress
 * dialog, toasts, slide transitions, state-code labels and double-click filtering. onCreate builds
 * the title bar before the subclass calls setContentView, which places the subclass view into the
 * bar's container and installs the whole bar as the window content. Dialog helpers pass straight
 * through to DialogMaker for this activity and return the dialog so callers can dismiss it.
 */
package com.ralmenix.communitystaff.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDateDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomTimeDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.ui.widget.dialog.GetGraphicsRandomCodeDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;
import com.ralmenix.communitystaff.util.Validate;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class BaseActivity extends AbstractGuestureActivity {
	protected View back;
	/**
	 * Static, so it is shared by all activities; holds the display width in pixels, is 0 until the
	 * first BaseActivity has run onCreate, and is overwritten by every later one.
	 */
	public static float DISPLAY_WIDTH = 0;

	protected LinearLayout titleCustom;
	protected LinearLayout container;
	protected RelativeLayout titleContainer;

	protected Context mContext;
	// 双击判断变量
	protected long lastClickTime;

	private LinearLayout viewGroup;

	/**
	 * Read only inside onCreate, so setLoginCheck must be called before super.onCreate to turn the
	 * check off.
	 */
	private boolean loginCheck = true;

	private TextView title;

	/**
	 * At most one progress dialog is tracked; showProgress replaces it and hidProgress or
	 * onDestroy clears it.
	 */
	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the subclass's setContentView, which adds into container and would fail
		// on a null container otherwise.
		initBaseView();
		mContext = this;

		// When the check is on and nobody is logged in, the app restart is requested, but onCreate
		// does not return here and still goes on to measure the display.
		if (loginCheck && !Global.isLogin()) {
			Log.d("BaseActivity", "账号未登录");
			MerchantApp.getInstance().restart();
		}
		setDisplayWidth();
	}
	
	protected void setDisplayWidth() {
		WindowManager wm = this.getWindowManager();
		Point outSize = new Point();
		// getSize fills the point with the display's width and height; only the x value is kept.
		wm.getDefaultDisplay().getSize(outSize);
		DISPLAY_WIDTH = outSize.x;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A progress dialog still visible when the activity is destroyed is dismissed so it does
		// not outlive its window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		} 
	}

	private void initBaseView() {
		// The title bar root must be a LinearLayout for this cast; its children are looked up on
		// the inflated tree because it is not yet the window content.
		viewGroup = (LinearLayout) View.inflate(this, R.layout.title_bar, null);
		titleCustom = (LinearLayout) viewGroup.findViewById(R.id.title_custom);
		titleContainer = (RelativeLayout) viewGroup
				.findViewById(R.id.title_container);
		container = (LinearLayout) viewGroup.findViewById(R.id.container);

		back = viewGroup.findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		title = (TextView) viewGroup.findViewById(R.id.title);
		// The back button goes through the overridden finish, so it also plays the slide-out
		// animation.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated without a parent, so the layout params are set here to fill the container in
		// both directions; each call appends another child to container and then installs the
		// title bar tree as the content.
		View v = View.inflate(this, layoutResID, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(v);
		super.setContentView(viewGroup);
	}

	public void hideTitle() {
		// GONE removes the title row from layout entirely, leaving the content container to take
		// the space.
		titleContainer.setVisibility(View.GONE);
	}

	public void setCustomTitle(int resid) {
		// The title view is only made visible once text has been set, through either overload.
		title.setText(resid);
		title.setVisibility(View.VISIBLE);
	}

	public void setCustomTitle(String text) {
		title.setText(text);
		title.setVisibility(View.VISIBLE);
	}
	
	protected CustomDialog showAlertDialog(String title, String message){
		return DialogMaker.getInstance(this).showAlertDialog(title, message);
	}

	public CustomDialog showDefaultConfirmDialog(String title, String message, DialogInterface.OnClickListener onPositiveClickListener) {
		return DialogMaker.getInstance(this).showDefaultConfirmDialog(title, message, onPositiveClickListener);
	}

	protected CustomDialog showConfirmDialog(String title, String message, String positiveText,
			DialogInterface.OnClickListener onPositiveClickListener,
			String negativeText, DialogInterface.OnClickListener onNegativeClickListener){
		return DialogMaker.getInstance(this).showConfirmDialog(title, message, positiveText, onPositiveClickListener, negativeText, 
				onNegativeClickListener);
	}

	/**
	 * 标准输入对话框
	 * @param title
	 * @param inputButtonText
	 * @param onInputClickListner
	 * @return
	 */
	protected CustomDialog showInputDialog(String title, String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner){
		return DialogMaker.getInstance(this).showInputDialog(title, inputButtonText, onInputClickListner);
	}

	/**
	 * 不带InputType参数的对话框
	 * @param title
	 * @param inputButtonText
	 * @param onInputClickListner
	 * @param defaultText
	 * @param hintText
	 */
	protected CustomDialog showInputDialog(String title, String inputButtonText,
											CustomDialog.OnInputClickListner onInputClickListner,
											String defaultText,
											String hintText) {
		// Passes inputType -1 and maxLength 0 as the defaults to the full overload.
		return showInputDialog(title, inputButtonText,
								onInputClickListner,
								defaultText,
								hintText,
								-1,
								0);
	}

	/**
	 * 不带InputType参数的对话框
	 * @param title
	 * @param inputButtonText
	 * @param onInputClickListner
	 * @param defaultText
	 * @param hintText
	 */
	protected CustomDialog showInputDialog(String title, String inputButtonText,
										   CustomDialog.OnInputClickListner onInputClickListner,
										   String defaultText,
										   String hintText,
										   int maxLength) {
		// Same as above but with a caller-chosen maxLength; inputType stays -1.
		return showInputDialog(title, inputButtonText,
				onInputClickListner,
				defaultText,
				hintText,
				-1,
				maxLength);
	}

	/**
	 * 标准输入对话框
	 * @param title
	 * @param inputButtonText
	 * @param onInputClickListner
	 * @param defaultText
	 * @param hintText
	 * @return
	 */
	protected CustomDialog showInputDialog(String title,
			String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner,
			String defaultText, String hintText,int inputType,int maxLength){
		return DialogMaker.getInstance(this).showInputDialog(title, inputButtonText, onInputClickListner,
				defaultText, hintText,inputType,maxLength);
	}
	protected CustomDateDialog showDateDialog(String title,
			CustomDateDialog.CustomDateOnClickedInterface onClickedListener,
			int def_year, int def_month, int def_day) {
		return DialogMaker.getInstance(this).showDateDialog(title, onClickedListener, def_year, def_month, def_day);
	}

	protected CustomTimeDialog showTimeDialog(String title,
			CustomTimeDialog.CustomTimeOnClickedInterface onClickedListener,
			int def_hour, int def_minute) {
		return DialogMaker.getInstance(this).showTimeDialog(title, onClickedListener, def_hour, def_minute);
	}
	
	protected CustomDateDialog showDateDialogWithHeadButton(String title, String buttonText,
			CustomDateDialog.CustomDateOnClickedInterface onClickedListener,
			int def_year, int def_month, int def_day) {
		// Uses mContext, which is this activity once onCreate has run, so it must not be called
		// earlier.
		return DialogMaker.getInstance(mContext).showDateDialogWithAllButton(title, buttonText, onClickedListener, def_year, def_month, def_day);
	}
    
	/********************** dialog util end ***********************/
	
	
    /**
     * 获取图形验证码(ConfirmDialog)
     *
     * @param context
     * @param url
     * @param phone 电话号码
     * @param cancelable
     * @param onPositiveClickListener
     * @param onNegativeClickListener
     * @return
     */
    public GetGraphicsRandomCodeDialog showGetGraphicsRandomCodeDialog(Context context, String url, String phone,
                                                                       boolean cancelable, DialogInterface.OnClickListener onPositiveClickListener,
                                                                       DialogInterface.OnClickListener onNegativeClickListener) {
        String errMsg = null;
        // Validate.validatePhone signals a bad number by throwing; the exception message becomes
        // the text shown to the user.
        try {
            Validate.validatePhone(phone);
        } catch (Exception e) {
            errMsg = e.getMessage();
        }

        // An invalid phone shows a toast and returns null, so callers must handle a null dialog;
        // an exception without a message leaves errMsg null and the dialog is still shown.
        if (errMsg != null) {
            Toast.makeText(context, errMsg, Toast.LENGTH_SHORT).show();
            return null;
        }

        return DialogMaker.getInstance(context).showGetGraphicsRandomCodeDialog(url, phone, cancelable,
                onPositiveClickListener, onNegativeClickListener);
    }
    
    public void dismissGetGraphicsRandomCodeDialog(GetGraphicsRandomCodeDialog dialog){
    	if(dialog != null && dialog.isShowing()){
    		dialog.dismiss();
    	}
    }
	
	protected void showProgress(String message) {
		// A dialog already showing is dismissed first, so repeated calls never stack progress
		// dialogs.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new CustomProgressDialog(mContext, message);
		// Cancelable, so the user can close it with back; a dialog closed that way is no longer
		// showing and hidProgress then leaves the reference in place.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * Under AndroidAnnotations, calls through the generated activity class are posted to the UI
	 * thread, so background work can call this directly.
	 */
	@UiThread
	protected void hidProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The transition override must follow the start call so it applies to this transition;
		// startActivityForResult below does the same.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish, including the title bar back button, plays the left-slide pair.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	protected boolean isMainAccount(){
		// Requires Global.sLoginUser to be set, so it is only meaningful while a user is logged
		// in.
		return Global.sLoginUser.isMainAccount();
	}

	@UiThread
	protected void showMsg(String msg) {
		// Also hides any progress dialog, so showing a result message ends the loading state in
		// one call.
		Toast.makeText(BaseActivity.this, msg,500).show();
		hidProgress();
	}
	
	@UiThread
	protected void showTips(String msg){
		// Always uses the success icon, whatever the message says.
		TipsToast.showLong(mContext,msg,R.drawable.tips_success);
	}

    /**
     * Both static helpers skip null and already-hidden targets, so they can be called without
     * checks.
     */
    public static void dismissCustomDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissPopupWindow(PopupWindow popupWindow) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

	public void setLoginCheck(boolean loginCheck) {
		this.loginCheck = loginCheck;
	}
	
	/**
	 * 隐藏软键盘
	 * @param v
	 */
	public void hideKeyWord(View v){
		// The token comes from v's window, so v must be attached for the keyboard to be hidden.
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}


	/**
	 * Maps the codes "0" to "4" to their labels, for example "2" gives 处理中; an empty or unknown
	 * code gives an empty string, and null passes the empty check and then throws
	 * NullPointerException at equals.
	 */
	protected String parseState(String stateStr) {
		String currentState = "";
		if (!("".equals(stateStr))) {
			if (stateStr.equals("0")) {
				currentState = "待处理";
			} else if (stateStr.equals("1")) {
				currentState = "待分配";
			} else if (stateStr.equals("2")) {
				currentState = "处理中";
			} else if (stateStr.equals("3")) {
				currentState = "订单成功";
			}else if (stateStr.equals("4")) {
				currentState = "订单关闭";
			}
		}
		return currentState;
	}
	/**
	 * Same codes as parseState but with "0" and "1" swapped: here "0" is 待分配 and "1" is 待处理; the
	 * empty, unknown and null cases behave the same.
	 */
	protected String parseScheduleState(String stateStr){
		String currentState = "";
		if (!("".equals(stateStr))) {
			if (stateStr.equals("0")) {
				currentState = "待分配";
			} else if (stateStr.equals("1")) {
				currentState = "待处理";
			} else if (stateStr.equals("2")) {
				currentState = "处理中";
			}else if(stateStr.equals("3")){
				currentState = "订单成功";
			}else if(stateStr.equals("4")){
				currentState = "订单关闭";
			}
		}
		return currentState;
	}

	/**
	 * Silently skips a null view, so callers need not check whether a view was found.
	 */
	protected void setTxt(TextView txt, String str) {
		if (txt != null) {
			txt.setText(str);
		}
	}

	/**
	 * 是否是快速点击
	 */
	public boolean isFastDoubleClick() {
		// Example: with a click accepted at 10000 ms, a call at 10600 gives timeD 600 and returns
		// true without moving lastClickTime, and a call at 11200 gives 1200, so it returns false
		// and records 11200; the first call ever sees a huge gap from 0 and is accepted, and a
		// call in the same millisecond (timeD 0) also counts as a new click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
