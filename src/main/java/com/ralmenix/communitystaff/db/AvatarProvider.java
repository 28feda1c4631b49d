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
 * 用户头像缓存表
 */
public class AvatarProvider extends BaseContentProvider {
	public static final String TAG = AvatarProvider.class.getSimpleName();
	public static final String AUTHORITY = "com.ralmenix.communitystaff.Avatar";
	/* Uri for this ContentProvider */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/avatar");

	/* Statics for a simple NodeBuilder helper */
	private static final int AVATAR = 1;
	private static final int AVARTA_ID = 2;
	private static final UriMatcher URI_MATCHER;

	// prepare the UriMatcher
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, "avatar", AVATAR);
		URI_MATCHER.addURI(AUTHORITY, "avatar/#", AVARTA_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	/**
	 * 头像缓存表结构
	 */
	public static final class AvatarConstants implements BaseColumns {
		private AvatarConstants() {
		}

		/**
		 * 表名
		 */
		public static final String TABLE_NAME = "avatar";

		/**
		 * ListItem类型
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smartmedical.avatar";
		/**
		 * 单个ListItem类型
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smartmedical.avatar";

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		/**
		 * 用户工号
		 */
		public static final String USER_ID = "user_id";
		/**
		 * 用户jid
		 */
		public static final String JID = "jid";
		/**
		 * 用户头像url
		 */
		public static final String AVATAR_URL = "avatar_url";

		public static ArrayList<String> getRequiredColumns() {
			ArrayList<String> tmpList = new ArrayList<String>();
			tmpList.add(JID);
			tmpList.add(USER_ID);
			return tmpList;
		}
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		// Opens the database object in "write" mode.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		String finalWhere;
		int count;
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

		switch (URI_MATCHER.match(url)) {
		// If the incoming pattern is for the general avatar URI, deletes one
		// or more rows.
		case AVATAR:
			// Does the delete, returning the number of rows deleted.
			count = db.delete(AvatarConstants.TABLE_NAME, where, whereArgs);
			break;

		// If the incoming URI matches a single row ID, the row identifier is
		// attached to a copy of the "where" parameter for the delete operation,
		// or used as the where clause if where is empty.
		case AVARTA_ID:

			String noteId = url.getPathSegments().get(1);

			finalWhere = TextUtils.isEmpty(where) ? AvatarConstants._ID + "="
					+ noteId : AvatarConstants._ID + "=" + noteId + " AND ("
					+ where + ")";

			// Does the delete, returning the number of rows deleted.
			count = db.delete(AvatarConstants.TABLE_NAME, finalWhere, whereArgs);
			break;

		/**
		 * If the incoming pattern matches none of the allowed patterns, throws
		 * an exception.
		 */
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + url);
		}
		// Notifies registered observers that the table changed.
		notifyChange();

		// Returns the number of rows deleted
		return count;
	}

	@Override
	public String getType(Uri url) {
		String type = "";
		switch (URI_MATCHER.match(url)) {
		case AVATAR:
			type = AvatarConstants.CONTENT_TYPE;
			break;
		case AVARTA_ID:
			type = AvatarConstants.CONTENT_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
		return type;
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		initialValues.put(AvatarConstants.USER_ID,
				Global.sLoginUser.getUserAccount());
		/**
		 * Validates the incoming URI. Insert operations allowed only on the
		 * general avatar URI pattern.
		 */
		if (URI_MATCHER.match(url) != AVATAR) {
			throw new IllegalArgumentException("Cannot insert into URL: " + url);
		}
		ContentValues values;
		// Creates a new empty values map.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		/**
		 * Verifies that all columns requiring a value are present. This simply
		 * tests for the existence of column names in the values map, rather
		 * than checking that the data is good or bad.
		 */
		for (String colName : AvatarConstants.getRequiredColumns()) {
			if (values.containsKey(colName) == false) {
				throw new IllegalArgumentException("Missing column: " + colName);
			}
		}
		// Opens the database object in "write" mode.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// Performs the insert and returns the ID of the new row.
		long rowId = db.insert(AvatarConstants.TABLE_NAME,
				AvatarConstants.JID, values /* The values map */);
		// If the insert didn't succeed, then the rowID is negative.
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + url);
		}
		// If the insert succeeded, creates a URI for the inserted row,
		// appending the rowID to the end of the content URI
		Uri noteUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
		// Notifies the registered observers that the data has changed.
		notifyChange();
		return noteUri;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new ChatDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri url, String[] projectionIn, String selection,
			String[] selectionArgs, String sortOrder) {
		selection = ChatDatabaseHelper.buildSelection(selection);

		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		String groupBy = null;

		switch (URI_MATCHER.match(url)) {
		case AVATAR:

			qBuilder.setTables(AvatarConstants.TABLE_NAME);
			break;

		case AVARTA_ID:
			qBuilder.setTables(AvatarConstants.TABLE_NAME);
			qBuilder.appendWhere(AvatarConstants._ID + "=");
			qBuilder.appendWhere(url.getPathSegments().get(1));

			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		if (TextUtils.isEmpty(sortOrder) && URI_MATCHER.match(url) == AVATAR) {
			sortOrder = AvatarConstants.DEFAULT_SORT_ORDER;
		}
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		Cursor ret = qBuilder.query(db, projectionIn, selection, selectionArgs,
				groupBy, null, sortOrder);

		if (ret == null) {
			infoLog("AvatarProvider.query: failed");
		} else {
			ret.setNotificationUri(getContext().getContentResolver(), url);
		}

		return ret;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		where = ChatDatabaseHelper.buildWhere(where);
		whereArgs = ChatDatabaseHelper.buildWhereArgs(whereArgs);

		int count = 0;
		switch (URI_MATCHER.match(url)) {
		case AVATAR:
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			count = db.update(AvatarConstants.TABLE_NAME, values, where,
					whereArgs);
			break;

		case AVARTA_ID:
			String segment = url.getPathSegments().get(1);
			long rowId = Long.parseLong(segment);
			count = mOpenHelper.getWritableDatabase().update(
					AvatarConstants.TABLE_NAME, values,
					TextUtils.isEmpty(where) ? AvatarConstants._ID + "=" + rowId
							: AvatarConstants._ID + "=" + rowId + " AND ("
									+ where + ")", whereArgs);
			break;

		default:
			throw new UnsupportedOperationException("Cannot update URL: " + url);
		}

		if (count > 0) {
			notifyChange();
		}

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

	private static void infoLog(String data) {
		Log.i(TAG, data);
	}
}
