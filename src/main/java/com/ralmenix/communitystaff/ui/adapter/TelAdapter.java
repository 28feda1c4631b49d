/*
 * Shows phone entries held as string maps, reading the keys type, tel and isChecked, with a
 * checkbox that reflects selection. selectMultiChild toggles an entry in selectedList and writes
 * "1" or "0" into its isChecked key, and getView renders that flag. setSelectedList unchecks every
 * selected entry and empties the list, and removeItem drops an entry from both lists.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TelAdapter extends BaseAdapter {

	private Context context;
	List<Map<String, String>> data;
	private List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();

	public TelAdapter(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.data = data;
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

	public void removeItem(int pos) {
		// The removed map is also dropped from selectedList, where removal matches by map
		// equality.
		selectedList.remove(data.remove(pos));
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_extension, null);

			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView.findViewById(R.id.txtView_extension);
			viewHolder.telTv = (TextView) convertView.findViewById(R.id.txtView_tel);
			viewHolder.selectedChk = (CheckBox) convertView.findViewById(R.id.chk_combo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> info = (Map<String, String>) getItem(position);
		if (info != null) {
			String title = info.get("type");
			String tel = info.get("tel");

			viewHolder.titleTv.setText(title);
			viewHolder.telTv.setText(tel);
			viewHolder.telTv.setVisibility(View.VISIBLE);

			// The box starts unchecked so a recycled row stays unchecked when isChecked is missing
			// or holds anything other than "1".
			viewHolder.selectedChk.setChecked(false);
			if (info.get("isChecked") != null) {
				String isChecked = info.get("isChecked");
				if (isChecked.equals("1")) {
					viewHolder.selectedChk.setChecked(true);
				} else if (isChecked.equals("0")) {
					viewHolder.selectedChk.setChecked(false);
				}
			}
		}

		return convertView;
	}

	public void selectMultiChild(int position) {
		Map<String, String> map = (Map<String, String>) getItem(position);
		// contains compares maps by their entries, so two rows with the same keys and values count
		// as the same selection.
		if (selectedList.contains(map)) {
			map.put("isChecked", "0");
			selectedList.remove(map);
		} else {
			map.put("isChecked", "1");
			selectedList.add(map);
		}
		notifyDataSetChanged();
	}

	public List<Map<String, String>> getSelectedList() {
		return selectedList;
	}

	/**
	 * Each selected map's flag is reset to "0" before the list is cleared, so no row still renders
	 * as checked.
	 */
	public void setSelectedList() {
		for (Map<String, String> map : selectedList) {
			map.put("isChecked", "0");
		}
		selectedList.clear();
		notifyDataSetChanged();
	}

	private final class ViewHolder {
		private TextView titleTv = null;
		private TextView telTv = null;
		private CheckBox selectedChk = null;
	}

}
