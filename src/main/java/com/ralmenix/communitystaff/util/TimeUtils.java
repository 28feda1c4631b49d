/*
 * Formats millisecond timestamps for display and parses date strings. A new SimpleDateFormat is
 * created on every call, using the default time zone and locale.
 */
package com.ralmenix.communitystaff.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /** 聊天列表时间：今天只显示时分，昨天显示“昨天”，今年显示月日，否则显示年月日 */
    public static String getChatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        String hm = new SimpleDateFormat("HH:mm").format(c.getTime());
        // Yesterday is taken from a cloned calendar, so year boundaries work: on 1 January, a 31
        // December time still shows "昨天".
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (yesterday.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR))
            return "昨天 " + hm;
        if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
            // A time later in the current year gives a negative difference and falls through to
            // the month-day format.
            int days = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
            if (days == 0)
                return "今天 " + hm;
            if (days == 1)
                return "昨天 " + hm;
            return new SimpleDateFormat("MM-dd HH:mm").format(c.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(c.getTime());
    }

    public static String getTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    public static Date parse(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure is printed and returns null, which timestampToMillis turns into its
            // default.
            return null;
        }
    }

    /** "yyyy-MM-dd" 转毫秒，解析失败返回 defValue */
    public static long timestampToMillis(String date, long defValue) {
        Date d = parse(date, "yyyy-MM-dd");
        // For example, "abc" fails to parse and returns defValue; a valid date gives midnight of
        // that day in the default time zone.
        return d == null ? defValue : d.getTime();
    }
}
