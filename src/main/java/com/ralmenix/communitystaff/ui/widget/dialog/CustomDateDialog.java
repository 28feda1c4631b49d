package com.ralmenix.communitystaff.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.NumericWheelAdapter;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.OnWheelChangedListener;
import com.ralmenix.communitystaff.ui.widget.dialog.wheelview.WheelView;

import java.util.Calendar;

/**
 * 日期选择对话框（年、月、日滚轮）
 */
public class CustomDateDialog extends Dialog {
    private static final int START_YEAR = 1900;

    public CustomDateDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * month 从 1 开始；顶部按键回调 (0, 0, 0)
     */
    public interface CustomDateOnClickedInterface {
        void customDateOnClicked(int year, int month, int day);
    }

    public static class Builder {
        private Context context;
        private String title;
        private int defaultYear, defaultMonth, defaultDay;
        private CustomDateOnClickedInterface listener;
        private boolean displayHeadButton;
        private String headButtonText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDefaultYear(int year) {
            defaultYear = year;
            return this;
        }

        /** month 从 0 开始 */
        public Builder setDefaultMonth(int month) {
            defaultMonth = month;
            return this;
        }

        public Builder setDefaultDay(int day) {
            defaultDay = day;
            return this;
        }

        public Builder setCustomDateOnClicked(CustomDateOnClickedInterface listener) {
            this.listener = listener;
            return this;
        }

        public Builder displayHeadButton(boolean display) {
            displayHeadButton = display;
            return this;
        }

        public Builder setHeadButtonText(String text) {
            headButtonText = text;
            return this;
        }

        public CustomDateDialog create() {
            final CustomDateDialog dialog = new CustomDateDialog(context, R.style.Dialog);
            dialog.setContentView(R.layout.dialog_date);
            dialog.setCanceledOnTouchOutside(true);
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            final WheelView year = (WheelView) dialog.findViewById(R.id.year);
            final WheelView month = (WheelView) dialog.findViewById(R.id.month);
            final WheelView day = (WheelView) dialog.findViewById(R.id.day);
            int endYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), defaultYear) + 50;
            year.setAdapter(new NumericWheelAdapter(START_YEAR, endYear, "%d年"));
            year.setCurrentItem(defaultYear - START_YEAR);
            month.setAdapter(new NumericWheelAdapter(1, 12, "%02d月"));
            month.setCyclic(true);
            month.setCurrentItem(defaultMonth);
            day.setCyclic(true);
            updateDays(year, month, day);
            day.setCurrentItem(defaultDay - 1);
            OnWheelChangedListener changed = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    updateDays(year, month, day);
                }
            };
            year.addChangingListener(changed);
            month.addChangingListener(changed);

            Button head = (Button) dialog.findViewById(R.id.btn_head);
            if (displayHeadButton) {
                head.setVisibility(View.VISIBLE);
                head.setText(headButtonText);
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.customDateOnClicked(0, 0, 0);
                        }
                    }
                });
            }
            dialog.findViewById(R.id.btn_datetime_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.customDateOnClicked(START_YEAR + year.getCurrentItem(),
                                month.getCurrentItem() + 1, day.getCurrentItem() + 1);
                    }
                }
            });
            return dialog;
        }

        private void updateDays(WheelView year, WheelView month, WheelView day) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
            int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            day.setAdapter(new NumericWheelAdapter(1, max, "%02d日"));
        }
    }
}
