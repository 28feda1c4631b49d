/*
 * Lets the user tick several friends and invite them into the group chat whose jid arrives in the
 * launching intent. The FriendAdapter is built with that jid and requeried on every onResume.
 * Tapping a row only redraws it, while the add button walks every checked position. Each checked
 * friend gets a PullToMuc call, then all their jids go together to GrantToMucOwner before the
 * screen closes.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.FriendAdapter;
import com.ralmenix.communitystaff.ui.widget.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择好友加入群聊
 */
public class SelectFriendActivity extends XmppBaseActivity implements OnItemClickListener,
        OnClickListener {

    private static final String TAG = "SelectFriendActivity";

    private String jid;
    private String alias;
    private Button saveBtn;
    private ListView mFriendListView;
    private FriendAdapter friendAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_select_friend_acticty);
       
        View customView=View.inflate(this,R.layout.title_bar_btns,null);
        titleCustom.addView(customView);
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();
        reload();
    }


    public void reload() {
        friendAdapter.requery();
    }


    public void initView() {
        // The launching intent must carry extras with jid and alias; alias is shown in the title.
        jid = getIntent().getExtras().getString("jid");
        alias = getIntent().getExtras().getString("alias");
        setCustomTitle("添加至群聊  "+alias);

        mFriendListView = (ListView) findViewById(R.id.friend_listview);
        mFriendListView.setOnItemClickListener(this);
        // In multiple-choice mode the ListView itself records the ticks, and inviteFriends reads
        // them back with isItemChecked.
        mFriendListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        friendAdapter = new FriendAdapter(this, jid);
        mFriendListView.setAdapter(friendAdapter);
        
        saveBtn = (Button)findViewById(R.id.btn_one);
        saveBtn.setText("添加");
        saveBtn.setOnClickListener(this);
    }


    @Override
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the adapter position into a child index by subtracting the first visible position.
        // It then rebinds that row view in place, so it shows the new checked state.
        View v = mFriendListView.getChildAt(position - mFriendListView.getFirstVisiblePosition());
        mFriendListView.getAdapter().getView(position, v, mFriendListView);
    }


    @Override
    public void onClick(View v) {
       switch(v.getId())
       {
       case R.id.btn_one:
           inviteFriends();
           break;
       }
    }

    /**
     * 邀请好友入群
     */
    private void inviteFriends() {
        if (!isConnected()) {
            T.showShort(mContext, R.string.conversation_net_error_label);
        } else {
            List<String> jidlList = new ArrayList<String>();
            // Loops over the full adapter count, not just the visible rows, so checked friends
            // scrolled off screen are included.
            for (int i = 0; i < mFriendListView.getCount(); i++) {
                if (mFriendListView.isItemChecked(i)) {
                    Contact c = friendAdapter.getItem(i);
                    xmppService.PullToMuc(jid, c.getJid());
                    Log.d(TAG, "add friend:" + c.getAlias());
                    jidlList.add(c.getJid());
                }
            }
            // With nothing checked, a toast asks for a selection and the screen stays open.
            if (jidlList.size() > 0) {
                xmppService.GrantToMucOwner(jid, jidlList);
                finish();
                // Uses the application context for the toast, since this activity has just been
                // finished.
                T.showLong(MerchantApp.getInstance(), "邀请已成功发送");
            } else {
                T.showLong(MerchantApp.getInstance(), "请选择你要邀请的好友");
            }
        }
    }


}
