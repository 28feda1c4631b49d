/*
 * Converts between JSON text and objects through one shared default Gson instance, which matches
 * JSON keys to Java field names.
 */
package com.ralmenix.communitystaff.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T json2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String bean2json(Object bean) {
        return GSON.toJson(bean);
    }
}
