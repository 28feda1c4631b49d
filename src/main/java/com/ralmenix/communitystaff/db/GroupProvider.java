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
import android.text.TextUtils;

import com.ralmenix.communitystaff.constant.Global;

/**
 * Description : 好友分组
 */
public class GroupProvider extends BaseContentProvider {
    public static final String TAG = "GroupProvider";

    public static final String AUTHORITY = "com.ralmenix.communitystaff.Groups";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");
    private static final String TABLE_NAME = "groups";

    private static final int GROUPS = 1;
    private static final int GROUP_ID = 2;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "groups", GROUPS);
        URI_MATCHER.addURI(AUTHORITY, "groups/#", GROUP_ID);
    }

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri url) {
        switch (URI_MATCHER.match(url)) {
            case GROUPS:
                return "vnd.android.cursor.dir/vnd.smartmedical.groups";
            case GROUP_ID:
                return "vnd.android.cursor.item/vnd.smartmedical.groups";
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        if (URI_MATCHER.match(url) != GROUPS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        ContentValues values = new ContentValues(initialValues);
        values.put("user_id", Global.sLoginUser.getUserAccount());
        long rowId = mOpenHelper.getWritableDatabase().insert(TABLE_NAME, "group_name", values);
        if (rowId >= 0) {
            notifyChange();
            return ContentUris.withAppendedId(CONTENT_URI, rowId);
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(TABLE_NAME);
        if (URI_MATCHER.match(url) == GROUP_ID) {
            qBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
        } else if (URI_MATCHER.match(url) != GROUPS) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor ret = qBuilder.query(db, projectionIn, ChatDatabaseHelper.buildSelection(selection),
                selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        if (URI_MATCHER.match(url) == GROUP_ID) {
            where = "_id=" + url.getPathSegments().get(1) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
        } else if (URI_MATCHER.match(url) != GROUPS) {
            throw new UnsupportedOperationException("Cannot update URL: " + url);
        }
        int count = mOpenHelper.getWritableDatabase().update(TABLE_NAME, values,
                ChatDatabaseHelper.buildWhere(where), ChatDatabaseHelper.buildWhereArgs(whereArgs));
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        if (URI_MATCHER.match(url) == GROUP_ID) {
            where = "_id=" + url.getPathSegments().get(1) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
        } else if (URI_MATCHER.match(url) != GROUPS) {
            throw new IllegalArgumentException("Cannot delete from URL: " + url);
        }
        int count = mOpenHelper.getWritableDatabase().delete(TABLE_NAME,
                ChatDatabaseHelper.buildWhere(where), ChatDatabaseHelper.buildWhereArgs(whereArgs));
        notifyChange();
        return count;
    }

    @Override
    String getTag() {
        return TAG;
    }

    @Override
    Uri getContentUri() {
        return CONTENT_URI;
    }

    public static final class GroupConstants {
        /** 未分组的好友所在的默认分组 */
        public static final String PERMANENT_UNGROUP = "我的好友";
        /** 陌生人分组 */
        public static final String PERMANENT_ANONYMOUS = "陌生人";

        public static boolean isPermanentGroup(String groupName) {
            return PERMANENT_UNGROUP.equals(groupName) || PERMANENT_ANONYMOUS.equals(groupName);
        }
    }
}
