/*
 * Fragment counterpart of the activity base: it keeps the host activity as mContext, wraps
 * DialogMaker for the host, manages one progress dialog, and turns state labels into code strings.
 * mContext is only set in onCreate, so the helpers that use it (the progress dialog, the
 * head-button date dialog and the showMsg toast) depend on onCreate having run, while the others
 * call getActivity() each time and need the fragment to be attached. The startActivity overrides
 * and showMsg also go through the host activity.
 */
package com.ralmenix.communitystaff.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.mycircle.ChatActivity;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDateDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomProgressDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomTimeDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;

public abstract class BaseFragment extends Fragment {
	protected Context mContext;
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once at creation; it is not updated if the fragment is later attached to
		// another activity.
		mContext = getActivity();
	}

	/**
	 * 开始单聊
	 * @param userId
	 * @param userName
	 */
	protected void startChatActivity(String userId, String userName) {
		// The user id travels under the extra key jid and the display name under alias.
		Intent reqIntent = new Intent(getActivity(), ChatActivity.class);
		reqIntent.putExtra("jid", userId);
		reqIntent.putExtra("alias", userName);
		// setFlags replaces the whole flag set on each call, so after these three calls the intent
		// carries only FLAG_ACTIVITY_NEW_TASK.
		reqIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		reqIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		reqIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Goes through this class's startActivity override, so the slide-in animation plays.
		startActivity(reqIntent);
	}
	
	protected CustomDialog showAlertDialog(String title, String message){
		return DialogMaker.getInstance(getActivity()).showAlertDialog(title, message);
	}
	
	protected CustomDateDialog showDateDialog(String title,
			CustomDateDialog.CustomDateOnClickedInterface onClickedListener,
			int def_year, int def_month, int def_day) {
		return DialogMaker.getInstance(getActivity()).showDateDialog(title, onClickedListener, def_year, def_month, def_day);
	}

	protected CustomTimeDialog showTimeDialog(String title,
			CustomTimeDialog.CustomTimeOnClickedInterface onClickedListener,
			int def_hour, int def_minute) {
		return DialogMaker.getInstance(getActivity()).showTimeDialog(title, onClickedListener, def_hour, def_minute);
	}
	
	protected CustomDialog showDefaultConfirmDialog(String title, String message,
			DialogInterface.OnClickListener onPositiveClickListener){
		return DialogMaker.getInstance(getActivity()).showDefaultConfirmDialog(title, message, onPositiveClickListener);
	}
	
	protected CustomDialog showConfirmDialog(String title, String message, String positiveText,
			DialogInterface.OnClickListener onPositiveClickListener,
			String negativeText, DialogInterface.OnClickListener onNegativeClickListener){
		return DialogMaker.getInstance(getActivity()).showConfirmDialog(title, message, positiveText, onPositiveClickListener, 
				negativeText, onNegativeClickListener);
	}
	
	protected CustomDialog showInputDialog(String title, String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner){
		return DialogMaker.getInstance(getActivity()).showInputDialog(title, inputButtonText, onInputClickListner);
	}
	
	protected CustomDialog showInputDialog(String title, String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner,
			String defaultText, String hintText){
		// Passes inputType -1 and maxLength 0 as defaults to the full overload.
		return showInputDialog(title, inputButtonText, onInputClickListner, defaultText, hintText, -1, 0);
	}
	
	protected CustomDateDialog showDateDialogWithHeadButton(String title, String buttonText,
			CustomDateDialog.CustomDateOnClickedInterface onClickedListener,
			int def_year, int def_month, int def_day) {
		// Uses mContext rather than getActivity(), so it needs onCreate to have run first.
		return DialogMaker.getInstance(mContext).showDateDialogWithAllButton(title, buttonText, onClickedListener, def_year, def_month, def_day);
	}
	
	protected CustomDialog showInputDialog(String title, String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner,
			String defaultText, String hintText, int maxLength){
		// Keeps inputType at -1 and forwards the caller's maxLength.
		return showInputDialog(title, inputButtonText, onInputClickListner, defaultText, hintText, -1, maxLength);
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
	protected CustomDialog showInputDialog(String title, String inputButtonText,
			CustomDialog.OnInputClickListner onInputClickListner,
			String defaultText, String hintText, int inputType, int maxLength){
		return DialogMaker.getInstance(getActivity()).showInputDialog(title, inputButtonText, 
				onInputClickListner, defaultText, hintText, inputType, maxLength);
	}
	
	/**
	 * 显示进度条
	 * 
	 * @param message
	 */
	protected void showProgress(String message) {
		// Any visible dialog is dismissed first so only one progress dialog exists at a time; the
		// new one is cancelable by the user.
		if (progressDialog !=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new CustomProgressDialog(mContext, message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	protected void hidProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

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

    /**
     * 解析订单的状态
     * @param stateStr
     * @param page
     * @return
     */
    protected String parseState(String stateStr, int page) {
        // "全部" gives an empty code on every page; page 1 maps seven labels to "0" to "6" and page
        // 2 maps five labels to "0" to "4", so 处理中 gives "3" on page 1 but "2" on page 2; any
        // other page or label gives an empty string.
        String currentState = "";
        if ("全部".equals(stateStr)) {
            currentState = "";
        } else if (page == 1) {
            if (stateStr.equals("待付款")) {
                currentState = "0";
            } else if (stateStr.equals("待分配")) {
                currentState = "1";
            } else if (stateStr.equals("待处理")) {
                currentState = "2";
            } else if (stateStr.equals("处理中")) {
                currentState = "3";
            } else if (stateStr.equals("待确认")) {
                currentState = "4";
            }else if(stateStr.equals("订单成功")){
				currentState = "5";
			}else if(stateStr.equals("订单关闭")){
				currentState = "6";
			}
        } else if(page == 2){
            if (stateStr.equals("待分配")) {
                currentState = "0";
            } else if (stateStr.equals("待处理")) {
                currentState = "1";
            } else if (stateStr.equals("处理中")) {
                currentState = "2";
            }else if(stateStr.equals("订单成功")){
				currentState = "3";
			}else if(stateStr.equals("订单关闭")){
				currentState = "4";
			}
        }
        return currentState;
    }
	/**
	 * 意见回复，返回状态
	 * @param stateStr
	 * @return
     */
	protected String parseReplyState(String stateStr) {
		// 未回复 gives "0", 已回复 gives "1", and "全部" or any other label gives an empty string; a null
		// label throws NullPointerException at equals.
		String currentState = "";
		if ("全部".equals(stateStr)) {
			currentState = "";
		} else if (stateStr.equals("未回复")) {
			currentState = "0";
		} else if (stateStr.equals("已回复")) {
			currentState = "1";
		}
		return currentState;
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The animation is applied to the host activity, so the fragment must be attached when
		// this runs.
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showMsg(final String msg) {
		// Posting to the host's UI thread lets background code call this; the toast also closes
		// any progress dialog.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext,msg,500).show();
				hidProgress();
			}
		});
	}
}
