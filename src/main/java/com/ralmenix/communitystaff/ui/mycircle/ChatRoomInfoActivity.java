/*
 * Shows and edits the settings of one group chat room, identified by the jid passed in the
 * launching intent. On each resume, reload fills the views from three sources. The room's alias,
 * description and notification flags come from the contact provider, the member grid from
 * ChatRoomMemberAdapter, and the member limit and creation date from MUCManager. Every click goes
 * through the single onClick switch. Local flags are written straight through ChatDAO, while
 * moderator checks, renaming, description edits and leaving the room run on worker threads and
 * post their results back through mHandler. A content observer on the room member provider
 * requeries the grid while the screen is in the foreground.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.model.bean.ChatRoom;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.ChatRoomMemberAdapter;
import com.ralmenix.communitystaff.ui.personalcenter.PersonalInformationActivity_;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.list.ScrollGridView;
import com.ralmenix.communitystaff.util.AvatarMixer;
import com.ralmenix.communitystaff.xmpp.MUCManager;

public class ChatRoomInfoActivity extends XmppBaseActivity implements
		View.OnClickListener {

	/**
	 * Identifies the room for every query and server call; roomAlias starts as the intent value
	 * and is replaced by the stored alias in reload.
	 */
	private String roomJid;
	private String roomAlias;
	private final static String TAG = ChatRoomInfoActivity.class
			.getSimpleName();
	private ScrollGridView chat_room_member_gridview;
	private ImageView avatarView;
	private TextView aliasView, createtimeView, totalView, descriptionView;
	private LinearLayout aliasField, clearChatHistoryField, newMessageAlertField, descriptionField;
	private CheckBox newMessageAlert, showNickname;
	private Button quitButton, addMemberButton;
	private ChatRoomMemberAdapter adapter;
	/**
	 * Registered only between onResume and onPause.
	 */
	private MemberObserver memberObserver = new MemberObserver();
	/**
	 * Worker threads post their results here so that views are only touched from the thread that
	 * created the activity.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Built once in initView and handed to every adapter that reload creates.
	 */
	private View.OnClickListener inviteListener, infoListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_room_info_activity);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Listening starts on resume and stops on pause, so member changes are followed only while
		// the screen is visible; the reload right after picks up anything that changed while
		// paused.
		getContentResolver().registerContentObserver(
				ChatRoomContactProvider.CONTENT_URI, true, memberObserver);
		
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(memberObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		Log.d(TAG, "initView()");
		setCustomTitle("群聊资料");
		// The launching intent must carry an extras bundle; a missing jid leaves roomJid null for
		// every later query and server call.
		roomJid = getIntent().getExtras().getString("jid");
		roomAlias = getIntent().getExtras().getString("alias");

		chat_room_member_gridview = (ScrollGridView) this
				.findViewById(R.id.chat_room_member_gridview);
		avatarView = (ImageView) this.findViewById(R.id.avatar);
		aliasField = (LinearLayout) this.findViewById(R.id.aliasField);
		clearChatHistoryField = (LinearLayout) this
				.findViewById(R.id.clear_chat_history_field);
		newMessageAlertField = (LinearLayout) this
				.findViewById(R.id.newMessageAlert_field);
		descriptionField = (LinearLayout) this
				.findViewById(R.id.description_field);

		aliasView = (TextView) this.findViewById(R.id.alias);
		totalView = (TextView) this.findViewById(R.id.member_total);
		createtimeView = (TextView) this.findViewById(R.id.createtime);
		descriptionView = (TextView) this.findViewById(R.id.descriptionView);
		newMessageAlert = (CheckBox) this.findViewById(R.id.newMessageAlert);
		showNickname = (CheckBox) this.findViewById(R.id.showNickname);
		quitButton = (Button) this.findViewById(R.id.btn_quit);
		addMemberButton = (Button) this.findViewById(R.id.addMemberButton);

		clearChatHistoryField.setOnClickListener(this);
		aliasField.setOnClickListener(this);
		quitButton.setOnClickListener(this);
		addMemberButton.setOnClickListener(this);
		newMessageAlert.setOnClickListener(this);
		descriptionField.setOnClickListener(this);
		descriptionView.setOnClickListener(this);
		showNickname.setOnClickListener(this);

		// Member grid cells use these two listeners: one for the invite cell, the other for member
		// cells that store their adapter position as an Integer under the R.id.xxx01 tag.
		inviteListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inviteFriend();
			}
		};

		infoListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast unboxes the tag, so a view without that tag reaching this listener
				// throws.
				int postion = (Integer) v.getTag(R.id.xxx01);
				showUserInfo(postion);
			}
		};
	}

	public void reload() {
		// Defaults used when the room has no row in the contact provider: empty description, with
		// notifications and nickname display both on.
		String description = "";
		int notification = 1;
		int isShowNickname = 1;

		String selection = "jid=?";
		Cursor cursor = getContentResolver().query(ContactProvider.CONTENT_URI,
				null, selection, new String[] { roomJid }, null);
		// Only the first matching row is read, and its stored alias overrides the alias passed in
		// the intent.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			roomAlias = cursor
					.getString(cursor
							.getColumnIndexOrThrow("alias"));
			description = cursor
					.getString(cursor
							.getColumnIndexOrThrow("description"));
			notification = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("notification"));
			isShowNickname = cursor
					.getInt(cursor
							.getColumnIndexOrThrow("show_nickname"));
		}
		if (cursor != null) {
			cursor.close();
		}

		// A fresh adapter is created on every resume and requeried before its count is read for
		// the member total below.
		adapter = new ChatRoomMemberAdapter(this, roomJid, inviteListener,
				infoListener);
		chat_room_member_gridview.setAdapter(adapter);
		adapter.requery();

		// Falls back to a limit of 30 and an empty creation date when MUCManager has no info for
		// the room; with 12 members the total then reads 12/30.
		String maxUser = "30";
		String createDate = "";
		ChatRoom chatRoom = MUCManager.getRoomInfo(roomJid);
		if (chatRoom != null) {
			maxUser = chatRoom.getMaxUsers();
			createDate = chatRoom.getCreationDate();
		}
		
		aliasView.setText(roomAlias);
		totalView.setText(adapter.getCount() + "/" + maxUser);
		createtimeView.setText(createDate);
		descriptionView.setText(description);
		// A stored flag of 1 means on; any other value shows the box unchecked.
		newMessageAlert.setChecked(notification == 1 ? true : false);
		showNickname.setChecked(isShowNickname == 1 ? true : false);

		AvatarMixer mixer = new AvatarMixer(mContext, roomJid, avatarView);
		mixer.execute();
	}

	private void inviteFriend() {
		Intent fIntent = new Intent(ChatRoomInfoActivity.this,
				SelectFriendActivity.class);
		fIntent.putExtra("jid", roomJid);
		fIntent.putExtra("alias", roomAlias);
		startActivity(fIntent);
	}

	/**
	 * Opens the own profile page when the tapped member is the logged-in account in Global.mJid,
	 * otherwise the friend page with that member's jid and alias.
	 */
	private void showUserInfo(int position) {
		Contact contact = adapter.getItem(position);
		if (contact.getJid().equals(Global.mJid)) {
			Intent intent = new Intent(mContext,
					PersonalInformationActivity_.class);
			startActivity(intent);
		} else {
			Intent fIntent = new Intent(ChatRoomInfoActivity.this,
					FriendInfoActivity.class);
			fIntent.putExtra("jid", contact.getJid());
			fIntent.putExtra("alias", contact.getAlias());
			startActivity(fIntent);
		}
	}

	/**
	 * Asks for confirmation first; the connection check and the exit request happen only after the
	 * user confirms.
	 */
	private void quitChatRoom() {
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				if (!isConnected()) {
					T.showShort(mContext, R.string.conversation_net_error_label);
				} else {
					// The button stays disabled while the exit request runs, so it cannot be sent
					// twice; it is re-enabled only on failure.
					quitButton.setEnabled(false);
					new Thread() {
						public void run() {
							final boolean ret = xmppService.ExitMuc(roomJid);
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (ret) {
										// RESULT_OK tells the caller the room was left before this
										// screen closes.
										setResult(RESULT_OK);
										finish();
									} else if (quitButton != null) {
										quitButton.setEnabled(true);
									}
								} 
							});
						}
					}.start();
				}
			}
		};

		showDefaultConfirmDialog(getString(R.string.exit_groupchat_title), getString(R.string.exit_groupchat_text, roomAlias), 
				onPositiveClickListener);
	}
	
	private void showRenameRoom() {
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {

			@Override
			public void onClick(Dialog dialog, String text) {
				// The name is trimmed before the checks, so input of only spaces counts as empty;
				// the 30-character limit matches the input max length set on the dialog below.
				final String roomName = text.trim();
				if (!TextUtils.isEmpty(roomName)) {
					if (roomName.length() > 30) {
						T.showLong(mContext, R.string.rename_room_name_too_long);
					} else if (!isConnected()) {
						T.showShort(mContext, R.string.conversation_net_error_label);
					} else {
						if (xmppService.isRoomExist(roomName)) {
							T.show(mContext, getString(R.string.rename_room_exist), Toast.LENGTH_SHORT);
						} else {
							new Thread() {
								
								public void run() {
									final boolean ret = xmppService.getSmack().getMUCManager().renameRoom(roomJid, roomName);
									
									mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (ret) {
												T.show(mContext, getApplication().getString(R.string.rename_room_succeed), Toast.LENGTH_SHORT);
												
												// Only the visible alias changes here; the roomAlias
												// field keeps the old name until the next reload.
												if (aliasView != null) {
													aliasView.setText(roomName);
												}
											} else {
												T.show(mContext, getApplication().getString(R.string.rename_room_fail), Toast.LENGTH_SHORT);
											}
										}
									});
								}
							}.start();
						}
						
						// The dialog closes when the name is already taken or the rename has been
						// started; empty, too long or offline input keeps it open so the user can
						// correct it.
						dialog.dismiss();
					}
				} else {
					T.showLong(mContext, R.string.rename_room_is_empty);
				}
			}
		};
		
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.rename_room));
		builder.setInputButton(getString(R.string.ok), onInputClickListner);
		builder.setInputDefaultText(aliasView.getText().toString());
		builder.setSingleLine(true);
		builder.setInputMaxLength(30);
		CustomDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Follows the rename flow with a 200-character limit and no duplicate check; empty input is
	 * rejected, so the description cannot be cleared through this dialog.
	 */
	private void modifyRoomDescription() {
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {

			@Override
			public void onClick(Dialog dialog, String text) {
				final String description = text.trim();
				if (!TextUtils.isEmpty(description)) {
					if (description.length() > 200) {
						T.showLong(mContext, mContext.getString(R.string.rename_XXX_too_long, "200"));
					} else if (!isConnected()) {
						T.showShort(mContext, R.string.conversation_net_error_label);
					} else {
						new Thread() {
							public void run() {
								final boolean ret = xmppService.getSmack().getMUCManager().modifyRoomDescription(roomJid, description);
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										if (ret) {
											T.showShort(mContext, getApplication().getString(R.string.rename_room_desc_succeed));
											if (descriptionView != null) {
												descriptionView.setText(description);
											}
										} else {
											T.showShort(mContext, getApplication().getString(R.string.rename_room_desc_fail));
										}
									}
								});
							}
						}.start();
						
						dialog.dismiss();
					}
				} else {
					T.showLong(mContext, R.string.rename_room_desc_is_empty);
				}
			}
		};
		// Prefills the current description and reuses the view's hint as the input hint.
		showInputDialog(getString(R.string.rename_room_desc), getString(R.string.ok), 
				onInputClickListner, descriptionView.getText().toString(), descriptionView.getHint().toString());
		
	}

	/**
	 * After confirmation, deletes this room's locally stored messages through ChatDAO; no server
	 * call is made.
	 */
	private void clearChatHistory() {
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ChatDAO dao = ChatDAO.getInstance(mContext);
				dao.deleteChatsByJid(roomJid);
				dialog.dismiss();
				T.showLong(mContext, "聊天记录已删除");
			}
		};

		showDefaultConfirmDialog("提示", "确认删除" + roomAlias + "的聊天记录吗?", onPositiveClickListener);
	}

	/**
	 * Runs from a click, after the CheckBox has already toggled itself, so isChecked gives the new
	 * state, which is stored as 1 or 0.
	 */
	private void changeNotification() {
		int i = 0;
		if (newMessageAlert.isChecked()) {
			i = 1;
		}
		Log.d(TAG, "set notification:" + i);
		ChatDAO dao = ChatDAO.getInstance(mContext);
		dao.changeNotification(roomJid, i);
	}

	/**
	 * Same pattern as changeNotification, for the nickname display flag: checked is stored as 1,
	 * unchecked as 0.
	 */
	private void changeShowNickname() {
		int i = 0;
		if (showNickname.isChecked()) {
			i = 1;
		}
		Log.d(TAG, "set changeShowNickname:" + i);
		ChatDAO dao = ChatDAO.getInstance(mContext);
		dao.changeShowNickname(roomJid, i);
	}

	/**
	 * Same as the no-argument inviteFriend but takes the room values as parameters; the add-member
	 * button uses this one.
	 */
	private void inviteFriend(String roomJid, String roomAlias) {
		Intent fIntent = new Intent(mContext, SelectFriendActivity.class);
		fIntent.putExtra("jid", roomJid);
		fIntent.putExtra("alias", roomAlias);
		startActivity(fIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newMessageAlert_field:
		case R.id.newMessageAlert:
			changeNotification();
			break;
		case R.id.clear_chat_history_field:
			clearChatHistory();
			break;
		// Renaming needs moderator rights: the check runs on a worker thread, then either the
		// rename dialog or a refusal toast is shown through mHandler.
		case R.id.aliasField:
			new Thread() {
				public void run() {
					final boolean isModerator = xmppService.getSmack().getMUCManager().isModerator(roomJid, Global.mJid);
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (isModerator) {
								showRenameRoom();
							} else {
								T.showLong(mContext, "抱歉，您的权限不足");
							}
						}
					});
				}
			}.start();
			break;
		case R.id.showNickname:
			changeShowNickname();
			break;
		// Description edits are gated by the same moderator check as renaming.
		case R.id.description_field:
		case R.id.descriptionView:
			new Thread() {
				public void run() {
					final boolean isModerator = xmppService.getSmack().getMUCManager().isModerator(roomJid, Global.mJid);
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (isModerator) {
								modifyRoomDescription();
							} else {
								T.showLong(mContext, "抱歉，您的权限不足");
							}
						}
					});
				}
			}.start();
			break;
		case R.id.addMemberButton:
			inviteFriend(roomJid, roomAlias);
			break;
		case R.id.btn_quit:
			quitChatRoom();
			break;
		}
	}


	/**
	 * Requeries the member grid when anything under the chat room contact URI changes, including
	 * descendant URIs.
	 */
	private class MemberObserver extends ContentObserver {
		
		public MemberObserver() {
			super(mHandler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			// The requery is posted with a 100 ms delay instead of running at once, and it is
			// skipped if reload has not yet created an adapter.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "MemberObserver.onChange run");
					if (adapter != null) {
						adapter.requery();
					}
				}
			}, 100L);
		}
	}
}
