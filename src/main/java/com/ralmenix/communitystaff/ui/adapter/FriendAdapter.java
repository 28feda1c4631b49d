/*
 * Lists the logged-in user's contacts that can be added to the chat room roomJid, each row with an
 * avatar, an alias and a checkbox. requery queries ContactProvider, leaving out chatroom entries
 * and contacts that already have an entry for this room and user with status_mode above 0. It then
 * rebuilds the list and redraws. Selection is not kept in the adapter: every checkbox mirrors and
 * toggles the checked state of the parent ListView, so getView requires its parent to be a
 * ListView.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.util.AvatarHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	List<Contact> list = new ArrayList<Contact>();
	private Context mContext;
	private String roomJid;

	public FriendAdapter(Context context, String roomJid) {
		mContext = context;
		this.roomJid = roomJid;
	}

	/**
	 * 从数据库中重新读一遍好友列表
	 */
	public void requery() {
		// Empties the old list object before a new one replaces it, so any other holder of that
		// list sees it empty.
		list.clear();

		list = new ArrayList<Contact>();

		// 排除已在当前聊天室中的成员
		String selectWhere = "is_chatroom" + " =0 and "
				+ "contacts" + "." + "jid"
				+ " not in (select " + "jid" + " from "
				+ "chatroomcontacts" + "  where "
				+ "room_jid" + "=? "
				+ " and " + "user_id" + "=? " + " and "
				+ "status_mode" + ">0 )";
		// The two arguments fill the two "?" placeholders in order: the room jid, then the user
		// account. Global.sLoginUser must already be set when requery runs.
		String[] selectArgs = new String[] { String.valueOf(roomJid),
				String.valueOf(Global.sLoginUser.getUserAccount()) };

		// A null projection returns every column, and getColumnIndexOrThrow below throws if any of
		// the named columns is missing.
		Cursor childCursor = this.mContext.getContentResolver().query(
				ContactProvider.CONTENT_URI, null, selectWhere, selectArgs, null);
		// The cursor starts before the first row, so the first moveToNext lands on row one; an
		// empty result ends the loop at once.
		while (childCursor.moveToNext()) {
			final Contact contact = new Contact();
			contact.setJid(childCursor.getString(childCursor
					.getColumnIndexOrThrow("jid")));
			contact.setAlias(childCursor.getString(childCursor
					.getColumnIndexOrThrow("alias")));
			contact.setStatusMessage(childCursor.getString(childCursor
					.getColumnIndexOrThrow("status_message")));
			contact.setStatusMode(childCursor.getString(childCursor
					.getColumnIndexOrThrow("status_mode")));
			contact.setLastmessage(childCursor.getString(childCursor
					.getColumnIndexOrThrow("last_message")));
			// last_date is read as a long, unlike the other fields, which are strings.
			contact.setLastDate(childCursor.getLong(childCursor
					.getColumnIndexOrThrow("last_date")));
			list.add(contact);
		}
		childCursor.close();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Contact getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = getItem(position);
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.chat_friend_list_item, null);
		}
		ImageView headView = (ImageView) convertView
				.findViewById(R.id.avatar);
		AvatarHelper.refreshCached(mContext,contact.getJid(), headView);
		TextView aliasTv = (TextView) convertView
				.findViewById(R.id.alias);
		aliasTv.setText(contact.getAlias());
		CheckBox ck = (CheckBox) convertView
				.findViewById(R.id.checker);
		// Casting the parent throws ClassCastException if the adapter is attached to anything
		// other than a ListView.
		final ListView mFriendListView = (ListView) parent;
		final int pos = position;
		// 复选框状态与ListView的勾选状态同步
		ck.setChecked(mFriendListView.isItemChecked(pos));
		// A click has already flipped the box, and this flips the ListView's state to match. If
		// both started in the same state, they stay in step.
		ck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mFriendListView.setItemChecked(
						pos,
						!mFriendListView.isItemChecked(pos));
			}
		});
		return convertView;
	}
	
	
}
