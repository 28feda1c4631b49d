/*
 * Shows the user's chat rooms in a list and keeps it current while the fragment is visible. reload
 * registers the LazyRefresher observer on the chat, contact and chat-room contact providers,
 * requeries the adapter and passes the returned total to MyCircleFragment. Changes seen by the
 * observer come back through onLazyRefresh, which calls reload again, and onPause unregisters the
 * observer. A long press opens an action list to invite friends, rename the room, show room info
 * or quit. Rename and quit do their network work on worker threads, and the rename result is
 * posted back through mHandler.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.task.LazyRefresher;
import com.ralmenix.communitystaff.task.LazyRefresher.LazyRefresherListener;
import com.ralmenix.communitystaff.ui.XmppBaseFragment;
import com.ralmenix.communitystaff.ui.adapter.ChatRoomAdapter;
import com.ralmenix.communitystaff.ui.homepage.MyCircleFragment;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog.OnInputClickListner;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;

/**
 * 聊天室列表fragment
 * 
 */
public class ChatRoomFragment extends XmppBaseFragment implements LazyRefresherListener{

	private static final String TAG = "ChatRoomFragment";

	private ListView mChatRoomListView;
	private ChatRoomAdapter chatRoomAdapter;

	/**
	 * The refresher wraps this fragment as its listener; its single observer is registered on all
	 * three provider URIs, and the changes it sees arrive as onLazyRefresh.
	 */
	private LazyRefresher lazyRefresher = new LazyRefresher(this);
	private LazyRefresher.MyObserver observer = lazyRefresher.getObserver();
	
	/**
	 * Created on the main thread so the rename result can be toasted from the worker thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.chat_room_fragment, container,
				false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
		chatRoomAdapter = new ChatRoomAdapter(getActivity());
		mChatRoomListView.setAdapter(chatRoomAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment skips the reload here; onHiddenChanged reloads once the fragment is
		// shown.
		if (!isHidden()) {
			reload();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops listening for data changes while paused; onResume registers the observer again
		// through reload.
		mContext.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void reload() {
		Log.d(TAG, "reload() observer:" + observer);
		// reload runs on resume, on unhide and on every lazy refresh, so the observer is removed
		// first to keep it registered once per URI.
		mContext.getContentResolver().unregisterContentObserver(observer);
		mContext.getContentResolver().registerContentObserver(
		        ChatProvider.CONTENT_URI, true, observer);
		mContext.getContentResolver().registerContentObserver(
		        ContactProvider.CONTENT_URI, true, observer);
		mContext.getContentResolver().registerContentObserver(
		        ChatRoomContactProvider.CONTENT_URI, true, observer);
		// The count returned by requery goes to MyCircleFragment through its static instance,
		// which is skipped when that instance is null.
		int total = chatRoomAdapter.requery();
		MyCircleFragment activity = MyCircleFragment.instance;
		if (activity != null) {
			activity.setChatroomsNew(total);
		}
	}

	private void initViews(View layout) {
		mChatRoomListView = (ListView) layout.findViewById(R.id.chatroom_listview);
		
		mChatRoomListView.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String chatRoomJid = chatRoomAdapter.getItem(position).getJid();
					String chatRoomAlias = chatRoomAdapter.getItem(position).getNaturalName();
					startChatActivity(chatRoomJid, chatRoomAlias);
				}
			});
		
		mChatRoomListView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					showRoomQuickActionBar(view, position, id);
					// Returning true consumes the long press, so the item click listener does not
					// also open the chat.
					return true;
				}
			});
	}
	
	private void showRoomQuickActionBar(View v, int pos, long id) {
		// The order of these labels must match the switch indexes 0 to 3 in the click listener
		// below.
		String[] actionItems = { "添加好友", getString(R.string.rename_room),
				"群资料", "退出群" };
		
		final String roomJid = chatRoomAdapter.getItem(pos).getJid();
		final String roomAlias = chatRoomAdapter.getItem(pos).getNaturalName();
		
		OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int item) {
				switch (item) {
				case 0: // 邀请好友
					inviteFriend(roomJid, roomAlias);
					break;
				case 1:// 修改群名称
					showRenameRoom(roomJid, roomAlias);
					break;
				case 2:// 群资料
					showRoomInfo(roomJid, roomAlias);
					break;
				case 3:// 退群
					quitChatRoom(roomJid, roomAlias);
					break;
				}
			}
		};

		DialogMaker.getInstance(mContext).showListDialog(roomAlias, actionItems, clickListener);
	}
	
	/**
	 * 邀请好友
	 */
	private void inviteFriend(String roomJid, String roomAlias) {
		Intent fIntent = new Intent(getActivity(), SelectFriendActivity.class);
		fIntent.putExtra("jid", roomJid);
		fIntent.putExtra("alias", roomAlias);
		getActivity().startActivity(fIntent);
	}
	
