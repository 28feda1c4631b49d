/*
 * Shows the XMPP roster as an expandable tree of groups and contacts, and lets the user manage
 * both through long-press menus. reload registers one shared LazyRefresher observer on the chat,
 * group, contact and avatar providers and requeries RosterAdapter. Because onLazyRefresh calls
 * reload again, provider changes re-read the list; onPause drops the registration. A long-press
 * stores the pressed group and child positions in fields that the later dialog listeners read.
 * XMPP changes run on new threads, and messages that follow them are posted back through mHandler.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import bolts.Continuation;
import bolts.Task;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.AvatarProvider;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.ChatProvider;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.task.LazyRefresher;
import com.ralmenix.communitystaff.ui.XmppBaseFragment;
import com.ralmenix.communitystaff.ui.adapter.RosterAdapter;
import com.ralmenix.communitystaff.ui.homepage.MyCircleFragment;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.uums.UUMS;
import com.ralmenix.communitystaff.uums.response.ResponseException;
import com.ralmenix.communitystaff.uums.response.ViewUserInfoResponseJson;

/**
 *
 * 聊天列表
 */
public class ChatRosterFragment extends XmppBaseFragment implements LazyRefresher.LazyRefresherListener {
	private static final String TAG = "ChatRosterFragment";
	private static final String[] GROUPS_QUERY = new String[] { "_id", "group_name" };

	/**
	 * The listener passed here is this fragment, so LazyRefresher calls onLazyRefresh; observer is
	 * the one ContentObserver instance that is registered and unregistered everywhere below.
	 */
	private LazyRefresher lazyRefresher = new LazyRefresher(this);
	private LazyRefresher.MyObserver observer = lazyRefresher.getObserver();

	/**
	 * Created with the fragment, so posted runnables run on the thread that built it; worker
	 * threads use it to show toasts.
	 */
	private Handler mHandler = new Handler();

	private ExpandableListView mRosterTreeView;

	/**
	 * These hold adapter positions, not database ids; the long-press listener writes them, and the
	 * menu listeners and showUserDetail read them when an option is picked.
	 */
	private int mLongPressGroupId;
	private int mLongPressChildId;
	private RosterAdapter mRosterAdapter;
	/**
	 * Root view kept from onCreateView so initViews can look up the list inside it.
	 */
	private View layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");
		layout = inflater.inflate(R.layout.chat_roster_fragment, container, false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
        // The adapter must exist before onResume, because reload calls requery on it without a
        // null check.
        mRosterAdapter =  new RosterAdapter(getActivity(), "0", null); 
		mRosterTreeView.setAdapter(mRosterAdapter);
	}

