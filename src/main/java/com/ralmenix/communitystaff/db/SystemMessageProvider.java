/*
 * Serves the system_messages SQLite table as an Android content provider. A URI matcher sorts each
 * request into the whole-table URI or a single-row URI ending in a numeric _id, and delete,
 * getType, insert, query and update all switch on that code and reject anything else. Each
 * operation opens the database through the helper created in onCreate. On the write paths, delete
 * calls notifyChange only when rows were removed, insert after each successful row and update
 * every time. Insert stamps the logged-in user's account and checks required columns, and the
 * nested SystemMessageConstants holds the shared table, column and MIME names.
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
 * @Description:消息管理
 */
public class SystemMessageProvider extends BaseContentProvider {
    /**
     * The matcher patterns and CONTENT_URI are both built from this authority, so changing it
     * changes every URI the provider accepts.
     */
    public static final String AUTHORITY = "com.ralmenix.communitystaff.SystemMessages";
    /**
     * insert appends the new row id to this base, so row 7 comes back as this URI followed by /7.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/system_messages");
    /**
     * Log tag for infoLog, also handed to the base class through getTag.
     */
    private static final String TAG = "ChatProvider";
    /**
     * URIs not registered below match as NO_MATCH, which sends every method to its default branch
     * and an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Match codes: 1 for the whole table, 2 for one row addressed by _id.
     */
    private static final int SYSTEMMESSAGES = 1;
    private static final int SYSTEMMESSAGE_ID = 2;

    /**
     * Created in onCreate; every operation reaches the database through it, so none may run before
     * onCreate.
     */
    private SQLiteOpenHelper mOpenHelper;

    static {
        // The # wildcard matches only a numeric segment, so system_messages/12 gives
        // SYSTEMMESSAGE_ID while system_messages/abc matches nothing.
        URI_MATCHER.addURI(AUTHORITY, "system_messages", SYSTEMMESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "system_messages/#", SYSTEMMESSAGE_ID);
    }

