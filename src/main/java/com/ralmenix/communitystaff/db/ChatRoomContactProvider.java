/*
 * Exposes the chatroomcontacts table of room members through a content provider for whole-table
 * and row-id URIs. It works the same way as ChatProvider: deletes and whole-table updates go
 * through buildWhere and buildWhereArgs, queries through buildSelection, and inserts overwrite
 * USER_ID with the account. Writes call the base class's notifyChange, and query cursors watch the
 * queried URI. ChatProvider reads this same table directly in SQL when it pages room
 * conversations.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;

import java.util.ArrayList;

/**
 * Description : 群聊联系人
 */
public class ChatRoomContactProvider extends BaseContentProvider {
    public static final String TAG = "ChatRoomContactProvider";

    public static final String AUTHORITY = "com.ralmenix.communitystaff.ChatRoomContacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chatroomcontacts");

    private static final int CONTACTS = 1;

    private static final int CONTACT_ID = 2;

    /**
     * CONTACTS matches chatroomcontacts and CONTACT_ID matches chatroomcontacts/<digits>; any
     * other URI matches NO_MATCH and is rejected.
     */
    private static final UriMatcher URI_MATCHER;

    private SQLiteOpenHelper mOpenHelper;

    //静态模块
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, "chatroomcontacts", CONTACTS);
        URI_MATCHER.addURI(AUTHORITY, "chatroomcontacts/#", CONTACT_ID);
    }

    // 删除
    public int delete(Uri url, String where, String[] whereArgs) {
        // Both branches keep the account restriction; the row-id branch prepends "_id=<digits> AND
        // (" to it.
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        String newWhere = ChatDatabaseHelper.buildWhere(where);
        String[] newWhereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                count = db.delete(ChatRoomContactConstants.TABLE_NAME, newWhere, newWhereArgs);
                break;
            case CONTACT_ID:
                String segment = url.getPathSegments().get(1);
                if (TextUtils.isEmpty(newWhere)) {
                    // The segment is digit-only because of the "#" pattern, so it is placed in the
                    // SQL without quoting.
                    newWhere = ChatRoomContactConstants._ID + "=" + segment;
                } else {
                    newWhere = ChatRoomContactConstants._ID + "=" + segment + " AND ("
                            + newWhere + ")";
                }
                count = db.delete(ChatRoomContactConstants.TABLE_NAME, newWhere, newWhereArgs);
                break;

            default:
                throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        // Notification happens even when no row was deleted.
        notifyChange();

        return count;
    }

    // 返回类型
    public String getType(Uri url) {
        // The whole table reports the directory type, and a row-id URI reports the single-item
        // type.
        String ret;
        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                ret = ChatRoomContactConstants.CONTENT_TYPE;
                break;
            case CONTACT_ID:
                ret = ChatRoomContactConstants.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }

        return ret;
    }

    // 插入数据
    public Uri insert(Uri url, final ContentValues initialValues) {
        // FIXME 此处强制将USER_ID更新为当前用户
        initialValues.put(ChatRoomContactConstants.USER_ID, Global.sLoginUser.getUserAccount());

        // USER_ID has already been put into the caller's ContentValues, replacing any value it
        // held, before the URI is checked.
        if (URI_MATCHER.match(url) != CONTACTS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues values = (initialValues != null) ? new ContentValues(
                initialValues) : new ContentValues();

        // 保证账号用户、JID 和ALIAS 不为空
        for (String colName : ChatRoomContactConstants.getRequiredColumns()) {
            // Required are jid, user_id and alias; user_id always passes because of the put, so in
            // effect jid and alias must be supplied.
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // jid is the null-column hack, and a -1 result from insert is turned into an SQLException
        // below.
        long rowId = db.insert(ChatRoomContactConstants.TABLE_NAME,
                ChatRoomContactConstants.JID, values);
        if (rowId >= 0) {
            Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            notifyChange();
            return noteUri;
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    // 创建
    public boolean onCreate() {
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    // 查询
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The account is inlined as a quoted literal, so the caller's selectionArgs bind only the
        // caller's own placeholders.
        String newSelection = ChatDatabaseHelper.buildSelection(selection);
        // constuct a query builder and set the table name
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        String orderBy;
        switch (URI_MATCHER.match(url)) {
            case CONTACTS:
                qBuilder.setTables(ChatRoomContactConstants.TABLE_NAME);
                break;
            case CONTACT_ID:
                qBuilder.setTables(ChatRoomContactConstants.TABLE_NAME);
                qBuilder.appendWhere(ChatRoomContactConstants._ID + "=");
                // SQLiteQueryBuilder ANDs this row condition with the account selection.
                qBuilder.appendWhere(url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // The newest rows come first by default, but only for the whole-table URI; a row-id query
        // uses whatever sortOrder was given, which may be none.
        if (TextUtils.isEmpty(sortOrder) && URI_MATCHER.match(url) == CONTACTS) {
            orderBy = ChatRoomContactConstants.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, newSelection, selectionArgs,
                null, null, orderBy);
        if (ret == null) {
            infoLog("ChatRoomContactProvider.query: failed");
        } else {
            // Observers of this URI are told to re-query when a write calls notifyChange.
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }

        return ret;
    }

    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {
        int count;
        // Only the whole-table branch uses these account-restricted values; the row-id branch
        // matches on _id with no bound arguments.
        String newWhere = ChatDatabaseHelper.buildWhere(where);
        String[] newWhereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

        int match = URI_MATCHER.match(url);
        SQLiteDatabase db;

        switch (match) {
            case CONTACTS:
                db = mOpenHelper.getWritableDatabase();
                count = db.update(ChatRoomContactConstants.TABLE_NAME, values, newWhere,
                        newWhereArgs);
                break;

            case CONTACT_ID:
                String segment = url.getPathSegments().get(1);
                long rowId = Long.parseLong(segment);
                db = mOpenHelper.getWritableDatabase();
                // The digit-only segment is parsed to a long and written straight into the
                // condition.
                count = db.update(ChatRoomContactConstants.TABLE_NAME, values, ChatRoomContactConstants._ID + "="
                        + rowId, null);
                break;

            default:
                throw new UnsupportedOperationException("Cannot update URL: "
                        + url);
        }

        // Observers are notified only when at least one row changed.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    // 群聊联系人
    public static final class ChatRoomContactConstants implements BaseColumns {
        private ChatRoomContactConstants() {
        }

        public static final String TABLE_NAME = "chatroomcontacts";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.chatroomcontacts";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.chatroomcontacts";

        /**
         * Descending _id lists the most recently inserted members first.
         */
        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String USER_ID = "user_id";

        public static final String JID = "jid";

        public static final String ALIAS = "alias";

        /**
         * 联系人在线状态
         */
        public static final String STATUS_MODE = "status_mode";
        public static final String STATUS_MESSAGE = "status_message";

        public static final String LAST_MESSAGE = "last_message";
        public static final String LAST_DATE = "last_date";
        public static final String AVATAR_URL = "avatar_url";

        /**
         * 成员角色
         */
        public static final String MEMBER_TYPE = "member_type";
        public static final String ROOM_NAME = "room_name";
        public static final String ROOM_JID = "room_jid";

        /**
         * A fresh list on each call; insert checks that each of these keys is present, not that
         * its value is non-null.
         */
        public static ArrayList<String> getRequiredColumns() {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(JID);
            tmpList.add(USER_ID);
            tmpList.add(ALIAS);
            return tmpList;
        }
    }

    private static void infoLog(String data) {
        Log.i(TAG, data);
    }

    /**
     * These overrides give the base class its log tag and the URI used by notifyChange.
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
