/*
 * Lists door units by name, cutting names of 11 or more characters down to 9 characters plus an
 * ellipsis. The row holder is kept under the keyed tag R.id.app_name, because the plain tag is
 * overwritten with the row's position on each getView call.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.DoorNumUnit;

import java.util.List;

/**
 * @ClassName:DoorGuardAdapter
 * @Description:门户列表的adapter
 */
public class DoorGuardAdapter extends BaseAdapter {
	private static final String TAG = "DoorGuardAdapter";
	private Context mContext;
	private List<DoorNumUnit> mList;
	private int mResource;

	public DoorGuardAdapter(Context c, List<DoorNumUnit> l, int r) {
		mContext = c;
		mList = l;
		mResource = r;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not reached through the list
		// while it is null.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, mResource, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(R.id.app_name, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.app_name);
		}
		// 设置数据
		String name = mList.get(position).getName();
		holder.tv_name.setText(dealName(name));
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}

	/**
	 * @Description:门户名称过长，截取名称
	 */
	private String dealName(String n) {
		StringBuilder sb = new StringBuilder();
		// For example, a 12-character name becomes its first 9 characters plus "…", 10 characters
		// in all; a 10-character name is kept whole.
		if (n.length() >= 11) {
			sb.append(n.substring(0,9));
			sb.append("…");
		} else {
			sb.append(n);
		}
		return sb.toString();
	}

	private final class ViewHolder {
		public TextView tv_name;
		
	}
}
