/*
 * Singleton that reads the chat SQLite database with raw queries and writes through the contact,
 * chat, room-member and system-message content providers. Every raw query filters on the logged-in
 * user's account taken from Global.sLoginUser, so a user must be logged in before any read runs.
 * Reads return either filled beans or open cursors, and the caller must close those cursors.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.model.bean.AddFriendBean;
import com.ralmenix.communitystaff.model.bean.Unread;
import com.ralmenix.communitystaff.util.GsonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天数据库的常用查询与修改
 */
public class ChatDAO {
    public static final String TAG = "ChatDAO";
    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls still produce
     * one instance.
     */
    private static ChatDAO instance;
    private ChatDatabaseHelper mHelper;
    private ContentResolver mResolver;

    private ChatDAO(Context context) {
        // Keeps only the application context, so the singleton does not hold on to the first
        // caller's activity.
        mHelper = new ChatDatabaseHelper(context.getApplicationContext());
        mResolver = context.getApplicationContext().getContentResolver();
    }

    public static synchronized ChatDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ChatDAO(context);
        }
        return instance;
    }

    private String user() {
        // Throws NullPointerException when nobody is logged in, because sLoginUser is then null.
        return Global.sLoginUser.getUserAccount();
    }

    private Cursor raw(String sql, String... args) {
        // Whoever receives the returned cursor owns it and must close it.
        SQLiteDatabase db = mHelper.getReadableDatabase();
        return db.rawQuery(sql, args);
    }

    /**
     * 联系人，本地没有时只带jid
     */
    public Contact getContactByJid(String jid) {
        // The jid is set before the lookup, so an unknown contact still comes back with its jid
        // and every other field at its default.
        Contact contact = new Contact();
        contact.setJid(jid);
        Cursor c = raw("select * from contacts where user_id=? and jid=?", user(), jid);
        if (c.moveToFirst()) {
            contact.setAlias(c.getString(c.getColumnIndexOrThrow("alias")));
            contact.setGroupName(c.getString(c.getColumnIndexOrThrow("group_name")));
            contact.setStatusMode(c.getString(c.getColumnIndexOrThrow("status_mode")));
            contact.setStatusMessage(c.getString(c.getColumnIndexOrThrow("status_message")));
            contact.setLastmessage(c.getString(c.getColumnIndexOrThrow("last_message")));
            contact.setLastDate(c.getLong(c.getColumnIndexOrThrow("last_date")));
            contact.setAvatarUrl(c.getString(c.getColumnIndexOrThrow("avatar_url")));
            // is_chatroom is stored as an integer, and only the value 1 maps to true.
            contact.setChatRoom(c.getInt(c.getColumnIndexOrThrow("is_chatroom")) == 1);
        }
        c.close();
        return contact;
    }

    public boolean checkIsMyFriend(String jid) {
        // is_chatroom=0 leaves rooms out, so a room jid never counts as a friend.
        Cursor c = raw("select _id from contacts where user_id=? and jid=? and is_chatroom=0", user(), jid);
        boolean ret = c.getCount() > 0;
        c.close();
        return ret;
    }

    public void changeNotification(String jid, int notification) {
        ContentValues values = new ContentValues();
        values.put("notification", notification);
        mResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{jid});
    }

    public void changeShowNickname(String jid, int showNickname) {
        ContentValues values = new ContentValues();
        values.put("show_nickname", showNickname);
        mResolver.update(ContactProvider.CONTENT_URI, values, "jid = ?", new String[]{jid});
    }

    private boolean isOn(String column, String jid) {
        // The column name is concatenated into the SQL, so pass only the fixed column names that
        // the two callers below use.
        Cursor c = raw("select " + column + " from contacts where user_id=? and jid=?", user(), jid);
        // A missing contact row counts as on; otherwise any nonzero value is on. For example: no
        // row gives true, a stored 0 gives false, a stored 2 gives true.
        boolean ret = !c.moveToFirst() || c.getInt(0) != 0;
        c.close();
        return ret;
    }

    public boolean isNotificationOn(String jid) {
        return isOn("notification", jid);
    }

    public boolean isShowNicknameOn(String jid) {
        return isOn("show_nickname", jid);
    }

    /**
     * 删除不在列表中的群及其成员
     */
    public void deleteNotMyRoom(ArrayList<String> roomJids) {
        // Builds one placeholder per jid; three jids give ?,?,?.
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < roomJids.size(); i++) {
            in.append(i == 0 ? "?" : ",?");
        }
        String[] args = roomJids.toArray(new String[roomJids.size()]);
        // With an empty list the condition reduces to is_chatroom=1, so every room row is deleted,
        // and args is an empty array.
        String where = roomJids.isEmpty() ? "" : " and jid not in (" + in + ")";
        mResolver.delete(ContactProvider.CONTENT_URI, "is_chatroom=1" + where, args);
        where = roomJids.isEmpty() ? null : "room_jid not in (" + in + ")";
        mResolver.delete(ChatRoomContactProvider.CONTENT_URI, where, args);
    }

    /**
     * 可以加入的分组（陌生人分组除外）
     */
    public List<String> getJoinableGroup() {
        List<String> list = new ArrayList<String>();
        // Groups come back in _id order, and the stranger group is excluded through a bound
        // parameter.
        Cursor c = raw("select group_name from groups where user_id=? and group_name<>? order by _id",
                user(), GroupProvider.GroupConstants.PERMANENT_ANONYMOUS);
        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop adds nothing.
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            list.add(c.getString(0));
        }
        c.close();
        return list;
    }

    /**
     * 聊天记录条数，群聊只计有成员信息的记录
     */
    public int getChatCount(String selection, boolean isChatRoom) {
        // selection is inserted into the SQL verbatim and gets no bound arguments, so it must be a
        // complete condition; only user() is bound.
        String sql;
        if (isChatRoom) {
            // A room message counts only if it joins a member row where chats.room_jid equals the
            // member's jid and chats.jid equals the member row's room_jid. Messages from senders
            // with no stored member row are therefore skipped.
            sql = "select count(*) from (select * from chats where user_id=? and (" + selection + ")) chats,"
                    + " chatroomcontacts m where m.user_id=chats.user_id"
                    + " and chats.room_jid=m.jid and chats.jid=m.room_jid";
        } else {
            sql = "select count(*) from chats where user_id=? and (" + selection + ")";
        }
        Cursor c = raw(sql, user());
        // count(*) always yields one row; the fallback to 0 only guards an empty cursor.
        int count = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return count;
    }

    public void deleteChatsByJid(String jid) {
        mResolver.delete(ChatProvider.CONTENT_URI, "jid = ?", new String[]{jid});
    }

    public void deleteChatById(int id) {
        // The int id is bound as its decimal string.
        mResolver.delete(ChatProvider.CONTENT_URI, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Lists members with status_mode 1. The left join keeps members that have no avatar row, and
     * ifnull prefers the avatar table's URL over the member's own avatar_url. _id is aliased
     * because cursor adapters require that column.
     */
    private static final String MEMBERS = "select a._id as _id,a.jid as jid,a.alias as alias,"
            + "ifnull(b.avatar_url,a.avatar_url) as avatar_url from chatroomcontacts a"
            + " left join avatar b on a.jid=b.jid and a.user_id=b.user_id"
            + " where a.user_id=? and a.room_jid=? and a.status_mode=1 order by a._id";

    /**
     * Returns an open cursor; the caller closes it.
     */
    public Cursor getRoomMemberList(String roomJid) {
        return raw(MEMBERS, user(), roomJid);
    }

    public Cursor getRoomTop9MemberList(String roomJid) {
        // Uses the same _id ordering, so the nine earliest stored members are returned.
        return raw(MEMBERS + " limit 9", user(), roomJid);
    }

    /**
     * 成员所在的群
     */
    public Set<String> getRoomByJid(String memberJid) {
        // Uses a set, so a member listed twice in one room still yields that room once.
        Set<String> set = new HashSet<String>();
        Cursor c = raw("select room_jid from chatroomcontacts where user_id=? and jid=?", user(), memberJid);
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            set.add(c.getString(0));
        }
        c.close();
        return set;
    }

    public String getAvatarByJid(String jid) {
        Cursor c = raw("select avatar_url from avatar where user_id=? and jid=?", user(), jid);
        // null when this user has no avatar row for the jid.
        String url = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return url;
    }

    public Unread getUnreadById(String id) {
        // Returns null when no row matches the id.
        Cursor c = raw("select * from system_messages where user_id=? and _id=?", user(), id);
        Unread unread = null;
        if (c.moveToFirst()) {
            unread = toUnread(c);
        }
        c.close();
        return unread;
    }

    private Unread toUnread(Cursor c) {
        Unread unread = new Unread();
        unread.setId(c.getString(c.getColumnIndexOrThrow("_id")));
        // tag_id fills the bean's jid, and delivery_status fills its unread value.
        unread.setJid(c.getString(c.getColumnIndexOrThrow("tag_id")));
        unread.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        unread.setContent(c.getString(c.getColumnIndexOrThrow("message")));
        unread.setDate(c.getLong(c.getColumnIndexOrThrow("date")));
        unread.setType(c.getInt(c.getColumnIndexOrThrow("type")));
        unread.setUnread(c.getInt(c.getColumnIndexOrThrow("delivery_status")));
        return unread;
    }

    /**
     * 系统消息标记为已处理，bean不为空时一并更新消息内容
     */
    public void updateSystemMessageIsDealed(String id, AddFriendBean bean) {
        ContentValues cv = new ContentValues();
        // Without a bean only delivery_status changes, and the stored message text is kept.
        if (bean != null) {
            cv.put("message", GsonUtil.bean2json(bean));
        }
        // Sets 1, which toUnread later reads back into the unread field.
        cv.put("delivery_status", 1);
        mResolver.update(SystemMessageProvider.CONTENT_URI, cv, "_id = ?", new String[]{id});
    }

    /**
     * 物业消息（公告、报修、投诉、账单），按页查询，页码从1开始
     */
    public Cursor getPropertyAnnounceList(int page, int size) {
        // Page 1 maps to offset 0. For example, page 3 with size 20 gives limit 20 offset 40,
        // newest _id first. Only types 1020001 to 1020007 inclusive are listed.
        return raw("select _id,tag_id,title,message,date,type,delivery_status from system_messages"
                        + " where user_id=? and type between 1020001 and 1020007 order by _id desc limit ? offset ?",
                user(), String.valueOf(size), String.valueOf((page - 1) * size));
    }
}
