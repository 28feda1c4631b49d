/*
 * Loading dialog that shows the given message in the view_tips_loading layout with the shared
 * Dialog style; touching outside it does not cancel it.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.Dialog);
        setContentView(R.layout.view_tips_loading);
        ((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
        setCanceledOnTouchOutside(false);
    }
}
