/*
 * Shows Worker entries with a name, an underlined phone, a type and a checkbox, and keeps the
 * checked workers in selectedList. A CheckedChangeListener bound to each row's position updates
 * both selectedList and the worker's own checked flag, so the flag and the list change together.
 * getView rebinds the checkbox from that flag, and removeItem drops a worker from both lists.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Worker;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends BaseAdapter {

	private Context context;
	List<Worker> data;
	private List<Worker> selectedList = new ArrayList<Worker>();

	public TeamAdapter(Context context, List<Worker> data) {
		this.context = context;
		this.data = data;
	}

	public List<Worker> getSelectedList() {
		return selectedList;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * data.remove returns the removed worker, which is then dropped from selectedList too; if that
	 * worker was not selected, the second removal does nothing.
	 */
	public void removeItem(int pos) {
		selectedList.remove(data.remove(pos));
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_team, null);

			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.txtView_extension);
			viewHolder.telTv = (TextView) convertView.findViewById(R.id.txtView_tel);
			viewHolder.typeTv = (TextView) convertView.findViewById(R.id.txtView_typeName);
			viewHolder.selectedChk = (CheckBox) convertView.findViewById(R.id.chk_combo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Title and phone are blanked first so a null item leaves an empty row rather than text
		// from the recycled view.
		viewHolder.titleTv.setText("");
		viewHolder.telTv.setText("");

		Worker info = (Worker) getItem(position);
		if (info != null) {
			String name = info.getName();
			String tel = info.getPhone();
			String type = info.getTypeName();

			viewHolder.titleTv.setText(name);
			viewHolder.telTv.setText(tel);
			viewHolder.typeTv.setText(type);
			viewHolder.telTv.getPaint().setUnderlineText(true);

			if (info.isShow()) {
				viewHolder.selectedChk.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE, unlike GONE, keeps the checkbox's space in the layout.
				viewHolder.selectedChk.setVisibility(View.INVISIBLE);
			}

			// The listener is detached before setChecked so restoring a recycled row's state does
			// not fire the previous row's listener and change selectedList.
			viewHolder.selectedChk.setOnCheckedChangeListener(null);
			if (info.isChecked()) {
				viewHolder.selectedChk.setChecked(true);
			} else {
				viewHolder.selectedChk.setChecked(false);
			}
			viewHolder.selectedChk.setOnCheckedChangeListener(new CheckedChangeListener(position));
		}

		return convertView;
	}

	class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		int position;

		public CheckedChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Worker worker = data.get(position);
			if (isChecked) {
				selectedList.add(worker);
			} else {
				// Removal only happens for a worker flagged as checked; the flag is read here
				// before it is updated on the next line.
				if (worker.isChecked())
					selectedList.remove(worker);
			}
			worker.setChecked(isChecked);
		}

	}

	private final class ViewHolder {
		private TextView titleTv = null;
		private TextView telTv = null;
		private TextView typeTv = null;
		private CheckBox selectedChk = null;
	}

}
