/*
 * Lists group names from GroupProvider, one text row each. requery rebuilds the list from a fresh
 * query, leaving out currentGroupName and the permanent anonymous group, and then redraws. Until
 * requery is called the list is empty.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.GroupProvider;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {
	List<String> list = new ArrayList<String>();
	private Context mContext;
	private String currentGroupName;

	public GroupAdapter(Context context, String currentGroupName) {
		mContext = context;
		this.currentGroupName = currentGroupName;
	}

	/**
	 * Reloads all group names except the current group and the internal anonymous group. A null
	 * currentGroupName excludes only the anonymous group.
	 */
	public void requery() {
		list.clear();
		Cursor cursor = this.mContext.getContentResolver().query(
				GroupProvider.CONTENT_URI, null, null, null, null);
		// The column index is looked up once and reused for every row.
		int idx = cursor.getColumnIndex("group_name");
		// On an empty cursor, moveToFirst leaves it after the last row, so the list stays empty
		// and observers are still notified.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String groupName = cursor.getString(idx);
			// 当前组和内部匿名组除外
			if ((currentGroupName == null || !currentGroupName
					.equals(groupName))
					&& !GroupProvider.GroupConstants.PERMANENT_ANONYMOUS
							.equals(groupName)) {
				// This reads the same column again, which gives the same value as groupName.
				list.add(cursor.getString(idx));
			}
		}
		cursor.close();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String groupname = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.chat_group_list_item, null);
		}
		TextView groupNameTv = (TextView) convertView
				.findViewById(R.id.group_name);
		// Recycled rows are fully rebound here, since their only content is the name text.
		groupNameTv.setText(groupname);
		return convertView;
	}

}
