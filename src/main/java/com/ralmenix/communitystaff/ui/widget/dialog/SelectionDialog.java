/*
 * Builds list-selection dialogs in two forms that share build(), which sets the layout and the
 * title, makes a touch outside cancel, and sizes the window to 80% of the screen width. create()
 * lists the actions strings, and a tap on a row dismisses the dialog and reports that row's
 * position. createSelectedDialog() lists workers through DialogSelectedAdapter and reports the
 * checked position only when confirm is pressed. Both forms pass the position to onClickListener
 * as its which argument.
 */
package com.ralmenix.communitystaff.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;
import com.ralmenix.communitystaff.ui.adapter.DialogArrayAdapter;
import com.ralmenix.communitystaff.ui.adapter.DialogSelectedAdapter;
import com.ralmenix.communitystaff.ui.widget.T;

import java.util.List;

/**
 * 列表选择对话框：选项列表（点击即选），或人员单选列表（带确认键）
 */
public class SelectionDialog extends Dialog {

    public SelectionDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        /**
         * Read only by createSelectedDialog().
         */
        private List<Worker> workers;
        /**
         * Read only by create().
         */
        private String[] actions;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setWorkers(List<Worker> workers) {
            this.workers = workers;
            return this;
        }

        public Builder setActions(String[] actions) {
            this.actions = actions;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            this.onClickListener = listener;
            return this;
        }

        /**
         * setContentView must run first, because the title lookup and the later list lookups
         * search the layout it installs.
         */
        private SelectionDialog build(SelectionDialog dialog, int layoutId) {
            dialog.setContentView(layoutId);
            dialog.setCanceledOnTouchOutside(true);
            TextView titleView = (TextView) dialog.findViewById(R.id.title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            p.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
            dialog.getWindow().setAttributes(p);
            return dialog;
        }

        /** 选项列表，点击一项后关闭并回调其位置 */
        public SelectionDialog create() {
            final SelectionDialog dialog = build(new SelectionDialog(context, R.style.Dialog), R.layout.dialog_selection);
            ListView listView = (ListView) dialog.findViewById(R.id.listview);
            listView.setAdapter(new DialogArrayAdapter(context, R.layout.item_simple_dialog, actions));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // No header views are added to this ListView, so position is the index into
                    // actions.
                    dialog.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, position);
                    }
                }
            });
            return dialog;
        }

        /** 人员单选列表，确认后关闭并回调选中的位置 */
        public SelectionDialog createSelectedDialog() {
            final SelectionDialog dialog = build(new SelectionDialog(context, R.style.Dialog), R.layout.dialog_selected);
            final DialogSelectedAdapter adapter = new DialogSelectedAdapter(context, R.layout.item_selected_list_dialog, workers);
            ((ListView) dialog.findViewById(R.id.listview)).setAdapter(adapter);
            dialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A negative position means nothing is checked. A toast is shown and the
                    // dialog stays open.
                    int position = adapter.getCheckedPosition();
                    if (position < 0) {
                        T.showShort(context, "请选择一项");
                        return;
                    }
                    dialog.dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick(dialog, position);
                    }
                }
            });
            dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() runs any cancel listener set on the dialog before dismissing, and
                    // onClickListener is not called.
                    dialog.cancel();
                }
            });
            return dialog;
        }
    }
}
