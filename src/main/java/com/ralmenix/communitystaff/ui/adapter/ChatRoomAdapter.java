/*
 * Lists chat rooms, which are contacts with is_chatroom=1, ordered by newest last_date first.
 * requery fills chatRoomList, taking each room's unread count and member count from correlated
 * subqueries, and returns the total unread. It then notifies the list, and getView binds from
 * chatRoomList. The constructor starts with an empty list, so nothing shows until requery is
 * called.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.entities.ChatRoom;
import com.ralmenix.communitystaff.util.AvatarMixer;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomAdapter extends BaseAdapter {
	private List<ChatRoom> chatRoomList;
	private Context context;
	/**
	 * Counts incoming (direction 0) messages still at delivery_status 0 for the outer contact's
	 * JID and user_id.
	 */
	private String COUNT_MESSAGES = "select count(*) from chats"
			+ " where chats.jid = contacts.jid"
			+ " and direction=0 and delivery_status=0"
			+ " and chats.user_id=contacts.user_id";
	/**
	 * Counts the room's members that have status_mode 1 for the same user_id.
	 */
	private String COUNT_MEMBERS = "select count(*) from chatroomcontacts"
			+ " where chatroomcontacts.room_jid = contacts.jid"
			+ " and status_mode=1 and chatroomcontacts.user_id=contacts.user_id";

	/**
	 * The subqueries are aliased as messages and members so requery can read them by column name.
	 */
	private String[] CONTACT_QUERY = new String[] {
			 "_id", 
			 "jid",
			 "alias",
			 "last_message", 
			 "last_date", 
			"(" + COUNT_MESSAGES + ") AS messages",
			"(" + COUNT_MEMBERS + ") AS members", 
	};

	public ChatRoomAdapter(Context context) {
		 this.context = context;
		 chatRoomList = new ArrayList<ChatRoom>();
	}

	/**
	 * Clears and rebuilds the list from the provider. The return value is the sum of unread
	 * counts; for example, rooms with 2 and 3 unread return 5.
	 */
	public int requery() {
		if(chatRoomList != null&&chatRoomList.size()>0){
			chatRoomList.clear();
		}
		int messages = 0;
		Cursor cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI, CONTACT_QUERY,
				"is_chatroom=1", null, "last_date DESC");
		// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and 0 is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ChatRoom chatRoom = new ChatRoom();
			chatRoom.setJid(cursor.getString(cursor.getColumnIndexOrThrow("jid")));
			chatRoom.setNaturalName(cursor.getString(cursor.getColumnIndexOrThrow("alias")));
			chatRoom.setLastDate(cursor.getLong(cursor.getColumnIndexOrThrow("last_date")));
			int counts = cursor.getInt(cursor.getColumnIndexOrThrow("messages"));
			chatRoom.setNewMessageCounts(counts);
			messages += counts;
			chatRoom.setMembers(cursor.getInt(cursor.getColumnIndexOrThrow("members")));
			chatRoomList.add(chatRoom);
			cursor.moveToNext();
		}

		cursor.close();
		this.notifyDataSetChanged();
		return messages;
	}
	
	
	public class ViewHolder {
		ImageView headView;
		TextView nickView;
		TextView msgCounter;
		TextView memberCount;
	}

	@Override
	public int getCount() {
		return chatRoomList.size();
	}

	@Override
	public ChatRoom getItem(int position) {
		return chatRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the list position, not the database _id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatRoom chatRoom = getItem(position);
		return createView(chatRoom, position, convertView, parent);
	}
	
	public View createView(ChatRoom chatRoom ,int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_room_list_item, null);
			holder.headView = (ImageView) convertView.findViewById(R.id.avatar);
			holder.nickView = (TextView) convertView.findViewById(R.id.name);
			holder.msgCounter = (TextView) convertView.findViewById(R.id.msgCount);
			holder.memberCount = (TextView) convertView.findViewById(R.id.online_count);
			// The holder is stored under a resource-id key, so the plain position tag set at the
			// end of createView does not overwrite it.
			convertView.setTag(R.drawable.ic_launcher, holder);
		} else {
			holder = ((ViewHolder) convertView.getTag(R.drawable.ic_launcher));
		}

		AvatarMixer mixer = new AvatarMixer(context, chatRoom.getJid(), holder.headView);
		mixer.execute();
		holder.nickView.setText(String.valueOf(chatRoom.getNaturalName()));

		// The unread badge is hidden when the count is zero.
		if (chatRoom.getNewMessageCounts() > 0) {

			holder.msgCounter.setText(String.valueOf(chatRoom.getNewMessageCounts()));
			holder.msgCounter.setVisibility(View.VISIBLE);

		} else {
			holder.msgCounter.setVisibility(View.GONE);
		}
		holder.memberCount.setText(String.valueOf(chatRoom.getMembers()));
		convertView.setTag(position);
		return convertView;
	}

}
