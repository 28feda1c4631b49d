/*
 * Single-choice list of workers, in which each Worker's checked flag is the real selection state.
 * getView restores each row's box from its worker's flag and then attaches a
 * CheckedChangeListener. Checking a box clears every flag, sets the chosen worker's flag, records
 * checkedPosition and redraws, so all other boxes show unchecked. getCheckedPosition reports the
 * last position recorded either by a click or by drawing a flagged worker.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;

import java.util.List;

/**
 * 选择人员对话框列表的adapter（单选）
 */
public class DialogSelectedAdapter extends BaseAdapter {
	private Context context;
	private int resourceId;
	private List<Worker> workers;
	/**
	 * -1 means nothing is selected yet.
	 */
	private int checkedPosition = -1;

	public DialogSelectedAdapter(Context context, int resourceId,
			List<Worker> workers) {
		this.context = context;
		this.resourceId = resourceId;
		this.workers = workers;
	}

	@Override
	public int getCount() {
		return this.workers.size();
	}

	@Override
	public Object getItem(int position) {
		return workers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated without a parent, so the row is not attached here.
			convertView = LayoutInflater.from(context).inflate(resourceId,
					null, false);
			holder = new ViewHolder();
			holder.chk_selected = (CheckBox) convertView
					.findViewById(R.id.chk_selected);
			holder.txt_name = (TextView) convertView
					.findViewById(R.id.txt_name);
			holder.txt_tel = (TextView) convertView.findViewById(R.id.txt_tel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row is cleared first so a recycled row shows no stale values. The previous listener
		// is taken off first, so this changes no selection.
		holder.chk_selected.setOnCheckedChangeListener(null);
		holder.chk_selected.setChecked(false);
		holder.txt_name.setText("");
		holder.txt_tel.setText("");
		final Worker worker = (Worker) getItem(position);
		// The listener is attached after the state is restored from the worker, so restoring a
		// checked worker does not run it.
		if (worker != null) {
			if (worker.isChecked()) {
				holder.chk_selected.setChecked(true);
				// The selection is also recorded while drawing. For example, if worker 3 arrives
				// already flagged, getCheckedPosition returns -1 until row 3 has been drawn, and 3
				// after that.
				checkedPosition = position;
			} else {
				holder.chk_selected.setChecked(false);
			}
			holder.txt_name.setText(worker.getName());
			holder.txt_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.txt_tel.setText(worker.getPhone());
		}
		holder.chk_selected.setOnCheckedChangeListener(new CheckedChangeListener(position,worker));
		return convertView;
	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		int position;
		Worker worker;

		public CheckedChangeListener(int position, Worker worker) {
			this.position = position;
			this.worker = worker;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking a box is ignored, so the flags and checkedPosition keep the last choice.
			if (isChecked) {
				// For example, with worker 2 checked, checking row 4 clears every flag, flags
				// worker 4, sets checkedPosition to 4 and redraws, which turns row 2's box off.
				for (Worker worker : workers) {
					worker.setChecked(false);
				}
				workers.get(position).setChecked(true);
				checkedPosition = position;
				notifyDataSetChanged();
			}
		}
	}

	private final class ViewHolder {
		CheckBox chk_selected = null;
		TextView txt_name = null;
		TextView txt_tel = null;

		public ViewHolder() {
		}
	}

	/**
	 * Returns -1 until a worker has been checked or a flagged worker has been drawn.
	 */
	public int getCheckedPosition() {
		return checkedPosition;
	}

}