	private void initViews() {
		mRosterTreeView = (ExpandableListView) layout.findViewById(R.id.roster_tree_view);

		mRosterTreeView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row view carries its group and child positions as tags; a child position of
				// -1 marks a group header row.
				int groupPos = (Integer) view.getTag(R.id.xxx01);
				int childPos = (Integer) view.getTag(R.id.xxx02);

				mLongPressGroupId = groupPos;
				mLongPressChildId = childPos;

				if (childPos == -1) {// 群组
					showGroupQuickActionBar(view.findViewById(R.id.group_name));
				} else {// 联系人
                    Contact c = mRosterAdapter.getChild(mLongPressGroupId, mLongPressChildId);
                    //判断是否是陌生人
                    if(GroupProvider.GroupConstants.PERMANENT_ANONYMOUS.equals(c.getGroupName())){
                        showAnonymousQuickActionBar(view.findViewById(R.id.avatar));
                    } else {
                        showChildQuickActionBar(view.findViewById(R.id.avatar));
                    }
				}
				return true;// consume it
			}
		});

		mRosterTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A plain tap on a contact opens the chat using its jid and alias; returning false
				// leaves the list's own click handling in place.
				Contact contact = mRosterAdapter.getChild(
						groupPosition, childPosition);
				startChatActivity(contact.getJid(), contact.getAlias());
				
				return false;
			}

		});
	}


	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();

        // Reloads only while visible; when the fragment is later shown by hide/show switching,
        // onHiddenChanged does the reload instead.
        if(!isHidden())
		    reload();
	}
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            reload();
    }


    @Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		// Stops refreshes while paused; the next reload registers the observer again.
		mContext.getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * Registers the observer and requeries the adapter. It is called from onResume,
	 * onHiddenChanged and onLazyRefresh.
	 */
	public void reload() {
		Log.d(TAG, "reload() observer:" + observer);
		// Unregistering first keeps one registration per URI when reload runs repeatedly; passing
		// true also reports changes on descendant URIs.
		mContext.getContentResolver().unregisterContentObserver(observer);
		mContext.getContentResolver().registerContentObserver(
				ChatProvider.CONTENT_URI, true, observer);
		mContext.getContentResolver().registerContentObserver(
				GroupProvider.CONTENT_URI, true, observer);
		mContext.getContentResolver().registerContentObserver(
				ContactProvider.CONTENT_URI, true, observer);
		mContext.getContentResolver().registerContentObserver(
				AvatarProvider.CONTENT_URI, true, observer);
		// The count returned by requery is passed on to MyCircleFragment.setContactsNew, but only
		// when a MyCircleFragment instance is currently set.
		int total = mRosterAdapter.requery();
		Log.d(TAG, "total:"+total);
		
		Log.d(TAG, "MyCircleActivity.instance:"+MyCircleFragment.instance);
		MyCircleFragment activity = MyCircleFragment.instance;
		if(activity != null) {
			activity.setContactsNew(total);
		}
	}


	/**
	 * Group menu: the which index 0, 1 or 2 maps to rename, add friend and delete in the order of
	 * options. Every choice first requires a connection.
	 */
	private void showGroupQuickActionBar(View view) {
		String options[] = { "更改分组名", "添加好友", "删除分组" };
		// The name is captured when the menu opens; the rename option reads it again from the
		// adapter at click time.
		final String groupName = mRosterAdapter.getGroup(mLongPressGroupId).getGroupName();

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isConnected()) {
		            T.showShort(mContext, R.string.conversation_net_error_label);
					return;
				}
				switch (which) {
				case 0:
					// An empty name or a permanent system group blocks rename, and the same test
					// blocks delete in case 2.
					if (TextUtils.isEmpty(groupName)|| GroupProvider.GroupConstants.isPermanentGroup(groupName)) {
						T.showShort(getActivity(), "系统默认分组不允许重命名");
						return;
					}
					renameRosterGroupDialog(mRosterAdapter.getGroup(
							mLongPressGroupId).getGroupName());
					break;
                case 1:
                    //判断是否为陌生人组
                    if(GroupProvider.GroupConstants.PERMANENT_ANONYMOUS.equals(groupName)){
                        T.showShort(getActivity(), "不能添加好友至陌生人分组");
                        return;
                    }
                    Intent fIntent = new Intent(getActivity(), AddFriendActivity.class);
                    fIntent.putExtra("group", groupName);
                    getActivity().startActivity(fIntent);
					break;
				case 2:
					if (TextUtils.isEmpty(groupName)
							|| GroupProvider.GroupConstants.isPermanentGroup(groupName)) {
                        T.showShort(getActivity(), "系统默认分组不允许删除 ");
						return;
					}
					DialogInterface.OnClickListener onPositiveClickListener =  new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // The removal runs on a new thread, so the confirm dialog closes
                            // without waiting for the XMPP call.
                            new Thread() {
                                @Override
                                public void run() {
                                    xmppService.removeRosterGroup(groupName);
                                }
                            }.start();
							dialog.dismiss();
						}
					};
					showDefaultConfirmDialog(
							getString(R.string.deleteGroup_title, groupName), getString(
									R.string.deleteGroup_text, groupName), onPositiveClickListener);
					break;
				}
			}
		};
		DialogMaker.getInstance(mContext).showListDialog(groupName, options, listener);
	}

	/**
	 * Asks for a new group name, starting from the current one. A trimmed empty name, a name over
	 * 30 characters or no connection returns before dismiss, so the dialog stays open; for example
	 * "  Team  " becomes "Team".
	 */
	private void renameRosterGroupDialog(final String groupName) {
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
			@Override
			public void onClick(Dialog dialog, String text) {
				final String newName = text.trim();
				if (TextUtils.isEmpty(newName)) {
					T.showLong(mContext, R.string.add_group_is_empty);
					return;
				}
				if (newName.length() > 30) {
					T.showLong(mContext, R.string.add_group_name_too_long);
					return;
				}
				if (!isConnected()) {
					T.showShort(mContext, R.string.conversation_net_error_label);
					return;
				}
				new Thread() {
					public void run() {
						// Runs off the UI thread, so the "name exists" toast must go through
						// mHandler; renaming is skipped when the new name equals the old.
						if (xmppService.isGroupExist(newName)) {
							mHandler.post(new Runnable() {
								public void run() {
                                    T.showShort(getActivity(),
											getString(R.string.roster_group_rename_exist,
                                                    newName));
								}
							});
						} else {
							if (!groupName.equals(newName))
								xmppService.renameRosterGroup(groupName, newName);
						}
					}
				}.start();
				// Dismissed right after the thread starts, so any "already exists" message appears
				// after the dialog has closed.
				dialog.dismiss();
			}
		};

		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.RenameGroup_title));
		builder.setInputButton(getString(R.string.ok), onInputClickListner);
		builder.setInputDefaultText(groupName);
		builder.setSingleLine(true);
		// Matches the 30-character check in the listener, so that check only trims what the input
		// box already limits.
		builder.setInputMaxLength(30);
		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Contact menu: which 0 to 3 maps to move group, rename, delete and view info. Jid and alias
	 * are captured when the menu opens, while view info re-reads the stored positions.
	 */
	private void showChildQuickActionBar(View view) {
        String[] options = new String[]{ 
                getString(R.string.change_contact_group), 
                getString(R.string.rename_contact), 
                getString(R.string.delete_contact), 
                getString(R.string.view_contact_info) 
                }; 
		final String userJid = mRosterAdapter.getChild(mLongPressGroupId, mLongPressChildId).getJid();
		final String userName = mRosterAdapter.getChild(mLongPressGroupId, mLongPressChildId).getAlias();

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isConnected()) {
					T.showShort(getActivity(), R.string.conversation_net_error_label);
					return;
				}
				switch (which) {
				case 0:
					moveRosterItemToGroupDialog(userJid);
					break;
				case 1:
					renameRosterItemDialog(userJid, userName);
					break;
				case 2:
					removeRosterItemDialog(userJid, userName);
					break;
				case 3:
					showUserDetail(mLongPressGroupId, mLongPressChildId);
					break;
				}
			}
		};
		DialogMaker.getInstance(mContext).showListDialog(userName, options, listener);
	}

    /**
     * Stranger menu: which 0 to 2 maps to add friend, delete and view info.
     */
    private void showAnonymousQuickActionBar(View view) {
        String[] options = new String[]{
                "加为好友",
                "删除",
                "查看资料"
        };
        final String userJid = mRosterAdapter.getChild(mLongPressGroupId, mLongPressChildId).getJid();
        final String userName = mRosterAdapter.getChild(mLongPressGroupId, mLongPressChildId).getAlias();

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isConnected()) {
                    T.showShort(getActivity(), R.string.conversation_net_error_label);
                    return;
                }
                switch (which) {
                    case 0:
                        // Adding a stranger as a friend targets the permanent ungrouped group.
                        addFriend(userJid, userName, GroupProvider.GroupConstants.PERMANENT_UNGROUP);
                        break;
                    case 1:
                        // Deletion here goes through the Smack helper's database removal, called
                        // directly in the click handler, unlike removeRosterItem used for regular
                        // contacts.
                        xmppService.getSmack().deleteRosterEntryFromDB(userJid);
                        break;
                    case 2:
                        showUserDetail(mLongPressGroupId, mLongPressChildId);
                        break;
                }
            }
        };
        DialogMaker.getInstance(mContext).showListDialog(userName, options, listener);
    }

	/**
	 * Group choice happens in SelectGroupActivity, which receives the contact's jid as the "jid"
	 * extra.
	 */
	void moveRosterItemToGroupDialog(String jid) {
        Intent fIntent = new Intent(getActivity(), SelectGroupActivity.class);
        fIntent.putExtra("jid", jid);
        getActivity().startActivity(fIntent);
	}

	/**
	 * Renames a contact's alias. Empty input restores the nickname from the UUMS user service, and
	 * other input is checked for length, connection and change.
	 */
	void renameRosterItemDialog(final String jid, final String userName) {
		CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
			@Override
			public void onClick(Dialog dialog, String text) {
				String newName = text.trim();
				if (TextUtils.isEmpty(newName)) {
					// Requires the jid to contain '@'; the account is the part before it, for
					// example "alice@host" gives "alice".
					String userAccount = jid.substring(0, jid.indexOf("@"));
                    UUMS uums = MerchantApp.getInstance().getUUMS();
                    // The success step runs on the UI thread; a response that is not ok is thrown
                    // as ResponseException, and REQUEST_FAILED_CONTINUATION handles it along with
                    // request failures.
                    uums.viewUserInfo(userAccount).onSuccess(new Continuation<ViewUserInfoResponseJson, Void>() {
                        @Override
                        public Void then(Task<ViewUserInfoResponseJson> task) throws Exception {
                            ViewUserInfoResponseJson rsp = task.getResult();
                            if (!rsp.ok()) {
                                throw new ResponseException(rsp.getReason());
                            }
                            String nickName = rsp.getNickName();
                            handleRenameAlias(jid, nickName);
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR).continueWith(UUMS.REQUEST_FAILED_CONTINUATION);
				} else {
					// Too long or offline returns before dismiss and keeps the dialog open; an
					// unchanged name closes it without any rename.
					if (newName.length() > 30) {
						T.showLong(mContext, R.string.rename_room_name_too_long);
						return;
					}
					if (!isConnected()) {
						T.showShort(mContext, R.string.conversation_net_error_label);
						return;
					}
					if (!userName.equals(newName))
						handleRenameAlias(jid, newName);
				}
				dialog.dismiss();
			}
		};
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(getString(R.string.RenameEntry_title));
		builder.setInputButton(getString(R.string.ok), onInputClickListner);
		builder.setInputDefaultText(userName);
		builder.setSingleLine(true);
		builder.setInputMaxLength(30);

		CustomDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Asks for confirmation. Connectivity is checked when the user confirms, and the XMPP removal
	 * then runs on a new thread.
	 */
	void removeRosterItemDialog(final String JID, String userName) {
        DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!isConnected()) {
                    T.showShort(mContext, R.string.conversation_net_error_label);
                    return;
                }
				Thread thread = new Thread() {
					public void run() {
						xmppService.removeRosterItem(JID);
					}
				};
				thread.start();
				dialog.dismiss();
			}
        };
        showDefaultConfirmDialog(
                getString(R.string.deleteRosterItem_title),
                getString(R.string.deleteRosterItem_text, userName),
                onPositiveClickListener);
	}

	/**
	 * Looks the contact up by its list positions and passes its jid and alias to
	 * FriendInfoActivity.
	 */
	private void showUserDetail(int groupPosition,int childPosition) {
		Contact contact= mRosterAdapter.getChild(groupPosition, childPosition);
        Intent fIntent = new Intent(getActivity(), FriendInfoActivity.class);
        fIntent.putExtra("jid", contact.getJid());
        fIntent.putExtra("alias", contact.getAlias());
        getActivity().startActivity(fIntent);
	}

	/**
	 * Asks for a verification message, then sends a friend request carrying it as the last
	 * argument of addRosterItem.
	 */
	private void addFriend(final String jid, final String alias, final String newGroupName){
        CustomDialog.OnInputClickListner onInputClickListner = new CustomDialog.OnInputClickListner() {
			@Override
			public void onClick(Dialog dialog, final String text) {		
				// Checks the local database first; an existing friend gets a toast and the input
				// dialog is not dismissed.
				boolean isMyFriend = ChatDAO.getInstance(getActivity()).checkIsMyFriend(jid);
				if(!isMyFriend) {
	                if (!isConnected()) {
	                    T.showShort(mContext, R.string.conversation_net_error_label);
	                    return;
	                }
					new Thread() {
						public void run() {
							xmppService.addRosterItem(jid, alias, newGroupName, text);
							// The "request sent" toast is posted once addRosterItem returns on the
							// worker thread.
							mHandler.post(new Runnable() {
								public void run() {
									T.showLong(getActivity(), "已发送好友申请，请等待对方验证！");
								}
							});
						}
					}.start();
					dialog.dismiss();	
				} else
					T.showLong(getActivity(), "对方已经是你的好友了！");
			}
		};
		
		showInputDialog("请输入验证信息", "确定", onInputClickListner);
	}


	/**
	 * Shared by both rename paths; renameRosterItem runs on its own thread so the caller returns
	 * at once.
	 */
	private void handleRenameAlias(final String JID, final String newName) {
		new Thread() {
			public void run() {
				xmppService.renameRosterItem(JID, newName);
			}
		}.start();
	}

	/**
	 * LazyRefresher calls this after the observer that reload registered reports a change; running
	 * reload again requeries the adapter and re-registers the observer.
	 */
	@Override
	public void onLazyRefresh() {
		reload();
	}
}
