/*
 * Creates and versions the SQLite file chat.db, which ChatProvider and ChatRoomContactProvider
 * each open through their own instance of this helper, and builds the per-account filter both
 * providers add to their statements. onCreate lays down seven tables, and every one except
 * server_config carries a user_id text column, so rows of several accounts share one file.
 * onUpgrade drops all seven and calls onCreate again, so any version change discards stored data.
 * buildWhere and buildWhereArgs must be used as a pair, because the account is bound to the
 * leading placeholder. buildSelection instead writes the account into the SQL as a quoted literal.
 */
package com.ralmenix.communitystaff.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralmenix.communitystaff.constant.Global;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
    public static final String TAG = "ChatDatabaseHelper";

    public static final String DATABASE_NAME = "chat.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time the database is
     * opened, which here wipes and recreates every table.
     */
    public static final int DATABASE_VERSION = 20;

    public ChatDatabaseHelper(Context context) {
        // No cursor factory is passed, so default cursors are used; the file is opened lazily on
        // the first getReadableDatabase or getWritableDatabase call, and onCreate or onUpgrade
        // runs at that moment.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file is first created; statements run in order, and a failing execSQL
     * throws, so later tables would not be created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "开始创建聊天数据库！");
        // 消息记录表
        String sql = "CREATE TABLE " + ChatProvider.ChatConstants.TABLE_NAME
                + " (" + ChatProvider.ChatConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ChatProvider.ChatConstants.USER_ID + " TEXT,"
                + ChatProvider.ChatConstants.JID + " TEXT,"
                + ChatProvider.ChatConstants.TYPE + " INTEGER,"
                + ChatProvider.ChatConstants.DATE + " INTEGER,"
                + ChatProvider.ChatConstants.DIRECTION + " INTEGER,"
                + ChatProvider.ChatConstants.MESSAGE + " TEXT,"
                + ChatProvider.ChatConstants.DELIVERY_STATUS + " INTEGER,"
                + ChatProvider.ChatConstants.ROOM_NAME + " TEXT,"
                + ChatProvider.ChatConstants.ROOM_JID + " TEXT,"
                + ChatProvider.ChatConstants.PACKET_ID + " TEXT" + ");";
        Log.i(TAG, "创建聊天记录表！");
        // Column names come from ChatConstants, so the provider's insert checks, queries and the
        // paged join all refer to exactly these columns.
        db.execSQL(sql);

        // 群分组表
        sql = "CREATE TABLE groups"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "group_name TEXT,"
                + "group_type TEXT" + ");";
        Log.i(TAG, "创建群分组表！");
        db.execSQL(sql);

        // 联系人表
        sql = "CREATE TABLE contacts"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT,"
                + "jid TEXT , "
                + "alias TEXT, "
                + "on_top INTEGER DEFAULT 1, "
                + "is_chatroom INTEGER DEFAULT 0, "
                + "notification INTEGER DEFAULT 1, "
                + "show_nickname INTEGER DEFAULT 1, "
                + "description TEXT, "
                + "status_mode INTEGER, "
                + "status_message TEXT, "
                + "last_message TEXT, "
                + "last_date INTEGER, "
                + "avatar_url TEXT, "
                + "group_name TEXT);";
        Log.i(TAG, "创建联系人表！");
        // ChatProvider's paged query joins chats to this table on jid and user_id to pull the
        // alias column, so a message whose jid has no contacts row for the account drops out of
        // that result.
        db.execSQL(sql);

        // 系统消息表
        sql = "CREATE TABLE system_messages"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "user_id TEXT,"
                + "type INTEGER,"
                + "date INTEGER,"
                + "tag_id TEXT,"
                + "title TEXT,"
                + "message TEXT,"
                + "delivery_status INTEGER,"
                + "packet_id TEXT, "
                + "group_type INTEGER DEFAULT 0" + ");";
        Log.i(TAG, "创建系统消息表！");
        db.execSQL(sql);

        // 群聊联系人表
        sql = "CREATE TABLE " + ChatRoomContactProvider.ChatRoomContactConstants.TABLE_NAME
                + " (" + ChatRoomContactProvider.ChatRoomContactConstants._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.USER_ID + " TEXT,"
                + ChatRoomContactProvider.ChatRoomContactConstants.JID + " TEXT , "
                + ChatRoomContactProvider.ChatRoomContactConstants.ALIAS + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.STATUS_MODE + " INTEGER, "
                + ChatRoomContactProvider.ChatRoomContactConstants.STATUS_MESSAGE + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.LAST_MESSAGE + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.LAST_DATE + " INTEGER, "
                + ChatRoomContactProvider.ChatRoomContactConstants.AVATAR_URL + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.MEMBER_TYPE + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.ROOM_NAME + " TEXT, "
                + ChatRoomContactProvider.ChatRoomContactConstants.ROOM_JID + " TEXT);";
        // ChatProvider's room query reads jid, room_jid, alias, avatar_url and user_id from this
        // table when building member display names.
        db.execSQL(sql);
        Log.i(TAG, "创建群聊联系人表！");


        // 头像缓存表
        sql = "CREATE TABLE avatar ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT,"
                + "jid TEXT , "
                + "avatar_url TEXT);";
        Log.i(TAG, "创建头像缓存表！");
        db.execSQL(sql);

        // 服务器配置表
        sql = "CREATE TABLE server_config ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "entry_key TEXT," + "entry_value"
                + " TEXT);";
        // This table has no user_id column, so the user-restricted where builders below cannot be
        // applied to it.
        db.execSQL(sql);
        Log.i(TAG, "创建服务器配置表！");
    }

    /**
     * Every table created in onCreate is dropped here before being rebuilt, so the drop list and
     * the create list must stay in step when a table is added.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "数据库版本升级: " + "from " + oldVersion + " to " + newVersion);

        db.execSQL("DROP TABLE IF EXISTS " + ChatProvider.ChatConstants.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS system_messages");
        db.execSQL("DROP TABLE IF EXISTS " + ChatRoomContactProvider.ChatRoomContactConstants.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS server_config");
        db.execSQL("DROP TABLE IF EXISTS avatar");

        // Recreating through onCreate keeps a fresh install and an upgraded install on the same
        // schema.
        onCreate(db);
    }

    /**
     * 获取查询、更新或删除的where表达式，包含用户id限制
     *
     * @param where 原其他where表达式
     */
    public static String buildWhere(String where) {
        String newWhere;
        // A null or empty clause yields only the account test; SQLite matches column names without
        // regard to case, so USER_ID here names the user_id column.
        if (where == null || where.isEmpty()) {
            newWhere = "USER_ID = ? ";
        } else {
            // Parentheses keep any OR inside the caller's clause from escaping the account test:
            // "jid = ?" becomes "USER_ID = ? and (jid = ?)".
            newWhere = "USER_ID = ? and (" + where + ")";
        }
        return newWhere;
    }

    /**
     * 获取查询、更新或删除where表达式中的更新语句values，包含用户id限制
     *
     * @param whereArgs 原参数列表
     */
    public static String[] buildWhereArgs(String[] whereArgs) {
        String[] newWhereArgsStrings;
        // Requires a logged-in user, because Global.sLoginUser is dereferenced with no null check;
        // with no caller arguments the result holds just the account.
        if (whereArgs == null || whereArgs.length == 0) {
            newWhereArgsStrings = new String[]{
                    Global.sLoginUser.getUserAccount()
            };
        } else {
            int newLength = whereArgs.length + 1;
            newWhereArgsStrings = new String[newLength];
            // Index 0 must hold the account because buildWhere puts its placeholder first; args
            // ["a"] become [account, "a"], matching "USER_ID = ? and (jid = ?)".
            newWhereArgsStrings[0] = Global.sLoginUser.getUserAccount();
            System.arraycopy(whereArgs, 0, newWhereArgsStrings, 1, whereArgs.length);
        }
        return newWhereArgsStrings;
    }

    /**
     * 获取查询的selection，包含用户id限制
     *
     * @param selection 原参数列表
     */
    public static String buildSelection(String selection) {
        // The escaped account is inlined rather than bound. Query callers pass selectionArgs
        // through unchanged, and the paged chat query binds no arguments at all.
        // A list refresh queued before a logout comes after it: with nobody logged in it finds no rows.
        String account = Global.sLoginUser == null ? "" : Global.sLoginUser.getUserAccount();
        String newSelection;
        if (selection == null || selection.isEmpty()) {
            // sqlEscapeString wraps the account in single quotes and doubles any quote inside it,
            // so an account like o'neil is written as 'o''neil'.
            newSelection = "USER_ID = " + DatabaseUtils.sqlEscapeString(account) + " ";
        } else {
            newSelection = "USER_ID = " + DatabaseUtils.sqlEscapeString(account) + " and (" + selection + ")";
        }
        return newSelection;
    }
}
