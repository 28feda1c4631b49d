/*
 * Exposes the chats table through a content provider for whole-table, row-id and packet-id URIs,
 * scoping each statement to the logged-in account through ChatDatabaseHelper's builders. Delete
 * and whole-table update bind the account through buildWhere and buildWhereArgs; queries use
 * buildSelection, and insert overwrites USER_ID with the account. A query on the whole-table URI
 * with exactly three selection arguments is treated as a page request for one conversation and
 * answered with hand-built SQL. That SQL joins contacts, or the room member table, to add display
 * names. Writes call the base class's notifyChange, and returned cursors watch the queried URI.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;
import com.ralmenix.communitystaff.db.ChatRoomContactProvider.ChatRoomContactConstants;
import com.ralmenix.communitystaff.xmpp.Smack;

import java.util.ArrayList;

/**
 * Description : 聊天信息内容提供者
 */
public class ChatProvider extends BaseContentProvider {
    private static final String TAG = "ChatProvider";

    public static final String AUTHORITY = "com.ralmenix.communitystaff.Chats";
    /**
     * Row URIs returned by insert are this URI with the new row id appended, which the chats/#
     * pattern matches.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");

    // 常量
    private static final int MESSAGES = 1;

    private static final int MESSAGE_ID = 2;

    private static final int MESSAGE_PACKET_ID = 3;

    /**
     * Codes: MESSAGES for chats, MESSAGE_ID for chats/<digits>, MESSAGE_PACKET_ID for
     * chats/packet_id/<text>; anything else matches NO_MATCH and is rejected by each method.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    /**
     * Set in onCreate, which the platform calls before any other provider method; every operation
     * opens its database through it.
     */
    private SQLiteOpenHelper mOpenHelper;

    //关联UriMatcher对象和URI
    static {
        URI_MATCHER.addURI(AUTHORITY, "chats", MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "chats/#", MESSAGE_ID);
        // "#" accepts only digits, so row-id segments can be put into SQL as they are, while "*"
        // accepts any text, so the packet id is always quoted before use.
        URI_MATCHER.addURI(AUTHORITY, "chats/packet_id/*", MESSAGE_PACKET_ID);
    }