    /**
     * Deletes the matching rows; a row URI is combined with the optional selection.
     *
     * @return The number of rows affected.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Selection and arguments are rewritten before the URI is examined, so the row branch
        // below wraps the already rewritten selection.
        selection = ChatDatabaseHelper.buildWhere(selection);
        selectionArgs = ChatDatabaseHelper.buildWhereArgs(selectionArgs);

        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case SYSTEMMESSAGES: {
                count = db.delete(SystemMessageConstants.TABLE_NAME, selection, selectionArgs);
                break;
            }
            case SYSTEMMESSAGE_ID:
                // Segment 0 is system_messages and segment 1 the id; the # pattern guarantees
                // digits, so splicing it into SQL yields a plain number comparison.
                String packetID = uri.getPathSegments().get(1);
                // With id 5 and no selection the clause is _id=5; with selection type=? it becomes
                // _id=5 AND (type=?), the parentheses keeping an OR inside the caller's clause
                // from widening past the id.
                if (TextUtils.isEmpty(selection)) {
                    selection = SystemMessageConstants._ID + "=" + packetID;
                }
                else {
                    selection = SystemMessageConstants._ID + "=" + packetID
                                + " AND (" + selection + ")";
                }
                count = db.delete(SystemMessageConstants.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                // Unknown URIs delete nothing and throw before any notification.
                throw new IllegalArgumentException("Cannot delete from URL: " + uri);
        }

        // Observers are notified only when at least one row was removed.
        if (count > 0) {
            notifyChange();
        }

        return count;
    }

    /**
     * @return the MIME type that corresponds to a content URL.
     * @throws IllegalArgumentException if the URL is not known.
     */
    @Override
    public String getType(Uri uri)
    {
        // Whole-table URIs map to the directory MIME type and row URIs to the item type, both
        // defined in SystemMessageConstants.
        int match = URI_MATCHER.match(uri);
        String contentType;
        switch (match) {
            case SYSTEMMESSAGES:
                contentType = SystemMessageConstants.CONTENT_TYPE;
                break;
            case SYSTEMMESSAGE_ID:
                contentType = SystemMessageConstants.CONTENT_ITEM_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return contentType;
    }

    /**
     * Inserts a new row owned by the current login user.
     *
     * @param uri           The content URI of the insertion request.
     * @param initialValues A set of column_name/value pairs to add to the database.
     * @throws SQLException if the row could not be inserted.
     * @return The content URI of the inserted row.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues)
    {
       // The owner column is set to the current login user's account whatever the caller supplied,
       // which requires Global.sLoginUser to be set; it writes into the caller's ContentValues and
       // runs before the URI check.
       initialValues.put(SystemMessageConstants.USER_ID, Global.sLoginUser.getUserAccount());

        if (URI_MATCHER.match(uri) != SYSTEMMESSAGES) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }

        // The column check and the insert work on a copy, so later steps do not touch the caller's
        // object.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        // Date, user_id, type and message must all be present; only containsKey is tested, so a
        // key holding null passes, and the first missing one is named in the exception.
        for (String colName : SystemMessageConstants.getRequiredColumns()) {
            if (values.containsKey(colName) == false) {
                throw new IllegalArgumentException("Missing column: " + colName);
            }
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // DATE is the null-column hack SQLite uses only for an empty value set, which the
        // required-column check has already ruled out.
        long rowId = db.insert(SystemMessageConstants.TABLE_NAME, SystemMessageConstants.DATE, values);
        // SQLiteDatabase.insert reports failure as -1 rather than throwing, so it is turned into
        // an SQLException here.
        if (rowId < 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }

        Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
        // Notification follows every successful insert; a failed insert has already thrown.
        notifyChange();
        return noteUri;
    }

    @Override
    public boolean onCreate()
    {
        // Only the helper is created here; the database file is opened lazily by the first
        // getReadableDatabase or getWritableDatabase call. Returning true reports that the
        // provider loaded.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    /**
     * Queries the system message table; a row URI restricts the result to that _id.
     *
     * @param sortOrder How the rows in the cursor should be sorted. If empty the default sort order is used.
     * @return Cursor object that returns the result of the query.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder)
    {
        // Only the selection goes through the helper here; selectionArgs reach the query as given,
        // unlike in delete and update.
        selection = ChatDatabaseHelper.buildSelection(selection);

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        int match = URI_MATCHER.match(uri);
        String orderBy;

        switch (match) {
            case SYSTEMMESSAGES:
                qBuilder.setTables(SystemMessageConstants.TABLE_NAME);
                break;
            case SYSTEMMESSAGE_ID:
                qBuilder.setTables(SystemMessageConstants.TABLE_NAME);
                // SQLiteQueryBuilder ANDs this appended clause with the caller's selection, so
                // /system_messages/5 with type=? reads rows matching both _id=5 and type=?.
                qBuilder.appendWhere("_id=");
                qBuilder.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // A null or empty sortOrder falls back to DEFAULT_SORT_ORDER, _id descending.
        if (TextUtils.isEmpty(sortOrder)) {
            // Newest first
            orderBy = SystemMessageConstants.DEFAULT_SORT_ORDER;
        }
        else // User applies his/her own sorting
        {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // A null cursor is only logged and is still returned to the caller.
        if (ret == null) {
            infoLog("SystemMessgeProvider.query: failed");
        }
        else {
            // Registers the cursor on the request URI so it is told to reload when a change is
            // notified for that URI.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return ret;
    }

    /**
     * Updates the matching rows; a row URI updates only that _id and ignores the selection.
     *
     * @return the number of updated rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Rewritten for the whole-table branch; the row branch below replaces both the selection
        // and its arguments.
        selection = ChatDatabaseHelper.buildWhere(selection);
        selectionArgs = ChatDatabaseHelper.buildWhereArgs(selectionArgs);

        // Stays 0 for whole-table updates, which is what the log line then shows.
        long rowId = 0;
        int match = URI_MATCHER.match(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;
        switch (match) {
            case SYSTEMMESSAGES:
                count = db.update(SystemMessageConstants.TABLE_NAME, values, selection, selectionArgs);
                break;
            case SYSTEMMESSAGE_ID:
                // The row branch ignores the caller's selection entirely: /system_messages/9
                // updates exactly the row with _id=9.
                rowId = Long.parseLong(uri.getPathSegments().get(1));
                selectionArgs = null;
                count = db.update(SystemMessageConstants.TABLE_NAME, values,
                        SystemMessageConstants._ID + "=" + rowId, selectionArgs);
                break;
            default:
                // Unlike the other methods, an unknown URI here raises
                // UnsupportedOperationException.
                throw new UnsupportedOperationException("Cannot update URL: " + uri);
        }
        infoLog("*** notifyChange() rowId: " + rowId + " url " + uri);
        // Notification runs after every matched update, including one that changed zero rows.
        notifyChange();
        return count;
    }

    /**
     * Writes at info level under the provider's tag.
     */
    private static void infoLog(String data)
    {
        Log.i(TAG, data);
    }

    @Override
    String getTag()
    {
        // Supplies the base class with this provider's log tag.
        return TAG;
    }

    @Override
    Uri getContentUri()
    {
        // Supplies the base class with the whole-table URI.
        return CONTENT_URI;
    }


    /**
     * @ClassName: SystemMessageConstants
     * @Description:  System message table contract
     */
    public static final class SystemMessageConstants implements BaseColumns {

        /**
         * @Description:消息类型-默认
         */
        public static final int TYPE_DEFAULT = 0;
        /**
         * @Description:消息类型-业主身份验证结果
         */
        public static final int TYPE_ID_VERIFY = 1000001;

        /**
         * @Description:消息类型-摇摇房产
         */
        public static final int TYPE_ZZTJ = 1000002;

        /**
         * @Description:消息类型-家小二创建床位
         */
        public static final int TYPE_FAMILY_BED = 1000003;
        /**
         * @Description:消息类型-居家养老-入院
         */
        public static final int TYPE_HOSPITAL = 1000004;
        /**
         * @Description:消息类型-订单
         */
        public static final int TYPE_ORDER = 1000005;

        /**
         * @Description:消息类型-添加好友
         */
        public static final int TYPE_ADD_FRIEND = 8888881;
        /**
         * @Description:消息类型-拒绝加好友
         */
        public static final int TYPE_REJECT_FRIEND = 8888882;
        /**
         * @Description:消息类型-添加好友成功
         */
        public static final int TYPE_SUCCEESS_ADD_FRIEND = 8888883;
        /**
         * @Description:消息类型-对讲绑定通知
         */
        public static final int TYPE_TALKBACK_BIND_NOTIFY = 1010002;
        /**
         * @Description:消息类型-对讲解绑通知
         */
        public static final int TYPE_TALKBACK_UNBIND_NOTIFY = 1010001;

        /**
         * @Description:消息类型-拉人进群
         */
        public static final int TYPE_PULLTOMUC = 1500001;
        /**
         * @Description:消息类型-退群消息
         */
        public static final int TYPE_EXITMUC = 1500002;
        /**
         * @Description:消息类型-成员加入通知
         */
        public static final int TYPE_MUC_ADD_MEMBER = 1500003;
        /**
         * @Description:消息类型-成员退出通知
         */
        public static final int TYPE_MUC_REMOVE_MEMBER = 1500004;

        /**
         * @Description:物业账单自定义消息-水费通知
         */
        public static final int TYPE_POPERTY_WATER_BILL = 1020004;

        /**
         * @Description:物业账单自定义消息-电费通知
         */
        public static final int TYPE_POPERTY_ELECTRICITY_BILL = 1020005;

        /**
         * @Description:物业账单自定义消息-燃气费通知
         */
        public static final int TYPE_POPERTY_GAS_BILL = 1020006;

        /**
         * @Description:物业账单自定义消息-宽带费通知
         */
        public static final int TYPE_POPERTY_BROADBAND_BILL = 1020007;

        /**
         * @Description:物业管理自定义消息-物业公告通知
         */
        public static final int TYPE_POPERTY_ANNOUNCE = 1020001;

        /**
         * @Description:物业管理自定义消息-物业报修通知
         */
        public static final int TYPE_POPERTY_REPAIR = 1020002;

        /**
         * @Description:物业管理自定义消息-投诉建议通知
         */
        public static final int TYPE_POPERTY_COMPLAIN = 1020003;

        /**
         * Private so the constants holder is never instantiated.
         */
        private SystemMessageConstants() {
        }

        /**
         * Returned by getType, the first for the whole table and the second for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.systemmessage";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.systemmessage";
        /**
         * Every provider operation reads or writes this table name.
         */
        public static final String TABLE_NAME = "system_messages";
        // Fields and the indexes
        public static final String DATE = "date";
        public static final String USER_ID = "user_id"; // Owner, current login user
        public static final String PACKET_ID = "packet_id";
        public static final String TYPE = "type";
        public static final String MESSAGE = "message";
        public static final String DELIVERY_STATUS = "delivery_status";
        public static final String GROUP_TYPE = "group_type";
        public static final String TAG_ID = "tag_id";
        public static final String TITLE = "title";
        public static final int DS_NEW = 0;
        public static final int DS_SENT_OR_READ = 1;
        /**
         * _id descending; query applies it when the caller gives no sort order.
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " DESC";

        /**
         * Builds a new list on each call, so a caller may modify it freely; insert walks it in
         * this order and reports the first column missing.
         */
        public static ArrayList<String> getRequiredColumns()
        {
            ArrayList<String> tmpList = new ArrayList<String>();
            tmpList.add(DATE);
            tmpList.add(USER_ID);
            tmpList.add(TYPE);
            tmpList.add(MESSAGE);
            return tmpList;
        }

    }

}
