/*
 * Builds, shows and returns the app's custom dialogs: alerts, confirms, text input, list
 * selection, date, time and graphic-code dialogs. Each show method makes a builder from the shared
 * static Context, configures it, calls create() and show(), and most return the dialog so callers
 * can dismiss it later. The Context comes from the latest getInstance call, so callers should
 * fetch the instance with their own Context right before showing a dialog. Date and time methods
 * treat a zero argument as "use the current value" from Calendar.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;

import java.util.Calendar;
import java.util.List;

public class DialogMaker {
    private static final String TAG = "DialogMaker";
    
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static DialogMaker dialogMaker = null;
    
    /**
     * Static and overwritten on every getInstance call, so every dialog is built with the Context
     * of the most recent caller, not the one that first created the instance.
     */
    private static Context mContext = null; 
    
    private DialogMaker() {
    }
    
    /**
     * Always returns the same object but rebinds mContext, e.g. getInstance(a) then getInstance(b)
     * makes a dialog shown through the first reference use b.
     */
    public static DialogMaker getInstance(Context context) {
        if (dialogMaker == null) {
            dialogMaker = new DialogMaker();
        }
        mContext = context;
        return dialogMaker;
    }
    
    /**
     * 显示标题和消息的对话框
     * message是必须的;title可以为null
     */
    public CustomDialog showAlertDialog(String title, String message) {
        // No buttons are set here, only title and message, so this dialog has no confirm or cancel
        // handling of its own.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(title);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 显示标题和消息的对话框，并且按键为 ok（confirm） and cancel
     * message是必须的;title可以为null
     */
    public CustomDialog showDefaultConfirmDialog(String title,String message,DialogInterface.OnClickListener onPositiveClickListener) {
        // Default negative action only dismisses the dialog and runs no caller code.
        DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // set the Dialog to dismiss
                dialog.dismiss();
            }
        };
        
        // Button labels are read from the ok and cancel string resources through the stored
        // Context, then everything goes to showConfirmDialog.
        return showConfirmDialog(title, message, mContext.getString(R.string.ok),onPositiveClickListener, mContext.getString(R.string.cancel), onNegativeClickListener);      
    }

    /**
     * 显示标题和消息的对话框
     * message是必须的;title可以为null
     * 可以自定义按键
     */
    public CustomDialog showConfirmDialog(String title,String message, String positiveText,DialogInterface.OnClickListener onPositiveClickListener,
            String negativeText,DialogInterface.OnClickListener onNegativeClickListener) {
        // Caller supplies both labels and listeners; the listeners decide whether the dialog
        // closes on click.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(positiveText, onPositiveClickListener);
        builder.setNegativeButton(negativeText, onNegativeClickListener);
        CustomDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * 显示带有输入框的对话框
     */
    public CustomDialog showInputDialog(String title, String inputButtonText,CustomDialog.OnInputClickListner onInputClickListner) {
        // First link of an overload chain: default and hint text become null, and the next
        // overload adds inputType -1 and maxLength 0.
        return showInputDialog(title, inputButtonText, onInputClickListner, null, null);
    }
    
    public CustomDialog showInputDialog(String title, String inputButtonText,CustomDialog.OnInputClickListner onInputClickListner, String defaultText, String hintText) {
        // Passes inputType -1 and maxLength 0; how these values are treated is left to
        // CustomDialog.Builder.
        return showInputDialog(title, inputButtonText, onInputClickListner, defaultText, hintText, -1, 0);
    }
    
    public CustomDialog showInputDialog(String title, String inputButtonText,CustomDialog.OnInputClickListner onInputClickListner, String defaultText, String hintText, int maxLength) {
        // Keeps inputType at -1 but forwards the caller's maxLength.
        return showInputDialog(title, inputButtonText, onInputClickListner, defaultText, hintText, -1, maxLength);
    }
    
    public CustomDialog showInputDialog(String title, String inputButtonText,CustomDialog.OnInputClickListner onInputClickListner, String defaultText, String hintText, int inputType, int maxLength) {
        // All input overloads end here, so any new input option must be added to this method and
        // threaded through the shorter ones.
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setInputButton(inputButtonText, onInputClickListner);
        builder.setInputDefaultText(defaultText);// 设置输入框默认的文字
        builder.setInputHintText(hintText); // 设置输入框默认时的hint值
        builder.setInputType(inputType);
        builder.setInputMaxLength(maxLength); //设置输入框最大长度
        CustomDialog dialog = builder.create();
        dialog.show();
        
        return dialog;
    }
    
    /**
     * 对话框内单项选择对话框 -- 用于选择人员
     * 带确认键的
     */
    public void showSelectedListDialog(String title,List<Worker> workers,DialogInterface.OnClickListener onClickListener) {
        // Uses createSelectedDialog rather than create, giving the worker-list variant with a
        // confirm button.
        SelectionDialog.Builder builder = new SelectionDialog.Builder(mContext);
        builder.setTitle(title);    
        builder.setWorkers(workers);
        builder.setOnClickListener(onClickListener);
        SelectionDialog dialog = builder.createSelectedDialog();
        dialog.show();
    }
 
    /**
     * 对话框内单项选择对话框，不带确认按键的
     * 内容active的选择
     */
    public void showListDialog(String title,String[] actions,DialogInterface.OnClickListener onClickListener) {
        // Shows plain action strings; the listener receives the clicked choice through the
        // standard onClick callback.
        SelectionDialog.Builder builder = new SelectionDialog.Builder(mContext);
        builder.setTitle(title);    
        builder.setActions(actions);
        builder.setOnClickListener(onClickListener);
        // Plain create() builds the list without a confirm button, unlike showSelectedListDialog.
        SelectionDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * 显示一个日期对话框
     * year，month，day中为0的项，默认取当前日期对应的值
     * month从1开始，就是说1代表是1月
     */
    public CustomDateDialog showDateDialog(String title,CustomDateDialog.CustomDateOnClickedInterface onClickedListener,int def_year,int def_month,int def_day) {
        CustomDateDialog.Builder builder = new CustomDateDialog.Builder(mContext);
        builder.setTitle(title);        
        
        // Current date in the default time zone; year, month and day are each replaced
        // independently only when zero.
        Calendar calendar = Calendar.getInstance();
        if(def_year == 0) {
            builder.setDefaultYear(calendar.get(Calendar.YEAR));                    
        }
        else {
            builder.setDefaultYear(def_year);
        }
        
        if(def_month == 0){
            // Calendar.MONTH is already zero-based, so the current month is passed unchanged.
            builder.setDefaultMonth(calendar.get(Calendar.MONTH));
        }
        else {
            // Caller months start at 1 while the builder takes Calendar's zero-based months, so
            // def_month 3 (March) becomes 2.
            builder.setDefaultMonth(def_month - 1);
        }
        
        if(def_day == 0) {
            // DAY_OF_MONTH is one-based like the caller's value, so neither branch adjusts the
            // day.
            builder.setDefaultDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            builder.setDefaultDay(def_day);
        }
        
        builder.setCustomDateOnClicked(onClickedListener);
       
        CustomDateDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * 显示一个时间对话框
     * hour或minute为0的时候，取当前时间对应的值
     */
    public CustomTimeDialog showTimeDialog(String title,CustomTimeDialog.CustomTimeOnClickedInterface onClickedListener,int def_hour,int def_minute){
        CustomTimeDialog.Builder builder = new CustomTimeDialog.Builder(mContext);
        builder.setTitle(title);
        
        // Hour and minute fall back independently, e.g. def_hour 9 and def_minute 0 give 9 with
        // the current minute.
        Calendar calendar = Calendar.getInstance();
        //如果用户自己没有设定-- 则表示是当前时间
        if(def_hour == 0) {
            // HOUR_OF_DAY is on a 24-hour clock, so at 15:40 the default hour is 15; passing 0,
            // which also means midnight, yields the current hour instead.
            builder.setDefHour(calendar.get(Calendar.HOUR_OF_DAY));            
        }
        else {
            builder.setDefHour(def_hour);
        }
        
        if(def_minute == 0){
            builder.setDefMinute(calendar.get(Calendar.MINUTE));            
        }
        else {
            builder.setDefMinute(def_minute);
        }
        
        builder.setCustomTimeOnClicked(onClickedListener);
        
        CustomTimeDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * 显示一个日期对话框，包括上面的按键
     * 对话框的年月日以及button的text也可以进行设定
     */
    public CustomDateDialog showDateDialogWithAllButton(String title,String buttonText,CustomDateDialog.CustomDateOnClickedInterface onClickedListener,int def_year,int def_month,int def_day) {
        // Same defaults as showDateDialog, plus a head button whose label comes from buttonText.
        CustomDateDialog.Builder builder = new CustomDateDialog.Builder(mContext);
        builder.setTitle(title);        
        // The head button must be enabled here for the label set next to appear.
        builder.displayHeadButton(true);
        builder.setHeadButtonText(buttonText);
        
        Calendar calendar = Calendar.getInstance();
        //如果用户没有设置年月日的话，默认为当前时刻
        if(def_year == 0) {
            builder.setDefaultYear(calendar.get(Calendar.YEAR));                    
        }
        else {
            builder.setDefaultYear(def_year);
        }
        
        if(def_month == 0){
            builder.setDefaultMonth(calendar.get(Calendar.MONTH));
        }
        else {
            // Same 1-based to 0-based month shift as in showDateDialog, e.g. def_month 12 becomes
            // 11.
            builder.setDefaultMonth(def_month - 1);
        }
        
        if(def_day == 0) {
            builder.setDefaultDay(calendar.get(Calendar.DAY_OF_MONTH));
        }
        else {
            builder.setDefaultDay(def_day);
        }
        
        builder.setCustomDateOnClicked(onClickedListener);
       
        CustomDateDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public GetGraphicsRandomCodeDialog showGetGraphicsRandomCodeDialog(String url, String phone, boolean cancelable, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener){
        // Phone and URL are handed to the builder; how they are used to load the code image is up
        // to GetGraphicsRandomCodeDialog.
        GetGraphicsRandomCodeDialog.Builder builder = new GetGraphicsRandomCodeDialog.Builder(mContext);
        builder.setPositiveButton(positiveClickListener);
        builder.setNegativeButton(negativeClickListener);
        builder.setPhone(phone);
        builder.setURL(url);
        GetGraphicsRandomCodeDialog dialog = builder.create();
        // Cancelable is applied to the built dialog before show() so it holds from the moment the
        // dialog appears.
        dialog.setCancelable(cancelable);
        dialog.show();
        // showKeyboard runs on the main thread 200 ms after show() returns, not during
        // show(). The builder is captured by the task, so it must not be reassigned.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    builder.showKeyboard();
                }
                
            },200);
        // Returns at once, before the delayed keyboard task has run.
        return dialog;
    }
}
