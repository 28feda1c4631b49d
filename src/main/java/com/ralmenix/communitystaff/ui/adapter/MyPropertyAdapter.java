package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.model.bean.Unread;
import com.ralmenix.communitystaff.util.TimeUtils;
import com.ralmenix.communitystaff.xmpp.XmppMsgHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName:MyPropertyAdapter
 * @Description:我的物业列表适配器
 */
public class MyPropertyAdapter extends BaseAdapter {
	private static final String TAG = "MyPropertyAdapter";
	private Context mContext;

	// 对象
	private List<Unread> contactList;

	/**
	 * Starts true so the first page is always requested.
	 */
	boolean hasNextPage = true;

	public MyPropertyAdapter(Context context) {
		mContext = context;
		contactList = new ArrayList<Unread>();
	}

	/**
	 * @Description: 重新从数据库查一遍
	 */
	public int requery(int pageNum, int PageSize) {
		// Page 1 replaces the list and later pages append to it. The return value is the sum of
		// delivery_status over this page's rows only, not the whole list.
		if (pageNum == 1 && contactList != null && contactList.size() > 0) {
			contactList.clear();
		}
		Cursor c = ChatDAO.getInstance(mContext).getPropertyAnnounceList(
				pageNum, PageSize);
		c.moveToFirst();
		int count = 0;
		while (!c.isAfterLast()) {
			final Unread contact = new Unread();
			contact.setId(c.getString(c
					.getColumnIndexOrThrow("_id")));
			contact.setJid(c.getString(c
					.getColumnIndexOrThrow("tag_id")));
			contact.setTitle(c.getString(c
					.getColumnIndexOrThrow("title")));
			contact.setContent(c.getString(c
					.getColumnIndexOrThrow("message")));
			contact.setDate(c.getLong(c
					.getColumnIndexOrThrow("date")));
			contact.setType(c.getInt(c
					.getColumnIndexOrThrow("type")));
			int unread = c.getInt(c
					.getColumnIndexOrThrow("delivery_status"));
			contact.setUnread(unread);
			count += contact.getUnread();
			contactList.add(contact);
			c.moveToNext();
		}

		// A short page ends paging. A full page sets true even when it was the last one, so the
		// next fetch returns zero rows and then sets false. For example, with 20 rows and PageSize
		// 10, pages 1 and 2 are full and page 3 is empty.
		if (c.getCount() < PageSize) {
			hasNextPage = false;
		} else {
			hasNextPage = true;
		}
		c.close();
		notifyDataSetChanged();
		return count;
	}

	public boolean hasNextPage() {
		return hasNextPage;
	}

	@Override
	public int getCount() {
		return contactList == null ? 0 : contactList.size();
	}

	@Override
	public Unread getItem(int position) {
		return contactList.get(position);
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_my_property_list, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.iv_dot = (ImageView) convertView.findViewById(R.id.iv_dot);
			// The holder is kept under a keyed tag because the plain tag is overwritten with the
			// position below.
			convertView.setTag(R.id.app_name, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.app_name);
		}// 赋值
		Unread contact = getItem(position);
		//标题
		holder.tv_title.setText(contact.getTitle());
		//内容
		String message = XmppMsgHelper.parse(contact.getType(),
				contact.getContent());
		holder.tv_detail.setText(message);
		//日期
		String date = TimeUtils.getChatTime(contact.getDate());
		holder.tv_date.setText(date);
		//是否已读
		if (contact.getUnread() == 0) {
			// A delivery_status of 0 shows the dot and any other value hides it. INVISIBLE keeps
			// the dot's space, so row layout does not shift.
			holder.iv_dot.setVisibility(View.VISIBLE);// 未读
		} else {
			holder.iv_dot.setVisibility(View.INVISIBLE);// 已读
		}
		// 为了获取item的布局用的
		convertView.setTag(Integer.valueOf(position));
		return convertView;
	}

	private final class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
		public TextView tv_detail;
		public ImageView iv_dot;
	}

}
