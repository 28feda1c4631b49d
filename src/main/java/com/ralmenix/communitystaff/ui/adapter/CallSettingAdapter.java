/*
 * Lists phone numbers as checkable rows and tracks which ones the user toggles on. Each row's map
 * supplies tel and isAllowCall. selectMultiChild writes an isChecked entry into that same map and
 * updates selectedList. getView then reads isChecked ahead of isAllowCall when it redraws the row.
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

public class CallSettingAdapter extends BaseAdapter {

	/**
	 * Holds only rows toggled on through selectMultiChild. A row checked by default through
	 * isAllowCall is absent until it is toggled off and on again.
	 */
	private List<Map<String, String>> selectedList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> data;
	private Context context;
	private int flag = 0;

	public CallSettingAdapter(Context context, List<Map<String, String>> data, int flag) {
		this.context = context;
		this.data = data;
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.priceTv = (TextView) convertView
					.findViewById(R.id.tv_tel);
			viewHolder.comboChk = (CheckBox) convertView
					.findViewById(R.id.chk_combo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> map = (Map<String, String>) getItem(position);
		
		if (map != null) {
			String tel = map.get("tel");
			String isAllowCall = map.get("isAllowCall");
			
			//这儿用来显示checkbox的默认选中状态
			viewHolder.comboChk.setChecked(false);
			if(isAllowCall.equals("1")){
				viewHolder.comboChk.setChecked(true);
			}else if(isAllowCall.equals("0")){
				viewHolder.comboChk.setChecked(false);
			}
			
			// A user choice in isChecked wins over isAllowCall. For example, isAllowCall 1 with
			// isChecked 0 shows the box unchecked.
			if(map.get("isChecked")!=null){
				//这儿用来保存用户选中状态，如果设置了默认选中状态这儿为空，就不会走此步骤
				String isChecked = map.get("isChecked");
				if(isChecked.equals("1"))
					viewHolder.comboChk.setChecked(true);
				else if(isChecked.equals("0"))
					viewHolder.comboChk.setChecked(false);
			}
			
			// The title view is always hidden in this list, and the number goes in priceTv.
			viewHolder.titleTv.setVisibility(View.GONE);
			viewHolder.priceTv.setText(tel);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView titleTv = null;
		private TextView priceTv = null;
		private CheckBox comboChk = null;
	}
	
	public void selectMultiChild(int i) {
		Map<String, String> map = (Map<String, String>) getItem(i);
		
		// The toggle follows what the row currently shows: isChecked if present, otherwise
		// isAllowCall. For example, isAllowCall 1 with no isChecked gives a shown value of 1, so
		// isChecked becomes 0 and the map is removed from selectedList. A second call sees 0 and
		// adds the map back.
		String shown = map.get("isChecked") != null ? map.get("isChecked") : map.get("isAllowCall");
		if ("1".equals(shown)) {
			map.put("isChecked", "0");
			selectedList.remove(map);
		} else {
			map.put("isChecked", "1");
			selectedList.add(map);
		}
		// Redraws the list so getView picks up the new isChecked value.
		this.notifyDataSetChanged();

	}

	public List<Map<String, String>> getSelectedList() {
		// Returns the adapter's own list, so later toggles change what the caller holds.
		return selectedList;
	}
	
}
