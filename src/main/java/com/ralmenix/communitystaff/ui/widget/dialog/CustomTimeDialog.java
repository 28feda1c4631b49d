/*
 * Builds a time picker dialog with two cyclic wheels, hours 0–23 and minutes 0–59, labelled
 * through a format string such as "%02d时" (7 → "07时"). Both wheels start at the builder's
 * defaults. The confirm button dismisses the dialog and then reports the selection. Because both
 * adapters start at 0, a wheel's index equals its value.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.NumericWheelAdapter;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;

/**
 * 时间选择对话框（时、分滚轮）
 */
public class CustomTimeDialog extends Dialog {

    public CustomTimeDialog(Context context, int theme) {
        super(context, theme);
    }

    public interface CustomTimeOnClickedInterface {
        /**
         * hour and minute are the wheel indices, so they fall within 0–23 and 0–59.
         */
        void customTimeOnClicked(int hour, int minute);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Both default to 0 when never set.
         */
        private int defHour, defMinute;
        private CustomTimeOnClickedInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDefHour(int hour) {
            defHour = hour;
            return this;
        }

        public Builder setDefMinute(int minute) {
            defMinute = minute;
            return this;
        }

        public Builder setCustomTimeOnClicked(CustomTimeOnClickedInterface listener) {
            this.listener = listener;
            return this;
        }

        public CustomTimeDialog create() {
            final CustomTimeDialog dialog = new CustomTimeDialog(context, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_time);
            dialog.setCanceledOnTouchOutside(true);
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            final WheelView hour = (WheelView) dialog.findViewById(R.id.hour);
            final WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
            hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d时"));
            // Cyclic must be switched on before setCurrentItem: an out-of-range default is then
            // wrapped (hour 25 → 1) instead of being ignored.
            hour.setCyclic(true);
            hour.setCurrentItem(defHour);
            mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d分"));
            mins.setCyclic(true);
            mins.setCurrentItem(defMinute);
            dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs after the dismiss, but it reads the wheel positions, which
                    // are kept.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.customTimeOnClicked(hour.getCurrentItem(), mins.getCurrentItem());
                    }
                }
            });
            return dialog;
        }
    }
}
