/*
 * Lists contacts read from ContactProvider, each row showing an avatar and an alias with its
 * checkbox hidden. requery must be called to fill the list; until then the adapter is empty. Chat
 * room rows get their avatar from an AvatarMixer task and other rows from AvatarHelper's cache,
 * both keyed by the contact's jid.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.util.AvatarHelper;
import com.ralmenix.communitystaff.util.AvatarMixer;

import java.util.ArrayList;
import java.util.List;

public class SelectContactAdapter extends BaseAdapter {

    /**
     * Rebuilt on each requery; getView and getItem read from it by position.
     */
    List<Contact> list = new ArrayList<Contact>();
    private Context mContext;

    public SelectContactAdapter(Context context) {
        mContext = context;
    }

    /**
     * Reloads every row whose is_chatroom is zero or more, with the newest last_date first, then
     * tells the list to redraw.
     */
    public void requery() {
        list.clear();
        list = new ArrayList<Contact>();
        String selectWhere = "is_chatroom >=0";
        String orderBy = "last_date desc";
        Cursor childCursor = mContext.getContentResolver().query(ContactProvider.CONTENT_URI, null, selectWhere, null,
                orderBy);
        while (childCursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setJid(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("jid")));
            contact.setAlias(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("alias")));
            // Only the value 1 marks a chat room; a row with is_chatroom 2 passes the filter but
            // is treated as a plain contact.
            contact.setChatRoom(childCursor
                    .getInt(childCursor
                            .getColumnIndexOrThrow("is_chatroom")) == 1);

            list.add(contact);
        }

        // The cursor is closed once its rows are copied into Contact objects, so the adapter keeps
        // no open cursor.
        childCursor.close();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Contact getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Contact contact = getItem(position);

        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.chat_friend_list_item, null);
        }
        ImageView headView = (ImageView) convertView.findViewById(R.id.avatar);
        if (contact.isChatRoom()) {
            AvatarMixer mixer = new AvatarMixer(mContext, contact.getJid(), headView);
            // An empty argument array is passed; the task gets the jid and the target view through
            // its constructor.
            mixer.execute(new String[0]);
        } else {
            AvatarHelper.refreshCached(mContext, contact.getJid(), headView);
        }

        TextView aliasTv = (TextView) convertView.findViewById(R.id.alias);
        aliasTv.setText(contact.getAlias());
        CheckBox checker = (CheckBox) convertView.findViewById(R.id.checker);

        checker.setVisibility(View.GONE);

        convertView.setTag(position);
        return convertView;
    }
}
