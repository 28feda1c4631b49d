package com.ralmenix.communitystaff.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ContactProvider;
import com.ralmenix.communitystaff.db.GroupProvider;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.db.entities.Group;
import com.ralmenix.communitystaff.util.AvatarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterAdapter extends BaseExpandableListAdapter {
    public static final String TAG = RosterAdapter.class.getSimpleName();
    private Context mContext;
    private String COUNT_MEMBERS = "SELECT count(*) FROM contacts WHERE contacts.group_name = groups.group_name AND contacts.user_id = '" + Global.sLoginUser.getUserAccount() + "'";
    private String[] GROUPS_QUERY_COUNTED = new String[]{"_id", "group_name", "(" + COUNT_MEMBERS + ") AS members", "group_type"};

    private String COUNT_MESSAGES = "select count(*) from chats where chats.jid = contacts.jid and direction=0 and delivery_status=0 and chats.user_id='" + Global.sLoginUser.getUserAccount() + "'";
    private String[] CONTACT_QUERY = new String[]{"_id", "jid", "alias",
            "group_name", "last_message", "status_mode", "status_message", "avatar_url", "last_date", "(" + COUNT_MESSAGES + ") AS messages"};
    private int selectGroupPosition = -1, selectChildPosition = -1;
    private LayoutInflater mInflater;
    private List<Group> mGroupList;
    private List<List<Contact>> mGroupContactList = new ArrayList<List<Contact>>();
    private int totalNew;
    private Map<String, Integer> mGroupMsgCountMap;
    private ContentResolver mContentResolver;
    private String groupType;
    private View.OnClickListener headViewClickListener = null;

    public RosterAdapter(Context mContext, String ct, View.OnClickListener headViewClickListener) {
        this.mContext = mContext;
        this.headViewClickListener = headViewClickListener;
        mInflater = LayoutInflater.from(mContext);
        mContentResolver = mContext.getContentResolver();
        mGroupList = new ArrayList<Group>();
        mGroupMsgCountMap = new HashMap<String, Integer>();
        this.groupType = ct;
    }

    public void selectChild(int groupPosition, int childPosition) {
        selectGroupPosition = groupPosition;
        selectChildPosition = childPosition;
        notifyDataSetChanged();
    }

    public void setSelected(int groupPosition, int childPosition) {
        selectGroupPosition = groupPosition;
        selectChildPosition = childPosition;
    }

    public int getSelectedGroupPostion() {
        return selectGroupPosition;
    }

    public int getSelectedChildPostion() {
        return selectChildPosition;
    }

    public int requery() {

        if (mGroupList != null && mGroupList.size() > 0)
            mGroupList.clear();
        if (mGroupMsgCountMap != null && mGroupMsgCountMap.size() > 0)
            mGroupMsgCountMap.clear();
        String selectWhere = null;
        Cursor groupCursor = mContentResolver.query(GroupProvider.CONTENT_URI, GROUPS_QUERY_COUNTED, selectWhere, null,
                "_id desc");
        for (groupCursor.moveToFirst(); !groupCursor.isAfterLast(); groupCursor.moveToNext()) {
            Group group = new Group();
            group.setGroupName(groupCursor.getString(groupCursor.getColumnIndex("group_name")));
            group.setMembers(groupCursor.getString(groupCursor.getColumnIndex("members")));
            group.setGroupType(groupCursor.getString(groupCursor.getColumnIndex("group_type")));
            mGroupList.add(group);

            // 把分组对应的最新消息数初始化为0。
            mGroupMsgCountMap.put(group.getGroupName(), 0);
        }
        groupCursor.close();

        mGroupContactList.clear();
        totalNew = 0;
        Map<String, List<Contact>> memberMap = getAllChildrenRosters();
        for (Group group : mGroupList) {
            mGroupContactList.add(memberMap.get(group.getGroupName()));
        }
        notifyDataSetChanged();
        return totalNew;

    }

    public List<List<Contact>> getGroupContactList() {
        return mGroupContactList;
    }

    protected Map<String, List<Contact>> getAllChildrenRosters() {
        Map<String, List<Contact>> temp = new HashMap<String, List<Contact>>();

        for (Group group : mGroupList) {
            List<Contact> childList = new ArrayList<Contact>();
            temp.put(group.getGroupName(), childList);
        }

        String selectWhere = "(is_chatroom = 0 or is_chatroom = -1 ) and group_name <> '' ";

        Cursor childCursor = mContentResolver.query(ContactProvider.CONTENT_URI, CONTACT_QUERY, selectWhere, null,
                "_id");
        for (childCursor.moveToFirst(); !childCursor.isAfterLast(); childCursor.moveToNext()) {
            Contact contact = new Contact();
            contact.setJid(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("jid")));
            contact.setAlias(childCursor.getString(childCursor.getColumnIndexOrThrow("alias")));
            contact.setStatusMessage(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("status_message")));
            contact.setStatusMode(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("status_mode")));
            contact.setLastmessage(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("last_message")));
            contact.setLastDate(childCursor.getLong(childCursor
                    .getColumnIndexOrThrow("last_date")));
            contact.setAvatarUrl(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("avatar_url")));
            contact.setGroupName(childCursor.getString(childCursor
                    .getColumnIndexOrThrow("group_name")));
            contact.setNewMessageCounts(childCursor.getInt(childCursor
                    .getColumnIndexOrThrow("messages")));
            totalNew += contact.getNewMessageCounts();
            List<Contact> childList = temp.get(contact.getGroupName());
            if (childList != null) {
                childList.add(contact);
            }
            int total = mGroupMsgCountMap.get(contact.getGroupName()) + contact.getNewMessageCounts();
            mGroupMsgCountMap.put(contact.getGroupName(), total);
        }
        childCursor.close();
        return temp;
    }

    public int getGroupCount() {
        return mGroupList.size();
    }

    public int getChildrenCount(int groupPosition) {

        return mGroupList.size() <= 0 ? 0 : mGroupContactList.get(groupPosition)
                .size();
    }

    public Group getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    public Contact getChild(int groupPosition, int childPosition) {
        return mGroupContactList.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return true;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.chat_roster_group_item, null);
        }

        TextView groupName = (TextView) convertView
                .findViewById(R.id.group_name);
        Group group = getGroup(groupPosition);
        groupName
                .setText(TextUtils.isEmpty(group.getGroupName()) ? GroupProvider.GroupConstants.PERMANENT_UNGROUP
                        : group.getGroupName());

        TextView onlineNum = (TextView) convertView
                .findViewById(R.id.online_count);
        ImageView indicator = (ImageView) convertView
                .findViewById(R.id.group_indicator);
        ImageView messageNew = (ImageView) convertView
                .findViewById(R.id.messageNew);
        onlineNum.setText(group.getMembers());
        if (isExpanded) {
            indicator.setImageResource(R.drawable.indicator_expanded);
        } else {
            indicator.setImageResource(R.drawable.indicator_unexpanded);
        }
        convertView.setTag(R.id.xxx01, groupPosition);
        convertView.setTag(R.id.xxx02, -1);

        int total = mGroupMsgCountMap.get(group.getGroupName());

        if (total > 0)
            messageNew.setVisibility(View.VISIBLE);
        else
            messageNew.setVisibility(View.GONE);
        return convertView;
    }


    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        Contact contact = getChild(groupPosition, childPosition);
        return ViewHolder.createView(contact, R.layout.chat_roster_contact_item, mInflater, groupPosition, childPosition, isLastChild, convertView, parent, headViewClickListener);
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    public static class ViewHolder {
        ImageView headView;
        TextView nickView;
        TextView lastMessage;
        TextView lastDate;
        TextView msgCounter;

        public static View createView(Contact contact, int resourceId, LayoutInflater inflater, int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, View.OnClickListener avatarClickListener) {
           final String presenceMode = contact.getStatusMode();
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(resourceId, parent, false);
                holder.headView = (ImageView) convertView
                        .findViewById(R.id.avatar);
                holder.nickView = (TextView) convertView
                        .findViewById(R.id.name);
                holder.msgCounter = (TextView) convertView
                        .findViewById(R.id.msgCount);
                convertView.setTag(R.drawable.ic_login_account, holder);
                convertView.setTag(R.string.app_name, "2130837905" + presenceMode);

            } else {
                holder = (ViewHolder) convertView.getTag(R.drawable.ic_login_account);
            }

            if (avatarClickListener != null) {
                holder.headView.setTag(R.id.xxx01, groupPosition);
                holder.headView.setTag(R.id.xxx02, childPosition);
                holder.headView.setOnClickListener(avatarClickListener);
            }
            AvatarHelper.refreshCached(inflater.getContext(), contact.getJid(), holder.headView);

            holder.nickView.setText(contact.getAlias());


            if (contact.getNewMessageCounts() > 0) {
                holder.msgCounter.setText(String.valueOf(contact
                        .getNewMessageCounts()));
                holder.msgCounter.setVisibility(View.VISIBLE);
            } else {
                holder.msgCounter.setVisibility(View.GONE);
            }

            convertView.setTag(R.id.xxx01, groupPosition);
            convertView.setTag(R.id.xxx02, childPosition);
            return convertView;

        }
    }
}
