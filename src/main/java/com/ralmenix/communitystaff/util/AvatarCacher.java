/*
 * Keeps a process-wide map from jid to avatar URL and the time it was stored, optionally mirrored
 * into the avatar content provider. cache() changes the map under mLock and, when share is set,
 * saveOrUpdate compares the URL with what ChatDAO returns and inserts or updates the row. An
 * update also removes, through remove(), every room that ChatDAO links to the jid. get() reads
 * without the lock and discards entries older than CHACHE_TIME.
 */
package com.ralmenix.communitystaff.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.db.AvatarProvider;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.model.bean.AvatarSession;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 生命时间及头像缓存
 */

public class AvatarCacher {
    private static final String TAG = "AvatarCacher";
    /**
     * Age in milliseconds after which get() drops an entry; with 0 no entry ever expires, however
     * old.
     */
    private static long CHACHE_TIME = 0;// 头像缓存时间，0代表永久有效
    /**
     * Guards the check-then-write steps in cache() and remove(); get() and clear() rely only on
     * the map's own thread safety.
     */
    private static Object mLock = new Object();

    private static ConcurrentHashMap<String, AvatarSession> jidAvatarMap = new ConcurrentHashMap<String, AvatarSession>();

    /**
     * Returns true only when the map gained an entry or its URL changed; storing the same URL
     * again keeps the old cache time and returns false. A null URL is stored as an empty string,
     * so a later null does not count as a change from an earlier empty URL.
     */
    public static boolean cache(String jid, String avatarUrl, boolean share) {
        if (avatarUrl == null) {
            avatarUrl = "";
        }
        synchronized (mLock) {
            AvatarSession entity = jidAvatarMap.get(jid);
            if (entity == null) {
                entity = new AvatarSession();
                entity.setCachetime(System.currentTimeMillis());
                entity.setUrl(avatarUrl);
                jidAvatarMap.put(jid, entity);
                // With share false only memory changes, which AvatarMixer uses for its composite
                // marker; with true the provider row follows.
                if (share) {
                    saveOrUpdate(jid, avatarUrl);
                }
                return true;
            } else if (avatarUrl != null && !avatarUrl.equals(entity.getUrl())) {
                entity.setUrl(avatarUrl);
                entity.setCachetime(System.currentTimeMillis());
                if (share) {
                    saveOrUpdate(jid, avatarUrl);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an empty or null jid, an unknown jid, or an expired entry, which is also
     * removed; a found URL may be the empty string.
     */
    public static String get(String jid) {
        if (!TextUtils.isEmpty(jid)) {
            AvatarSession entity = jidAvatarMap.get(jid);
            if (entity != null) {
                long cctime = System.currentTimeMillis() - entity.getCachetime();
                if (CHACHE_TIME != 0 && cctime >= CHACHE_TIME) {
                    jidAvatarMap.remove(jid);
                } else {
                    return entity.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Empties memory only; provider rows are left as they are.
     */
    public static void clear() {
        jidAvatarMap.clear();
    }

    /**
     * Drops both the memory entry and the provider row. checkRoomAvatar calls this while cache()
     * already holds mLock; Java monitors are reentrant, so the nested lock does not block.
     */
    public static void remove(String jid) {
        synchronized (mLock) {
            jidAvatarMap.remove(jid);
            deleteAvatarDB(MerchantApp.getInstance(), jid);
        }
    }

    /**
     * Compares against the URL the database returns rather than the map, so a missing row leads to
     * an insert and a differing one to an update.
     */
    private static void saveOrUpdate(String jid, String avatarUrl) {
        if (null != avatarUrl) {
            String val = ChatDAO.getInstance(MerchantApp.getInstance()).getAvatarByJid(jid);
            if (val == null) {
                insertAvatarDB(MerchantApp.getInstance(), jid, avatarUrl);
            } else if (!avatarUrl.equals(val)) {
                updateAvatarDB(MerchantApp.getInstance(), jid, avatarUrl);
                // 个人头像变化，检查是否需要删除群头像缓存
                checkRoomAvatar(MerchantApp.getInstance(), jid);
            }
        }
    }

    private static int updateAvatarDB(Context context, String jid, String avatarUrl) {
        String where = "jid =? ";
        ContentValues cv = new ContentValues();
        cv.put("avatar_url", avatarUrl);
        return context.getContentResolver().update(AvatarProvider.CONTENT_URI, cv, where, new String[]{jid});
    }

    private static void insertAvatarDB(Context context, String jid, String avatarUrl) {
        ContentValues cv = new ContentValues();
        cv.put("jid", jid);
        cv.put("avatar_url", avatarUrl);
        context.getContentResolver().insert(AvatarProvider.CONTENT_URI, cv);
    }

    private static void deleteAvatarDB(Context context, String jid) {
        String where = "jid =?";
        context.getContentResolver().delete(AvatarProvider.CONTENT_URI, where, new String[]{jid});
    }

    /**
     * Each room linked to this jid loses its entry and row, so the next AvatarMixer run finds no
     * mapping for that room and composes its image again.
     */
    private static void checkRoomAvatar(Context context, String jid) {
        Set<String> list = ChatDAO.getInstance(context).getRoomByJid(jid);
        if (list.size() > 0) {
            Iterator<String> it = list.iterator();
            while (it.hasNext()) {
                String roomid = it.next();
                AvatarCacher.remove(roomid);
            }
        }
    }
}
