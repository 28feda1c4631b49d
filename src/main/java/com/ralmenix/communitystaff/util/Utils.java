/*
 * Masks a phone number: encryptionTel keeps head leading and tail trailing characters and replaces
 * the rest with stars, and starPhone uses 3 and 4.
 */
package com.ralmenix.communitystaff.util;

public class Utils {

    /** 隐藏手机号中间位，保留前 head 位和后 tail 位，如 138****1234 */
    public static String encryptionTel(String phone, int head, int tail) {
        // A null string, or one no longer than head + tail (7 for starPhone), comes back
        // unchanged.
        if (phone == null || phone.length() <= head + tail)
            return phone;
        StringBuilder sb = new StringBuilder(phone.substring(0, head));
        for (int i = head; i < phone.length() - tail; i++)
            sb.append('*');
        return sb.append(phone.substring(phone.length() - tail)).toString();
    }

    public static String starPhone(String phone) {
        return encryptionTel(phone, 3, 4);
    }
}
