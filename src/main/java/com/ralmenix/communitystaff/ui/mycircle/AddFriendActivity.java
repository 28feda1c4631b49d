/*
 * Lets the user find another user by phone number, typed in or picked from the device contacts,
 * and send that user a friend request. Typing in the number box shows or hides the search button,
 * and a search runs the server lookup on a worker thread. The result is posted back to the main
 * thread, where it replaces the list contents with zero or one contact. Each row's add action
 * opens a dialog for a verification message; the roster request then goes out on a worker thread
 * and the activity finishes. The target group comes from the "group" intent extra when it is
 * non-empty.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.GroupProvider.GroupConstants;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.ContactsListAdapter;
import com.ralmenix.communitystaff.ui.widget.ClearEditText;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.CustomDialog.OnInputClickListner;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加联系人
 */
public class AddFriendActivity extends XmppBaseActivity implements
        OnItemClickListener, OnClickListener {

    private final static String TAG = "SelectFriendActivity";
    /**
     * Request code for the device contact picker; onActivityResult only reads a result that
     * carries this code.
     */
    private final int REQUEST_CONTACT = 1000; // 选择手机联系人返回值

    private Context mContext;

    private ListView mContactListView;
    private ContactsListAdapter contactsListAdapter;
    /**
     * Backing list handed to contactsListAdapter; searchFriendByPhone clears and refills it on the
     * main thread, so it holds at most one contact.
     */
    private List<Contact> contacts;
    private String phoneNumber;// 输入的电话号码
    private Button searchBtn;// 搜索
    private Button importBtn;// 从手机通讯录选择
    private ClearEditText number;// 电话号码输入框

    /**
     * Set before the search thread starts and cleared only in the callback posted back to the main
     * thread, so repeated clicks while a lookup is in flight return early.
     */
    private boolean isSearching = false;// 是否正在查找联系人

    /**
     * Group passed to addRosterItem; it keeps this default unless the launching intent supplies a
     * non-empty "group" extra.
     */
    private String groupName = GroupConstants.PERMANENT_UNGROUP;
    /**
     * Created with the activity on the main thread, so runnables posted from addFriend's worker
     * thread can show toasts and call finish.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.chat_add_friend_acticty);
        View titleView = View.inflate(this, R.layout.title_bar_btns, null);
        titleCustom.addView(titleView);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView() {
        // The activity may be started with no extras at all, and both null checks keep getString
        // from running on a missing Bundle.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String group = getIntent().getExtras().getString("group");
            if (!TextUtils.isEmpty(group)) {
                groupName = group;
            }
        }

        OnClickListener addFriend = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag is cast to Integer and used as the adapter position, so
                // any view wired to this listener must carry an Integer tag.
                int position = (Integer) v.getTag();
                Contact contact = contactsListAdapter.getItem(position);
                // 是否自己
                if (contact.getJid().equals(Global.mJid)) {
                    T.showLong(mContext, "不能添加自己为好友");
                } else {
                    addFriend(contact.getJid(), contact.getAlias(), groupName);
                }
            }
        };

        OnClickListener showContactInfo = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Contact contact = contactsListAdapter.getItem(position);
                showInfo(contact.getJid(), contact.getAlias());
            }
        };

        setCustomTitle("添加联系人");

        mContactListView = (ListView) findViewById(R.id.contact_listview);
        mContactListView.setOnItemClickListener(this);
        contacts = new ArrayList<Contact>();
        contactsListAdapter = new ContactsListAdapter(this, contacts,
                showContactInfo, addFriend);
        mContactListView.setAdapter(contactsListAdapter);

        number = (ClearEditText) findViewById(R.id.search_number);
        searchBtn = (Button) findViewById(R.id.btn_search);
        searchBtn.setOnClickListener(this);

        importBtn = (Button) findViewById(R.id.btn_one);
        importBtn.setText("从通信录添加");
        importBtn.setOnClickListener(this);

        // 搜索按钮初始为不可见
        searchBtn.setVisibility(View.INVISIBLE);
        // 对number添加监听
        number.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Any non-empty text shows the button and an empty box hides it again.
                // searchFriendByPhone still repeats its own checks, because it is also called from
                // the contact picker path.
                if (number.getText().toString().length() == 0) {
                    searchBtn.setVisibility(View.INVISIBLE);
                } else {
                    searchBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Converts the adapter position to a child index of the visible rows. For example,
        // position 5 with first visible position 3 gives child 2, and getView is then called with
        // that child as the convert view so the row is rebound in place.
        int realPosition = position
                - mContactListView.getFirstVisiblePosition();
        View v = mContactListView.getChildAt(realPosition);
        mContactListView.getAdapter().getView(position, v, mContactListView);
    }

    @Override
    public void onClick(View v) {
        // Only btn_one and btn_search register this activity as their listener; any other id does
        // nothing.
        switch (v.getId()) {
        case R.id.btn_one:
            showSelectContact();
            break;
        case R.id.btn_search:
            searchFriendByPhone();
            break;
        }
    }

    /**
     * 根据电话搜索好友
     */
    private void searchFriendByPhone() {
        if (isSearching) {
            return;
        }
        phoneNumber = number.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            T.showLong(AddFriendActivity.this, "请输入电话号码");
            return;
        }
        // Only a minimum length is checked: a 10-character entry is rejected, while 11 or more
        // characters pass, with no upper limit.
        if (phoneNumber.length() < 11) {
            T.showLong(AddFriendActivity.this, "号码长度不正确");
            return;
        }

        if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
            return;
        }

        isSearching = true;
        // Created on the main thread, so the runnable posted from the worker changes contacts and
        // the adapter on the UI thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //通过服务器查找好友
                final Contact contact = xmppService
                        .searchContactInfoByEmail(phoneNumber);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "contact:" + contact);
                        isSearching = false;
                        // On a miss the list is cleared so an earlier result does not stay on
                        // screen; on a hit the list is replaced by the single match.
                        if (contact == null) {
                            T
                                    .showShort(mContext, "找不到联系人！");
                            contacts.clear();
                            contactsListAdapter.notifyDataSetChanged();
                        } else {
                            contacts.clear();
                            contacts.add(contact);
                            contactsListAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 添加好友
     */
    private void addFriend(final String jid, final String alias,
            final String groupName) {
        // Runs when the dialog's confirm button is pressed. Checks run in order: already a friend
        // in the local database, message over 30 characters, then no connection. The dialog is
        // dismissed only in the success branch, so after any failed check it stays open for
        // another try.
        OnInputClickListner clickListner = new OnInputClickListner() {
            @Override
            public void onClick(Dialog dialog, final String validate) {
                boolean isMyFriend = ChatDAO.getInstance(mContext)
                        .checkIsMyFriend(jid);
                if (isMyFriend) {
                    T.showLong(mContext, "对方已经是你的好友了！");
                } else if (validate.length() > 30) {
                    T.showLong(mContext, "长度不能超过30");
                } else if (!isConnected()) {
                    T.showShort(mContext,
                            R.string.conversation_net_error_label);
                } else {
                    // addRosterItem runs on a worker thread; the toast and finish are posted
                    // through mHandler once it returns, while the dialog is dismissed at once
                    // without waiting for the send.
                    new Thread() {
                                public void run() {
                                    xmppService.addRosterItem(jid, alias, groupName, validate);
                                    mHandler.post(new Runnable() {
                                                public void run() {
                                                    T
                                                            .showLong(
                                                                    mContext,
                                                                    "已发送好友申请，请等待对方验证！");
                                                    finish();
                                                }
                                            });
                                }
                            }.start();
                    dialog.dismiss();
                }
            }
        };
        
        //加好友请求内容显示dialog
        showInputDialog("请输入验证信息", "确定", clickListner);
    }

    /**
     * Opens FriendInfoActivity for the tapped row, passing its jid and alias as extras.
     */
    private void showInfo(String contactJid, String alias) {
        Intent fIntent = new Intent(AddFriendActivity.this,
                FriendInfoActivity.class);
        fIntent.putExtra("jid", contactJid);
        fIntent.putExtra("alias", alias);
        startActivity(fIntent);
    }

    /**
     * 显示手机联系人的界面
     */
    private void showSelectContact() {
        // ACTION_PICK on the contacts URI lets the user choose one device contact; the choice
        // arrives in onActivityResult under REQUEST_CONTACT.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);// Pick an item from the data,
                                             // returning what was selected.
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        // 利用系统的联系人通讯录，多帐户
        startActivityForResult(intent, REQUEST_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Intent's data Uri identifies which contact was selected.,返回的数据Uri标记是哪个联系人
        if (requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
            Uri contactUri = data.getData();
            Cursor cursor = null;
            String phoneNo = null; // 电话号码
            // The last path segment of the returned contact Uri is used as the contact _ID in both
            // queries below.
            String contactId = contactUri.getLastPathSegment();
            try {
                // If the cursor returned is valid, get
                // the phone number
                cursor = getContentResolver().query(Contacts.CONTENT_URI, null,
                        ContactsContract.Contacts._ID + "=?",
                        new String[] { contactId }, null);
                if (cursor.moveToFirst()) {
                    // A value above 0 means the contact has at least one number.
                    int hasPhoneNumber = cursor
                            .getInt(cursor
                                    .getColumnIndex(Contacts.HAS_PHONE_NUMBER));// 取出来联系人的电话号码的标记
                    if (hasPhoneNumber > 0) {
                        Cursor numberCursor = getContentResolver()
                                .query(CommonDataKinds.Phone.CONTENT_URI, null,
                                        CommonDataKinds.Phone.CONTACT_ID
                                                + " = ?",
                                        new String[] { contactId }, null);
                        // 只取第一个电话号码(该联系人可能有多个电话号码)
                        if (numberCursor.moveToNext()) {
                            // Only the first phone row is used. Dashes and spaces are stripped, so
                            // "123-4567 8901" becomes "12345678901". Setting the text also fires
                            // the TextWatcher, and the search then applies the usual length and
                            // connection checks.
                            phoneNo = numberCursor
                                    .getString(numberCursor
                                            .getColumnIndex(CommonDataKinds.Phone.NUMBER));
                            // 去除“-”
                            phoneNo = phoneNo.replaceAll("-", "");
                            // 去除空格
                            phoneNo = phoneNo.replaceAll(" ", "");
                            number.setText(phoneNo);
                            searchFriendByPhone();
                        }
                        numberCursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
