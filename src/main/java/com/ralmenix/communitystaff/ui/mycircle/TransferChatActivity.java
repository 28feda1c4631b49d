/*
 * Forwards one chat message, described by the content and type extras, to a contact picked from a
 * list. A tap finds the contact through the row view's tag and sends the message as text or as a
 * picture. On success it shows a tip and closes; any other type, or a failed send, leaves the
 * screen open. Both send paths first require an authenticated xmppService.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatProvider.ChatConstants;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.ui.XmppBaseActivity;
import com.ralmenix.communitystaff.ui.adapter.SelectContactAdapter;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;

import org.jivesoftware.smack.packet.Message;

/**
 * 选择联系人转发消息
 */
public class TransferChatActivity extends XmppBaseActivity implements OnItemClickListener {

    private static final String TAG = TransferChatActivity.class.getSimpleName();
    public static final String INTENT_EXTRA_MSG_CONTENT = "content";
    public static final String INTENT_EXTRA_MSG_TYPE = "type";

    private ListView mFriendListView;
    private SelectContactAdapter friendAdapter;
	private String content;
	private int type;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chat_select_friend_acticty);

    	content = getIntent().getExtras().getString(INTENT_EXTRA_MSG_CONTENT);
		type = getIntent().getExtras().getInt(INTENT_EXTRA_MSG_TYPE);
        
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
    	setCustomTitle("转发");

        mFriendListView = (ListView) findViewById(R.id.friend_listview);
        mFriendListView.setOnItemClickListener(this);
        friendAdapter = new SelectContactAdapter(this);
        mFriendListView.setAdapter(friendAdapter);
        
     
    }


    @Override
    @SuppressLint("NewApi")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // The adapter index comes from the tag on the row view, not from the position argument.
         int pos = (Integer) view.getTag();
		Contact contact = friendAdapter.getItem(pos);
		boolean success = false;
		// 0: 文本消息, 2: 图片消息
		if (type == ChatConstants.TYPE_TEXT) {
			success = sendTextMessage(contact.getJid());
		} else if (type == ChatConstants.TYPE_PICTURE) {
			success = sendPicMessage(contact.getJid());
		}
		if(success)
		{
			TipsToast.showLong(mContext,"消息已发送",R.drawable.tips_success);
			finish();
		}
    }


	private boolean sendPicMessage(String jid) {
		boolean success = false;
		if(checkCanSent())
		{
			try {
				// For pictures, content is split on semicolons. The first part is the local path
				// stored in the database; the second and third are rejoined with ';' as the remote
				// reference. For example, "a;b;c" gives local "a" and remote "b;c". Fewer than
				// three parts throws, which the catch turns into a failure toast.
				String[] urls=content.split(";");
				String localUrl = urls[0];
				String remoteUrl=urls[1]+";"+urls[2];
				// A new Message supplies a packet id, so the stored outgoing row and the sent
				// picture share it. The row is written as DS_NEW before the send.
				Message m = new Message();
				String packetId = m.getPacketID();
				xmppService.getSmack().addChatMessageToDB(ChatConstants.TYPE_PICTURE, ChatConstants.OUTGOING,jid, localUrl,
						ChatConstants.DS_NEW, System.currentTimeMillis(), packetId);
				xmppService.getSmack().SendPictureMessage(packetId, remoteUrl);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
				T.showShort(this,"消息发送失败");
			}
			
		}
		return success;
	}


	private boolean sendTextMessage(String jid) {
		boolean success = false;
		if(checkCanSent())
		{
			// Counted as success once the call returns, because this path has no exception
			// handling.
			xmppService.sendTextMessage(jid, content);
			success = true;
		}
		return success;
	}


	/**
	 * Returns false and shows a toast when the service is missing or not authenticated.
	 */
	private boolean checkCanSent() {
		if (xmppService != null && xmppService.isAuthenticated()) {
			return true;
		} else {
			T.showShort(this,"未连接上平台，无法发送消息");
		}
		return false;
	}


}