	/**
	 * 展示群名称修改界面
	 */
	private void showRenameRoom(final String roomJid, String roomAlias) {
		OnInputClickListner whiteListner = new OnInputClickListner() {
			@Override
			public void onClick(Dialog dialog, String text) {
				// The input is trimmed first, so input of only spaces counts as empty and gets the
				// rename_room_is_empty message.
				final String roomName = text.trim();
				if (!TextUtils.isEmpty(roomName)) {
					// The builder also limits input to 30 characters; this check covers the
					// trimmed text in the listener itself.
					if (roomName.length() > 30) {
						com.ralmenix.communitystaff.ui.widget.T.showLong(mContext, R.string.rename_room_name_too_long);
					} else if (!isConnected()) {
						com.ralmenix.communitystaff.ui.widget.T.showShort(mContext, R.string.conversation_net_error_label);
					} else {
						// If the name is already taken, a toast is shown and the dialog is still
						// dismissed, because the dismiss after this if/else covers both branches.
						if (xmppService.isRoomExist(roomName)) {
							com.ralmenix.communitystaff.ui.widget.T.show(mContext, getString(R.string.rename_room_exist), Toast.LENGTH_SHORT);
						} else {
							new Thread() {
								@Override
								public void run() {
									// The rename runs through the MUC manager on a worker thread,
									// and its boolean result is shown as a success or failure
									// toast on the main thread.
									final boolean ret = xmppService.getSmack().getMUCManager().renameRoom(roomJid, roomName);
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (ret) {
												com.ralmenix.communitystaff.ui.widget.T.show(mContext,
														mContext.getString(R.string.rename_room_succeed),
														Toast.LENGTH_SHORT);
											} else {
												com.ralmenix.communitystaff.ui.widget.T.show(mContext,
														mContext.getString(R.string.rename_room_fail),
														Toast.LENGTH_SHORT);
											}
										}
									});
								}
							}.start();
						}
						dialog.dismiss();
					}
				} else {
					com.ralmenix.communitystaff.ui.widget.T.showLong(mContext, R.string.rename_room_is_empty);
				}
			}
		};
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.rename_room));
		builder.setInputButton(getString(R.string.ok), whiteListner);
		// The input is prefilled with the room's current name, so the user edits it rather than
		// retyping it.
		builder.setInputDefaultText(roomAlias);
		builder.setSingleLine(true);
		builder.setInputMaxLength(30);
		CustomDialog dg = builder.create();
		dg.show();
	}
	
	/**
	 * 展示群信息
	 */
	private void showRoomInfo(String roomJid, String roomAlias) {
		Intent intent = new Intent(mContext, ChatRoomInfoActivity.class);
		intent.putExtra("jid", roomJid);
		intent.putExtra("alias", roomAlias);
		getActivity().startActivity(intent);
	}
	
	/**
	 * 退出群聊天
	 */
	private void quitChatRoom(final String roomJid, String roomAlias) {
		OnClickListener onPositiveClickListener = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The confirm dialog closes before the connection check, so when offline only the
				// network error toast remains.
				dialog.dismiss();
				if (!isConnected()) {
					com.ralmenix.communitystaff.ui.widget.T.showShort(mContext, R.string.conversation_net_error_label);
				} else {
					new Thread() {
						@Override
						public void run() {
							// Leaving the room runs on a worker thread, and no result is reported
							// back to the UI here.
							xmppService.ExitMuc(roomJid);
						}
					}.start();
				}
			}
		};
		showDefaultConfirmDialog(
		        getString(R.string.exit_groupchat_title),  
		        getString(R.string.exit_groupchat_text, roomAlias),
		        onPositiveClickListener);
	}

	@Override
	public void onLazyRefresh() {
		reload();
	}
}