    // 删除
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The pair must be built together: the account sits at argument 0 to match the first
        // placeholder that buildWhere writes.
        String newWhere = ChatDatabaseHelper.buildWhere(where);
        String[] newWhereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int count;
        switch (URI_MATCHER.match(url)) {
            case MESSAGES:
                count = db.delete(ChatConstants.TABLE_NAME, newWhere, newWhereArgs);
                break;

            case MESSAGE_ID:
                String segment = url.getPathSegments().get(1);
                // The result has the form "_id=42 AND (USER_ID = ? ...)"; the placeholder count is
                // unchanged, so newWhereArgs still lines up.
                if (TextUtils.isEmpty(newWhere))
                    newWhere = ChatConstants._ID + "=" + segment;
                else
                    newWhere = ChatConstants._ID + "=" + segment + " AND (" + newWhere + ")";
                count = db.delete(ChatConstants.TABLE_NAME, newWhere, newWhereArgs);
                break;

            case MESSAGE_PACKET_ID:
                String packetID = url.getPathSegments().get(2);
                if (TextUtils.isEmpty(newWhere)) {
                    // Packet ids are arbitrary text, so they are quoted: chats/packet_id/ab1
                    // yields "packet_id='ab1' AND (USER_ID = ? )".
                    newWhere = ChatConstants.PACKET_ID + "=" + DatabaseUtils.sqlEscapeString(packetID);
                } else {
                    newWhere = ChatConstants.PACKET_ID + "=" + DatabaseUtils.sqlEscapeString(packetID) + " AND (" + newWhere + ")";
                }

                count = db.delete(ChatConstants.TABLE_NAME, newWhere, newWhereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        Log.d(TAG, "notify deleting");
        // Notification happens even when no row was deleted, unlike update, which notifies only
        // when count is positive.
        notifyChange();

        return count;
    }

    // 返回类型
    public String getType(Uri url) {
        // The packet-id URI reports the single-item type, like a row-id URI.
        String ret;
        switch (URI_MATCHER.match(url)) {
            case MESSAGES:
                ret = ChatConstants.CONTENT_TYPE;
                break;

            case MESSAGE_ID:
                ret = ChatConstants.CONTENT_ITEM_TYPE;
                break;
            case MESSAGE_PACKET_ID:
                ret = ChatConstants.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        return ret;
    }

    // 插入
    public Uri insert(Uri url, ContentValues initialValues) {
        // FIXME 此处强制将USER_ID更新为当前用户
        initialValues.put(ChatConstants.USER_ID, Global.sLoginUser.getUserAccount());

        // By this point USER_ID has already been put into the caller's own ContentValues, so any
        // value the caller gave is replaced and the caller's object is changed.
        if (URI_MATCHER.match(url) != MESSAGES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        // Later checks and the insert work on this copy, so the caller's object is not touched
        // past the USER_ID put.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        // 保证USER_ID, JID 和 MESSAGE列不为空
        for (String colName : ChatConstants.getRequiredColumns()) {
            // Six columns are required: date, direction, user_id, type, jid and message; user_id
            // always passes because of the put above.
            if (!values.containsKey(colName)) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insert returns -1 on failure rather than throwing, which the check below turns into an
        // SQLException.
        long rowId = db.insert(ChatConstants.TABLE_NAME, ChatConstants.DATE, values);

        if (rowId >= 0) {
            Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            Log.d(TAG, "notifying inserting");
            notifyChange();
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    // 创建
    public boolean onCreate() {
        // Creating the helper does not open the file; that waits until the first operation asks
        // for a database.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    // 查询
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The account is inlined here rather than bound, so the caller's selectionArgs keep their
        // own positions for the non-paged query below.
        String newSelection = ChatDatabaseHelper.buildSelection(selection);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        String orderBy;
        int type = URI_MATCHER.match(url);
        switch (type) {
            case MESSAGES:
                qBuilder.setTables(ChatConstants.TABLE_NAME);
                break;

            case MESSAGE_ID:
                qBuilder.setTables(ChatConstants.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this appended condition with the selection passed to
                // query, so the account restriction still applies.
                qBuilder.appendWhere(ChatConstants._ID + "=");
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;

            case MESSAGE_PACKET_ID:
                String packetID = url.getPathSegments().get(2);
                qBuilder.setTables(ChatConstants.TABLE_NAME);
                qBuilder.appendWhere(ChatConstants.PACKET_ID + "=");
                // appendWhereEscapeString quotes the text the same way sqlEscapeString does.
                qBuilder.appendWhereEscapeString(packetID);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Without a sort order, rows come back in _id order, oldest insert first.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = ChatConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret;

        // 聊天列表优化，查询时限制记录条数
        if (type == MESSAGES && selectionArgs != null && selectionArgs.length == 3) {
            // In this mode the three arguments are page size, total message count and conversation
            // jid, as decimal strings; a non-numeric size or total makes parseInt throw
            // NumberFormatException.
            int pagesize = Integer.parseInt(selectionArgs[0]);
            int total = Integer.parseInt(selectionArgs[1]);
            String jid = selectionArgs[2];
            // 是否是群聊
            boolean isChatRoom = Smack.isChatRoom(jid);

            Log.d(TAG, "显示记录条数：" + pagesize);
            // 显示最新记录，按升序排列
            int skipNum = 0;
            // The skip keeps only the newest pagesize rows: pagesize 20 and total 75 give skipNum
            // 55, so rows 56 to 75 remain; total 15 gives 0 and all rows.
            if (total > pagesize) {
                skipNum = total - pagesize;
            }
            // In SQLite "limit 55,-1" skips 55 rows and returns the rest, since a negative count
            // means no upper bound; here the skip applies to chats before the join with contacts
            // adds each message's alias.
            String sql = "select chats.*,alias from (select * from " + ChatConstants.TABLE_NAME + " where "
                    + newSelection + " limit " + skipNum
                    + ",-1) " + ChatConstants.TABLE_NAME + ",contacts where " + ChatConstants.TABLE_NAME
                    + "." + ChatConstants.JID + "=contacts.jid"
                    + " and contacts.USER_ID = "
                    + DatabaseUtils.sqlEscapeString(Global.sLoginUser.getUserAccount());

            if (isChatRoom) {
                // Lists the room's members for this account, using the contact's own alias when a
                // contacts row exists and falling back to the member alias otherwise.
                String subSql = "select a.jid as jid,a.room_jid as room_jid,a.avatar_url as avatar_url,(case when b."
                        + "alias is null then a."
                        + ChatRoomContactConstants.ALIAS + " else b."
                        + "alias end) as alias from "
                        + ChatRoomContactConstants.TABLE_NAME + " a left join contacts"
                        + " b on a." + ChatRoomContactConstants.JID
                        + "=b.jid"
                        + " and a." + ChatRoomContactConstants.USER_ID + "=b.user_id"
                        + "  where a." + ChatRoomContactConstants.USER_ID + "=" + DatabaseUtils.sqlEscapeString(Global.sLoginUser.getUserAccount())
                        + "  and a." + ChatRoomContactConstants.ROOM_JID + "=" + DatabaseUtils.sqlEscapeString(jid) + " ";

                // A message pairs with a member when its room_jid equals the member's jid and its
                // jid equals the member's room_jid; here the skip is applied after the join, and
                // the member jid is returned as memberJID.
                sql = "select chats.*,alias,avatar_url," + ChatRoomContactConstants.TABLE_NAME + "." + ChatRoomContactConstants.JID + " as memberJID from "
                        + "(select * from " + ChatConstants.TABLE_NAME + " where "
                        + newSelection
                        + " ) chats,"
                        + "( " + subSql + " ) as " + ChatRoomContactConstants.TABLE_NAME
                        + " where  chats." + ChatConstants.ROOM_JID + "=" + ChatRoomContactConstants.TABLE_NAME + "." + ChatRoomContactConstants.JID
                        + " and chats." + ChatConstants.JID + "=" + ChatRoomContactConstants.TABLE_NAME + "." + ChatRoomContactConstants.ROOM_JID
                        + " " +
                        " limit " + skipNum
                        + ",-1";
            }
            Log.d(TAG, "sql：" + sql);

            // No arguments are bound: the account and jid are written in as quoted literals, and
            // the page values are integers produced by parseInt.
            ret = db.rawQuery(sql, null);
        } else {
            // The builder combines the table, any appended row condition, the account selection
            // and the caller's arguments into a single SELECT.
            ret = qBuilder.query(db, projectionIn, newSelection, selectionArgs, null, null, orderBy);
        }
        if (ret == null) {
            infoLog("ChatProvider.query: failed");
        } else {
            // The cursor watches the queried URI, so a change notification for it lets observers
            // know to query again.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    // 更新数据
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        int count;
        // Only the whole-table case uses these account-restricted values; the row-id and packet-id
        // cases build their own conditions.
        String newWhere = ChatDatabaseHelper.buildWhere(where);
        String[] newWhereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int match = URI_MATCHER.match(url);
        SQLiteDatabase db;

        switch (match) {
            case MESSAGES:
                db = mOpenHelper.getWritableDatabase();
                count = db.update(ChatConstants.TABLE_NAME, values, newWhere,
                        newWhereArgs);
                break;

            case MESSAGE_ID:
                String segment = url.getPathSegments().get(1);
                // The segment holds only digits because of the "#" pattern, so parseLong succeeds
                // unless the number is out of the long range.
                long rowId = Long.parseLong(segment);
                db = mOpenHelper.getWritableDatabase();
                count = db.update(ChatConstants.TABLE_NAME, values, ChatConstants._ID + "="
                        + rowId, null);
                break;

            case MESSAGE_PACKET_ID:
                String packetID = url.getPathSegments().get(2);
                db = mOpenHelper.getWritableDatabase();
                // The packet id is quoted for the same reason as in delete, and no arguments are
                // bound.
                count = db.update(ChatConstants.TABLE_NAME, values, ChatConstants.PACKET_ID
                        + "=" + DatabaseUtils.sqlEscapeString(packetID), null);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URL: "
                        + url);
        }
        // No notification is sent when nothing changed, so observers do not re-query needlessly.
        if (count > 0) {
            Log.d(TAG, "notifying updating " + count);
            notifyChange();
        }
        return count;
    }



    /**
     * Column names and codes shared by the table definition, this provider and its callers.
     */
    public static final class ChatConstants implements BaseColumns {
        private ChatConstants() {
        }

        public static final String TABLE_NAME = "chats";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.chat";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.chat";

        /**
         * Ascending _id is the order of insertion, because the key column is AUTOINCREMENT.
         */
        public static final String DEFAULT_SORT_ORDER = "_id ASC";

        /**
         * 消息收发状态：新建（默认，发送失败）、已发出或者已读、已收到服务器确认
         */
        public static final int DS_NEW = 0;
        /**
         * Codes stored in the delivery_status column; a row is created with DS_NEW, and the
         * packet_id column lets an acknowledgement find its row.
         */
        public static final int DS_SENT_OR_READ = 1;
        public static final int DS_ACKED = 2;
        public static final int DS_Fail = 3;

        /**
         * 消息收发方向：发出或者收到
         */
        public static final int INCOMING = 0;
        public static final int OUTGOING = 1;

        /**
         * 数据库关键字：用户ID
         */
        public static final String USER_ID = "user_id";

        /**
         * 数据库关键字：消息对方JID
         */
        public static final String JID = "jid";

        /**
         * 数据库关键字：消息收发类型
         */
        public static final String TYPE = "type";
        // 纯文本
        public static final int TYPE_TEXT = 0;
        // 语音
        public static final int TYPE_VOICE = 1;
        // 图片
        public static final int TYPE_PICTURE = 2;
        // 地理位置
        public static final int TYPE_LOCATION = 3;
        // 即时语音数据
        public static final int TYPE_REALTIME_VOICE = 4;
        // 即时视频数据
        public static final int TYPE_REALTIME_VIDEO = 5;
        //病例
        public static final int TYPE_CASE = 6;
        //智能费
        public static final int TYPE_SMARTBILL = 100;

        /**
         * 数据库关键字：消息日期
         */
        public static final String DATE = "date";

        /**
         * 数据库关键字：消息收发方向（发出或者收到）
         */
        public static final String DIRECTION = "direction";

        /**
         * 数据库关键字：消息内容（具体由message type决定写入内容类型）
         */
        public static final String MESSAGE = "message";

        /**
         * 数据库关键字：消息收发状态
         */
        public static final String DELIVERY_STATUS = "delivery_status";

        /**
         * 数据库关键字：消息对方所在组群名称
         */
        public static final String ROOM_NAME = "room_name";

        /**
         * 数据库关键字：消息对方所在组群JID
         */
        public static final String ROOM_JID = "room_jid";

        /**
         * 数据库关键字：消息packetID，用来匹配收到ack数据包后，将对应包的消息状态设置为DS_ACKED
         */
        public static final String PACKET_ID = "packet_id";

        /**
         * 方法：返回插入数据库必须列
         */
        public static ArrayList<String> getRequiredColumns() {
            // A new list is built on each call, so callers may change it without affecting later
            // checks.
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(DATE);
            tmpList.add(DIRECTION);
            tmpList.add(USER_ID);
            tmpList.add(TYPE);
            tmpList.add(JID);
            tmpList.add(MESSAGE);

            return tmpList;
        }
    }

    private static void infoLog(String data) {
        Log.i(TAG, data);
    }


    /**
     * These two overrides give the base class its log tag and the URI used by notifyChange.
     */
    @Override
    String getTag() {
        return TAG;
    }

    @Override
    Uri getContentUri() {
        return CONTENT_URI;
    }
}
