/*
 * Returns the extension of a file name or path, without the dot.
 */
package com.ralmenix.communitystaff.util;

public class FileUtil {

    /** 文件扩展名（不含点），没有时返回空串 */
    public static String getExtensionName(String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            // The dot must not be the last character and must come after the last slash. For
            // example "a/b.jpg" gives "jpg", while "a.b/c" and "x." give nothing.
            if (dot > -1 && dot < name.length() - 1 && dot > name.lastIndexOf('/'))
                return name.substring(dot + 1);
        }
        return "";
    }
}
