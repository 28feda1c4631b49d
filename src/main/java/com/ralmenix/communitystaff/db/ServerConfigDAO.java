/*
 * Singleton store for server key/value settings kept in one table of the chat database, with a
 * static in-memory map for fast lookups. getCachedConfig loads the map on first use. save inserts
 * rows and then rebuilds the map, and deleteAll empties the table and drops the map so the next
 * lookup reloads it. getServerConfigValue always reads the table itself.
 */
package com.ralmenix.communitystaff.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.model.bean.ServerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * server_config 表（entry_key, entry_value）的读写，并在内存中缓存一份供 UUMS 取服务地址
 */
public class ServerConfigDAO {
    public static final String TAG = "ServerConfigDAO";
    private static final String TABLE = "server_config";

    private static ServerConfigDAO instance;
    /**
     * null means the map is not loaded yet. It is only ever replaced as a whole, never edited in
     * place.
     */
    private static Map<String, String> sCache;

    private ChatDatabaseHelper mHelper;

    private ServerConfigDAO(Context context) {
        mHelper = new ChatDatabaseHelper(context.getApplicationContext());
    }

    public static synchronized ServerConfigDAO getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConfigDAO(context);
        }
        return instance;
    }

    /** 缓存为空时先从数据库读入 */
    public static synchronized String getCachedConfig(String key) {
        // Takes the application instance as the context, so callers need no context of their own.
        ServerConfigDAO dao = getInstance(MerchantApp.getInstance());
        // Takes the instance lock that save and deleteAll also hold, so a load cannot interleave
        // with them.
        synchronized (dao) {
            if (sCache == null) {
                dao.loadCache();
            }
            // Returns null for an unknown key, including when the loaded table was empty.
            return sCache.get(key);
        }
    }

    private synchronized void loadCache() {
        Map<String, String> map = new HashMap<>();
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"entry_key", "entry_value"},
                null, null, null, null, null);
        try {
            // If one key has several rows, the row read last wins in the map.
            while (c.moveToNext()) {
                map.put(c.getString(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        // Assigned only after the cursor is fully read, so readers never see a half-filled map.
        sCache = map;
    }

    public synchronized void deleteAll() {
        mHelper.getWritableDatabase().delete(TABLE, null, null);
        // Forces the next getCachedConfig call to reload from the table, which is now empty.
        sCache = null;
    }

    public synchronized void save(List<ServerConfig> configs) {
        if (configs == null)
            return;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Uses insert rather than replace. SQLiteDatabase.insert returns -1 on failure instead
            // of throwing, so one failed row does not stop the rest.
            for (ServerConfig config : configs) {
                ContentValues values = new ContentValues();
                values.put("entry_key", config.getKey());
                values.put("entry_value", config.getValue());
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "保存服务器配置" + configs.size() + "条");
        // Reloads after the commit so the cache matches what was stored.
        loadCache();
    }

    public synchronized String getServerConfigValue(String key) {
        Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"entry_value"},
                "entry_key = ?", new String[]{key}, null, null, null);
        try {
            // If several rows share the key, the first row the query yields is used; returns null
            // when there is none.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
