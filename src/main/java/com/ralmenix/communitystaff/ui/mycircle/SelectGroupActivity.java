/*
 * Moves one roster contact into another group chosen from a list. The contact jid comes from the
 * intent. Its current group name, read through ChatDAO, is handed to GroupAdapter, and tapping a
 * row moves the contact and closes the screen.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.GroupAdapter;
import com.ralmenix.communitystaff.ui.widget.T;

public class SelectGroupActivity extends XmppBaseActivity implements OnItemClickListener  {

    private static final String TAG = "SelectGroupActivity";
    private String jid;
    private ListView mGroupListView;
    private GroupAdapter groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_select_group_acticty);
        initView();
    }
    
    @Override
    public void onResume() {
      super.onResume();
      reload();
    }
    
    
    public void reload() {
        // Requeried on every resume, so the list matches the current groups.
        groupAdapter.requery();
    }

    public void initView() {
    	setCustomTitle( "移至分组");
        jid = getIntent().getExtras().getString("jid");
        // The contact must exist in the local database; its group name is read once here for the
        // adapter.
        Contact c = ChatDAO.getInstance(mContext).getContactByJid(jid);
        mGroupListView = (ListView) findViewById(R.id.group_listview);
        mGroupListView.setOnItemClickListener(this);
        groupAdapter = new GroupAdapter(this, c.getGroupName());
        mGroupListView.setAdapter(groupAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // When not connected, the tap does nothing and the screen stays open.
       if(isConnected())
       {
           String group = groupAdapter.getItem(position);
           Log.e(TAG, "move to new group: "+group);
           xmppService.moveRosterItemToGroup(jid, group);
           finish();
           T.showLong(this, "成功将好友移至分组<"+group+">");
       }
    }
}
