/*
 * Shows the profile of the contact whose jid arrives as an intent extra, and lets the user rename
 * its alias, toggle new-message alerts, choose its group, clear its chat history, and add or
 * remove it as a friend. onCreate binds the views and sends every click to onClick. onStart reads
 * the extras and runs loadData, which mixes local data from ContactProvider and ChatDAO with a
 * remote UUMS user-info lookup. Which controls are visible depends on whether the jid is the
 * user's own, a friend's, or a stranger's. Roster changes call xmppService on plain background
 * threads and post their results through mHandler, so views are only touched on the main thread.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.util.AvatarCacher;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

/**
 * The jid and alias fields are set in onStart and read by every click handler and dialog callback
 * below.
 */
public class FriendInfoActivity extends XmppBaseActivity implements
		View.OnClickListener {

	private ImageView avatarIv;
	private TextView nameTv;
	private TextView sexTv;
	private TextView birthdayTv;
	private TextView groupTv;
	private TextView aliasTv;
	private Button deleteFriendBtn;
	private Button addFriendBtn;
	private LinearLayout clearChatHistoryField;
	private LinearLayout newMessageAlertField;
	private LinearLayout groupField;
	private LinearLayout formField;
	private LinearLayout nicknameField;
	private LinearLayout birthdayField;
	private CheckBox newMessageAlert;

	/**
	 * Holds only the group name from the provider row; it stays an empty Contact when the jid is
	 * not a friend or no row matches.
	 */
	private Contact contact;
	/**
	 * Alias passed in the intent; it is used in the clear-history prompt and the add request, and
	 * a rename does not change it.
	 */
	private String alias;
	private String jid;
	private String editorText;
	/**
	 * Created during construction on the main thread, so runnables posted from worker threads run
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.chat_friend_info_activity);

		clearChatHistoryField = (LinearLayout) findViewById(R.id.clear_chat_history_field);
		newMessageAlertField = (LinearLayout) findViewById(R.id.newMessageAlert_field);
		groupField = (LinearLayout) findViewById(R.id.group_field);
		formField = (LinearLayout) findViewById(R.id.form_field);
		nicknameField = (LinearLayout) findViewById(R.id.nickNameField);
		birthdayField = (LinearLayout) findViewById(R.id.birthdayField);

		newMessageAlert = (CheckBox) findViewById(R.id.newMessageAlert);
		avatarIv = (ImageView) findViewById(R.id.avatar);
		nameTv = (TextView) findViewById(R.id.name);
		aliasTv = (TextView) findViewById(R.id.alias);
		sexTv = (TextView) findViewById(R.id.sex);
		birthdayTv = (TextView) findViewById(R.id.birthday);
		groupTv = (TextView) findViewById(R.id.group);
		deleteFriendBtn = (Button) findViewById(R.id.btn_delete_friend);
		addFriendBtn = (Button) findViewById(R.id.btn_add_friend);

		deleteFriendBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		clearChatHistoryField.setOnClickListener(this);
		nicknameField.setOnClickListener(this);
		// For a CheckBox the checked state flips before the click listener runs, so
		// changeNotification reads the new value.
		newMessageAlert.setOnClickListener(this);
		groupField.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The launching intent must carry a jid extra containing '@', because loadData cuts the
		// account name at that character.
		Bundle extras = getIntent().getExtras();
		jid = extras.getString("jid");
		alias = extras.getString("alias");
		setCustomTitle("个人资料");
		// Running this on every onStart reloads the screen when the user comes back, for example
		// after choosing a group in SelectGroupActivity.
		loadData(mContext, jid);
	}

	/**
	 * Sets control visibility, fills the group, alias and alert toggle from local storage, shows
	 * any cached avatar, then asks UUMS for name, birthday, sex and avatar.
	 */
	private void loadData(Context context, String jid) {
		boolean isMyFriend = ChatDAO.getInstance(mContext).checkIsMyFriend(jid);
		// Own profile hides the form and both buttons; a friend hides only the add button; anyone
		// else loses nickname, birthday, form and delete.
		if (jid.equals(Global.mJid)) {
			formField.setVisibility(View.GONE);
			addFriendBtn.setVisibility(View.GONE);
			deleteFriendBtn.setVisibility(View.GONE);
		} else {
			if (isMyFriend) {
				addFriendBtn.setVisibility(View.GONE);
			} else {
				nicknameField.setVisibility(View.GONE);
				birthdayField.setVisibility(View.GONE);
				formField.setVisibility(View.GONE);
				deleteFriendBtn.setVisibility(View.GONE);
			}
		}

		contact = new Contact();
		// Alerts count as on unless a friend's provider row stores a different value.
		int notification = 1;
		if(isMyFriend) {
			String selection = "jid=?";
			// Only the first row matching the jid is read.
			Cursor cursor = getContentResolver().query(
					ContactProvider.CONTENT_URI, null, selection,
					new String[] { jid }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contact.setJid(cursor.getString(cursor.getColumnIndexOrThrow("jid")));
				contact.setAlias(cursor.getString(cursor.getColumnIndexOrThrow("alias")));
				contact.setGroupName(cursor.getString(cursor.getColumnIndexOrThrow("group_name")));
				notification = cursor.getInt(cursor.getColumnIndexOrThrow("notification"));
			}
			cursor.close();	
		}
		// The alias shown comes from ChatDAO, while the group comes from the provider row above.
		Contact c = ChatDAO.getInstance(mContext).getContactByJid(jid);
		groupTv.setText(contact.getGroupName());
		aliasTv.setText(c.getAlias());
		newMessageAlert.setChecked(notification == 1);
		// A cached avatar URL is shown at once so the image does not wait for the remote lookup.
		String url = AvatarCacher.get(jid);
		if( url != null ) {
			ImageUtil.loadHeadImageFromServer(url, avatarIv, R.drawable.avatar_placeholder, mContext);
		}
		// For example, "alice@host" gives the account "alice".
		String userAccount = jid.substring(0, jid.indexOf("@"));
		// The callback runs on the UI thread; a response that is not ok throws ResponseException,
		// and that error, like any failed request, goes on to REQUEST_FAILED_CONTINUATION.
		MerchantApp.getInstance().getUUMS().viewUserInfo(userAccount).onSuccess(
				new Continuation<ViewUserInfoResponseJson, Void>() {
					@Override
					public Void then(Task<ViewUserInfoResponseJson> task)
							throws Exception {
						ViewUserInfoResponseJson rsp = task.getResult();
						if (!rsp.ok()) {
							throw new ResponseException(rsp.getReason());
						}
						nameTv.setText(rsp.getNickName());
						birthdayTv.setText(rsp.getBirthday());
						// A sex value of "1" selects one label and any other value the other.
						if (rsp.getSex().equals("1")) {
							sexTv.setText("男");
						} else {
							sexTv.setText("女");
						}
						
						// The avatar is reloaded when the path is null or differs from the image
						// view's tag; the path is cached for the jid either way.
						if (rsp.getImagePath() == null
								|| !rsp.getImagePath().equals(avatarIv.getTag())) {
							ImageUtil.loadHeadImageFromServer(
									rsp.getImagePath(), avatarIv,
									R.drawable.avatar_placeholder, mContext);
						}
						AvatarCacher.cache(jid, rsp.getImagePath(), true);
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR).continueWith(
				UUMS.REQUEST_FAILED_CONTINUATION);
	}

	/**
	 * After confirmation, deletes the local chat records for this jid; the roster entry is left
	 * alone.
	 */
	private void clearChatHistory() {
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				ChatDAO dao = ChatDAO.getInstance(FriendInfoActivity.this);
				dao.deleteChatsByJid(jid);
				dialog.dismiss();
				T.showLong(FriendInfoActivity.this, "聊天记录已删除");
			}
		};
		showDefaultConfirmDialog("提示", "确认删除" + alias + "的聊天记录吗?", onPositiveClickListener);
	}

	// 删除好友
	void removeRosterItemDialog(final String JID, final String userName) {
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (!isConnected()) {
					T.showShort(mContext, R.string.conversation_net_error_label);
					return;
				}
				deleteFriendBtn.setEnabled(false);
				dialog.dismiss();
				Thread thread = new Thread() {
					public void run() {
						final boolean ret = xmppService.removeRosterItem(JID);
						mHandler.post(new Runnable() {
							public void run() {
								if (ret) {
									setResult(RESULT_OK);
									finish();
								} else {
									if (deleteFriendBtn != null)
											deleteFriendBtn.setEnabled(true);
								}
							}
						});
					}
				};
				thread.start();
			}
		};

		String title = getString(R.string.deleteRosterItem_title);
		String text = getString(R.string.deleteRosterItem_text, userName);
		showDefaultConfirmDialog(title, text, onPositiveClickListener);
	}
	/**
	 * 添加好友
	 */
	private void addFriend(String jid, String alias, String newGroupName) {
		// 弹出添加好友验证信息输入框
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
			// Checks run in order: already a friend, message longer than 30 characters, no
			// connection. Each one shows a toast and returns with the dialog still open.
			public void onClick(final Dialog dialog, final String message) {
				boolean isMyFriend = ChatDAO
						.getInstance(mContext)
						.checkIsMyFriend(jid);

				if(isMyFriend) {
					T.showLong(FriendInfoActivity.this, "对方已经是你的好友了！");
					return;
				}
			        
				if (message.length() > 30){
					T.showLong(mContext, "长度不能超过30");
					return;
				}

				if (!isConnected()) {
					T.showShort(mContext, R.string.conversation_net_error_label);
					return;
				}
				addFriendBtn.setEnabled(false);
				dialog.dismiss();
				// The request runs off the main thread. On success the screen closes; on failure
				// the button is enabled again so the user can retry.
				Thread thread = new Thread() {
					public void run() {
						final boolean ret = xmppService.addRosterItem(jid, alias, newGroupName, message);
						mHandler.post(new Runnable() {
							public void run() {
								if (ret) {
									finish();
									T.showLong(FriendInfoActivity.this, "已发送好友申请，请等待对方验证！");
								} else {
									T.showLong(FriendInfoActivity.this, "好友申请发送失败！");
									if (addFriendBtn != null)
										addFriendBtn.setEnabled(true);
								}
							}
						});
					}
				};
				thread.start();
			}
		};
		showInputDialog("请输入验证信息", "确定", onInputClickListner);
	}
	private void changeNotification() {
		// The checkbox state is stored as 1 for checked and 0 for unchecked, the same encoding
		// loadData reads back.
		int i = newMessageAlert.isChecked() ? 1 : 0;
		Log.d("XmppBaseActivity", "set notification:" + i);
		ChatDAO.getInstance(mContext).changeNotification(jid, i);;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.nickNameField:
			showRenameAlias();
			break;
		case R.id.newMessageAlert_field:
		case R.id.newMessageAlert:
			changeNotification();
			break;
		case R.id.group_field:
			Intent fIntent = new Intent(this, SelectGroupActivity.class);
			fIntent.putExtra("jid", jid);
			startActivity(fIntent);
			break;
		case R.id.clear_chat_history_field:
			clearChatHistory();
			break;
		case R.id.btn_add_friend:
			// A contact added from here goes into the PERMANENT_UNGROUP group.
			addFriend(jid, alias, GroupProvider.GroupConstants.PERMANENT_UNGROUP);
			break;
		case R.id.btn_delete_friend:
			removeRosterItemDialog(jid, alias);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens an input dialog filled with the current alias. Blank input resets the alias to the
	 * contact's remote nickname. Non-blank input must be at most 30 characters, and a connection
	 * is required.
	 */
	private void showRenameAlias() {
		// 弹出修改备注名输入框
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
			public void onClick(final Dialog dialog, final String text) {
				String newName = text.trim();
				if(TextUtils.isEmpty(newName)) {
					String userAccount = jid.substring(0, jid.indexOf("@"));	///移除JID中的域名
					MerchantApp.getInstance().getUUMS().viewUserInfo(userAccount).onSuccess(
							new Continuation<ViewUserInfoResponseJson, Void>() {
								@Override
								public Void then(Task<ViewUserInfoResponseJson> task)
										throws Exception {
									ViewUserInfoResponseJson rsp = task.getResult();
									if (!rsp.ok()) {
										throw new ResponseException(rsp.getReason());
									}
									
									String nickName = rsp.getNickName();
									handleRenameAlias(nickName);
									return null;
								}
							}, Task.UI_THREAD_EXECUTOR).continueWith(
							UUMS.REQUEST_FAILED_CONTINUATION);
					
				} else {
					
					if (newName.length() > 30)  {
						T.showLong(FriendInfoActivity.this, R.string.rename_room_name_too_long);
						return;
					}

					if(!isConnected()) {
						T.showShort(FriendInfoActivity.this, R.string.conversation_net_error_label);
						return;
					}
					handleRenameAlias(newName);
				}
				// Reached right after a blank entry starts the nickname request, or after a valid
				// name is handed to handleRenameAlias; failed checks return earlier and leave the
				// dialog open.
				dialog.dismiss();
			}
		};

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.rename_remark));
		builder.setInputButton(getString(R.string.ok), onInputClickListner);
		builder.setInputDefaultText(aliasTv.getText().toString());
		builder.setSingleLine(true);
		// The dialog also limits input to 30 characters, the same limit checked in the listener.
		builder.setInputMaxLength(30);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Renames the roster item on a background thread, then sets aliasTv to the new name on the
	 * main thread; the rename call's return value is not read.
	 */
	private void handleRenameAlias(final String newName) {
		Thread thread = new Thread() {
			public void run() {
				xmppService.renameRosterItem(jid, newName);
				mHandler.post(new Runnable() {
					public void run() {
						if(aliasTv != null) {
							aliasTv.setText(newName);
						}
					}
				});
			}
		};
		thread.start();
	}
}
