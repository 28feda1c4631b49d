/*
 * Saves and checks an unlock pattern per account in a private preferences file, under the key
 * "pattern_" plus the account. Each pattern becomes a sequence of cell indices that is SHA-1
 * hashed, and only the hex digest is stored. checkPattern hashes the attempt the same way and
 * compares the two digests.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmenix.communitystaff.ui.widget.LockPatternView;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

/**
 * 手势密码的保存与校验，按账号分别保存（只存散列）
 */
public class LockPatternUtils {
    private static final String PREFS_NAME = "LockPattern";
    private SharedPreferences mPrefs;
    private String mKey;

    public LockPatternUtils(Context context, String account) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mKey = "pattern_" + account;
    }

    private static String patternToHash(List<LockPatternView.Cell> pattern) {
        byte[] res = new byte[pattern.size()];
        for (int i = 0; i < pattern.size(); i++) {
            LockPatternView.Cell cell = pattern.get(i);
            // row*3+column numbers a 3x3 grid from 0 to 8; for example, row 1 column 2 gives 5.
            // Cell order is kept, so the same cells in another order hash differently.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            // %040x zero-pads the 160-bit digest to 40 hex digits, so equal patterns always give
            // equal strings.
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(res)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public boolean savedPatternExists() {
        return mPrefs.contains(mKey);
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        String saved = mPrefs.getString(mKey, null);
        // False when nothing has been saved for this account or the pattern is null.
        return saved != null && pattern != null && saved.equals(patternToHash(pattern));
    }

    public void saveLockPattern(List<LockPatternView.Cell> pattern) {
        // commit writes synchronously, so the hash is stored before this returns.
        mPrefs.edit().putString(mKey, patternToHash(pattern)).commit();
    }

    public void clearLock() {
        mPrefs.edit().remove(mKey).commit();
    }
}
