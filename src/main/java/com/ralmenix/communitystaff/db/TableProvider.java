/*
 * Base content provider that serves one table of the chat database at two URI shapes: the whole
 * table, and a single row by _id. Inserts stamp the logged-in user's account into user_id.
 * Queries, updates and deletes pass their conditions through ChatDatabaseHelper's builders before
 * reaching SQLite. Subclasses supply only the tag, authority, table name and null-column hack.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ralmenix.communitystaff.constant.Global;

/**
 * Description : 单表内容供应者（content://authority/table 与 table/#），行按当前登录用户区分
 */
abstract class TableProvider extends BaseContentProvider {
    /**
     * Match codes for the table URI and the table/# row URI.
     */
    private static final int ROWS = 1;
    private static final int ROW_ID = 2;

    private final String tag;
    private final String table;
    /**
     * Passed to insert so that empty values still produce a row, with this column set to null.
     */
    private final String nullColumnHack;
    private final Uri contentUri;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    TableProvider(String tag, String authority, String table, String nullColumnHack) {
        this.tag = tag;
        this.table = table;
        this.nullColumnHack = nullColumnHack;
        this.contentUri = Uri.parse("content://" + authority + "/" + table);
        uriMatcher.addURI(authority, table, ROWS);
        // # matches only digits, so a row URI with a non-numeric id falls to NO_MATCH.
        uriMatcher.addURI(authority, table + "/#", ROW_ID);
    }

    @Override
    public boolean onCreate() {
        // The helper is created here rather than in the constructor because getContext is only
        // available from onCreate on.
        mOpenHelper = new ChatDatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri url) {
        switch (uriMatcher.match(url)) {
            case ROWS:
                // Returns the dir type for the table URI and the item type for a row URI.
                return "vnd.android.cursor.dir/vnd.smartmedical." + table;
            case ROW_ID:
                return "vnd.android.cursor.item/vnd.smartmedical." + table;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        // Only the table URI accepts inserts; a row URI is rejected.
        if (uriMatcher.match(url) != ROWS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }
        // Copies the caller's values before adding user_id, so the caller's object is left
        // unchanged.
        ContentValues values = new ContentValues(initialValues);
        // Throws NullPointerException if nobody is logged in.
        values.put("user_id", Global.sLoginUser.getUserAccount());
        long rowId = mOpenHelper.getWritableDatabase().insert(table, nullColumnHack, values);
        if (rowId >= 0) {
            notifyChange();
            return ContentUris.withAppendedId(contentUri, rowId);
        }
        throw new SQLException("Failed to insert row into " + url);
    }

    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        qBuilder.setTables(table);
        if (uriMatcher.match(url) == ROW_ID) {
            // Path segment 0 is the table and segment 1 is the row id.
            qBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
        } else if (uriMatcher.match(url) != ROWS) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Sorts by _id when no order is given. setNotificationUri registers the cursor for changes
        // on the requested URI.
        Cursor ret = qBuilder.query(mOpenHelper.getReadableDatabase(), projectionIn, ChatDatabaseHelper.buildSelection(selection),
                selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? "_id" : sortOrder);
        if (ret != null) {
            ret.setNotificationUri(getContext().getContentResolver(), url);
        }
        return ret;
    }

    /** The row of a table/# URL, and the caller's condition, as one where clause. */
    private String rowWhere(Uri url, String where, RuntimeException unknown) {
        if (uriMatcher.match(url) == ROW_ID) {
            // For example, table/5 with where "jid = ?" becomes _id=5 AND (jid = ?). The
            // parentheses stop an OR in the caller's clause from escaping the row filter.
            return "_id=" + url.getPathSegments().get(1) + (TextUtils.isEmpty(where) ? "" : " AND (" + where + ")");
        } else if (uriMatcher.match(url) != ROWS) {
            // Each caller passes its own exception, so update and delete can report different
            // exception types for an unknown URI.
            throw unknown;
        }
        // For the table URI the caller's where comes back unchanged, possibly null.
        return where;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        where = rowWhere(url, where, new UnsupportedOperationException("Cannot update URL: " + url));
        int count = mOpenHelper.getWritableDatabase().update(table, values,
                ChatDatabaseHelper.buildWhere(where), ChatDatabaseHelper.buildWhereArgs(whereArgs));
        // Notifies only when at least one row changed.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        where = rowWhere(url, where, new IllegalArgumentException("Cannot delete from URL: " + url));
        int count = mOpenHelper.getWritableDatabase().delete(table,
                ChatDatabaseHelper.buildWhere(where), ChatDatabaseHelper.buildWhereArgs(whereArgs));
        // Unlike update, this notifies even when nothing was deleted.
        notifyChange();
        return count;
    }

    @Override
    String getTag() {
        return tag;
    }

    @Override
    Uri getContentUri() {
        return contentUri;
    }
}
