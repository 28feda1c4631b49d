/*
 * List adapter for feedback messages with two view types: a true getMsgType picks chat_item_left
 * and type 0, false picks chat_item_right and type 1. Because getItemViewType follows the same
 * test as the layout choice, a recycled row always comes from the same side, so the holder's views
 * fit the entity.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.entities.SuggestMsgEntity;

import java.util.List;

/**
 * Rows of the feedback chat: the product manager's entries on the left, the user's on the right.
 */
public class SuggestViewAdapter extends BaseAdapter {

	private Context context;
	private List<SuggestMsgEntity> data;

	public SuggestViewAdapter(Context context, List<SuggestMsgEntity> data) {
		this.context = context;
		this.data = data;
	}

	public int getCount() {
		// data must be non-null, as there is no empty guard here.
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position).getMsgType() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestMsgEntity entity = data.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					entity.getMsgType() ? R.layout.chat_item_left : R.layout.chat_item_right, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.dateTv = (TextView) convertView.findViewById(R.id.datetime);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.nickname);
			viewHolder.textTv = (TextView) convertView.findViewById(R.id.chat_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Date, name and text are set on every bind, overwriting whatever a recycled row showed.
		viewHolder.dateTv.setText(entity.getDate());
		viewHolder.dateTv.setVisibility(View.VISIBLE);
		viewHolder.nameTv.setText(entity.getName());
		viewHolder.nameTv.setVisibility(View.VISIBLE);
		viewHolder.textTv.setText(entity.getText());
		return convertView;
	}

	private final class ViewHolder {
		private TextView dateTv;
		private TextView nameTv;
		private TextView textTv;
	}
}
