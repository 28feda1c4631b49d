/*
 * Exposes the groups table through TableProvider under its own authority, using group_name as the
 * null-column hack, and holds the names of the two built-in groups.
 */
package com.ralmenix.communitystaff.db;

import android.net.Uri;

/**
 * Description : 好友分组
 */
public class GroupProvider extends TableProvider {
    public static final String TAG = "GroupProvider";

    public static final String AUTHORITY = "com.ralmenix.communitystaff.Groups";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");

    public GroupProvider() {
        super(TAG, AUTHORITY, "groups", "group_name");
    }

    public static final class GroupConstants {
        /** 未分组的好友所在的默认分组 */
        public static final String PERMANENT_UNGROUP = "我的好友";
        /** 陌生人分组 */
        public static final String PERMANENT_ANONYMOUS = "陌生人";

        /**
         * True only for the two built-in names. The constants are the receivers of equals, so a
         * null input returns false instead of throwing.
         */
        public static boolean isPermanentGroup(String groupName) {
            return PERMANENT_UNGROUP.equals(groupName) || PERMANENT_ANONYMOUS.equals(groupName);
        }
    }
}
