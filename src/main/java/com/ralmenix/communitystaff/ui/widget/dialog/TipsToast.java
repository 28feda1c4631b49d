/*
 * Shows a long toast centred on screen, with a custom view inflated from view_tips that holds the
 * given icon resource and text.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;

/**
 * 带图标的提示
 */
public class TipsToast {

    public static void showLong(Context context, String text, int iconResId) {
        View view = View.inflate(context, R.layout.view_tips, null);
        ((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(iconResId);
        ((TextView) view.findViewById(R.id.tips_msg)).setText(text);
        // A toast built with the constructor has no view of its own, so setView must come before
        // show().
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
