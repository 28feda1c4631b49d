/*
 * Holds static login and session state for the whole process, plus the table that maps emoticon
 * names to drawables. logout clears only part of that state, and getFaceMap returns an empty map
 * until initFaceMap has run.
 */
package com.ralmenix.communitystaff.constant;

import android.content.Context;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.LoginUser;
import com.ralmenix.communitystaff.util.PrefUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Global {
    /** 每页表情数，最后一格为删除键 */
    public static final int NUM = 20;
    /**
     * Faces are numbered 0 through 106, so initFaceMap looks up the drawable fields f_static_000
     * to f_static_106.
     */
    private static final int FACE_COUNT = 107;

    public static LoginUser sLoginUser;
    public static String mJid;
    public static String mXmppName;
    public static String mUserName;

    public static String mOpenCellSerial;
    public static String mOpenCellName;
    public static String mOpenCellImage;
    public static String mOpenCellAddress;

    /**
     * LinkedHashMap keeps the faces in index order, so iterating the map follows the face numbers.
     */
    private static Map<String, Integer> sFaceMap = new LinkedHashMap<String, Integer>();

    public static boolean isLogin() {
        return sLoginUser != null;
    }

    /**
     * Leaves mXmppName and the mOpenCell fields unchanged, and keeps the MJID preference that
     * setMjid wrote.
     */
    public static void logout() {
        sLoginUser = null;
        mJid = null;
        mUserName = null;
    }

    public static void setMjid(Context context, String jid) {
        mJid = jid;
        PrefUtils.putPersonalString(context, "MJID", jid);
    }

    public static void initFaceMap() {
        sFaceMap.clear();
        for (int i = 0; i < FACE_COUNT; i++) {
            // %03d pads to three digits, so i=7 gives f_static_007. substring(9) then drops the
            // nine-character prefix f_static_, which makes the key [007].
            String name = String.format("f_static_%03d", i);
            try {
                // Reflection reads the static int resource ID from R.drawable. A missing field is
                // caught and printed, so that face is simply absent from the map.
                sFaceMap.put("[" + name.substring(9) + "]", R.drawable.class.getField(name).getInt(null));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static Map<String, Integer> getFaceMap() {
        return sFaceMap;
    }
}
