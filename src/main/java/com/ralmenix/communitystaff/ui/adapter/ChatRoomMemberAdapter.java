/*
 * Shows a chat room's members in a grid, using rows loaded from ChatDAO or a list handed in
 * through setDataSet. requery fills memberList from the cursor for roomJid and redraws. getView
 * binds each cell's avatar, alias and click listener. The entry whose jid is "ICON" becomes the
 * invite cell and uses inviteListener, while every other member cell uses detailListener. The
 * cell's position goes under the keyed tag R.id.xxx01 on each call, and the plain tag remembers
 * which jid the cell last showed.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.util.AvatarHelper;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天室成员GridView适配器
 */
public class ChatRoomMemberAdapter extends BaseAdapter {
	private final static String TAG = "ChatRoomMemberAdapter";
	private Context context;
	/**
	 * Read once in the constructor from the "NickName" personal preference, with "" as the
	 * default; an empty value means the user's own alias is not replaced.
	 */
	private String myNickName = null;

	/**
	 * 聊天室JID
	 */
	private String roomJid;

	/**
	 * 邀请按钮监听器
	 */
	private View.OnClickListener inviteListener;
	/**
	 * 群成员展示头像的监听器
	 */
	private View.OnClickListener detailListener;

	public ChatRoomMemberAdapter(Context context, String roomJid,
			View.OnClickListener inviteListener,
			View.OnClickListener detailListener) {
		super();
		this.context = context;
		this.roomJid = roomJid;
		this.inviteListener = inviteListener;
		this.detailListener = detailListener;
		this.myNickName = PrefUtils.getPersonalString(context, "NickName", "");
	}

	/**
	 * 群成员数据
	 */
	List<Contact> memberList = new ArrayList<Contact>();

	/**
	 * 重新从数据库查一遍
	 */
	public void requery() {
		Log.d(TAG, "requery()");
		// If setDataSet was called earlier, this clears and then refills the caller's own list
		// object, because memberList holds that reference.
		if (memberList != null && memberList.size() > 0) {
			memberList.clear();
		}

		// A null cursor leaves the list empty, and observers are still notified below.
		Cursor cursor = ChatDAO.getInstance(context).getRoomMemberList(roomJid);
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Contact member = new Contact();
				member.setJid(cursor.getString(cursor
						.getColumnIndexOrThrow("jid")));
				member.setAlias(cursor.getString(cursor
						.getColumnIndexOrThrow("alias")));
				member.setAvatarUrl(cursor.getString(cursor
						.getColumnIndexOrThrow("avatar_url")));
				// 将封装的联系人添加到群成员列表
				memberList.add(member);
				cursor.moveToNext();
			}
			cursor.close();
		}
		Log.d(TAG, "memberList:" + memberList.size());
		notifyDataSetChanged();
	}

	/**
	 * The list is kept by reference, not copied, and must be non-null because getCount calls
	 * size() on it.
	 */
	public void setDataSet(List<Contact> memberList) {
		this.memberList = memberList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Contact getItem(int position) {
		return memberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.chat_room_member_gridview_item, null);
		}

		Contact member = getItem(position);
		String jid = member.getJid();
		// The plain tag is read before any keyed setTag call; keyed tags such as R.id.xxx01 are
		// stored apart from it and do not change it.
		Object tag = convertView.getTag();
		// This is written even when the rest of the binding is skipped, because a recycled cell
		// showing the same jid may now sit at a different position.
		convertView.setTag(R.id.xxx01, Integer.valueOf(position));

		// The plain tag holds the jid last bound to this view. When a recycled view already shows
		// the same jid, all other binding is skipped, including the click listener.
		if (!jid.equals(tag)) {
			ImageView avatarView = (ImageView) convertView
					.findViewById(R.id.avatar);
			TextView aliasView = (TextView) convertView
					.findViewById(R.id.alias);

			if ("ICON".equals(member.getJid())) {// 邀请按钮
				ImageUtil.loadHeadImageFromServer(member.getAvatarUrl(),
						avatarView, R.drawable.ic_add_icon, context);
				// With a null listener the cell keeps whatever click listener it had from its
				// earlier use.
				if (inviteListener != null) {
					convertView.setOnClickListener(inviteListener);
				}
			} else {
				AvatarHelper.refreshCached(context, jid, avatarView);
				convertView.setTag(R.id.xxx01,
						Integer.valueOf(position));
				if (detailListener != null) {
					convertView.setOnClickListener(detailListener);
				}
			}

			String alias = member.getAlias();
			// Only the logged-in user's own entry (jid equal to Global.mJid) takes myNickName, and
			// only when that nickname is non-empty; otherwise the database alias stays.
			if (jid.equals(Global.mJid) && !TextUtils.isEmpty(myNickName)) {
				alias = myNickName;
			}
			aliasView.setText(alias);

			// The jid is stored last, after the avatar, listener and alias are bound, so the skip
			// check above only matches fully bound cells.
			convertView.setTag(jid);
		}

		return convertView;
	}

}
