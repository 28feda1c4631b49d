/*
 * Exposes the contacts table through TableProvider under its own authority, using jid as the
 * null-column hack for inserts. CONTENT_URI is the same URI that the base class builds for
 * matching.
 */
package com.ralmenix.communitystaff.db;

import android.net.Uri;

/**
 * Description : 联系人（好友、陌生人、群）
 */
public class ContactProvider extends TableProvider {
    public static final String TAG = "ContactProvider";

    public static final String AUTHORITY = "com.ralmenix.communitystaff.Contacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/contacts");

    public ContactProvider() {
        super(TAG, AUTHORITY, "contacts", "jid");
    }
}
