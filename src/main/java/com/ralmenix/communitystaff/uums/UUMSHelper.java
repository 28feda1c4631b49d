/*
 * Builds JSON request strings: each method wraps a body in a PostJson whose header carries the
 * UUMS token and the current local time as yyyyMMddHHmmss, then serializes it with a new Gson. The
 * body is either a map built from alternating key/value arguments or an object passed as is.
 */
package com.ralmenix.communitystaff.uums;

import com.google.gson.Gson;
import com.ralmenix.communitystaff.uums.post.PostJson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UUMSHelper {
    private UUMS uums;

    public UUMSHelper(UUMS uums) {
        this.uums = uums;
    }

    public String toSimplePostJson(String... keyThenValue) {
        // An odd count means a key without a value and is rejected; for duplicate keys the later
        // pair wins, so ("a","1","a","2") gives {"a":"2"}.
        if (keyThenValue.length % 2 == 1)
            throw new IllegalArgumentException();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyThenValue.length; i += 2) {
            map.put(keyThenValue[i], keyThenValue[i + 1]);
        }
        PostJson<Map> postJson = new PostJson<>();
        postJson.setHeader(new PostJson.Header(uums.getToken(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        postJson.setBody(map);
        return new Gson().toJson(postJson);
    }

    public String toPostJson(Object... keyThenValue) {
        if (keyThenValue.length % 2 == 1)
            throw new IllegalArgumentException();
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyThenValue.length; i += 2) {
            // Keys become strings by concatenation, so 5 becomes "5" and a null key becomes
            // "null"; values keep their own type for Gson.
            map.put("" + keyThenValue[i], keyThenValue[i + 1]);
        }
        PostJson<Map> postJson = new PostJson<>();
        postJson.setHeader(new PostJson.Header(uums.getToken(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        postJson.setBody(map);
        return new Gson().toJson(postJson);
    }

    public <T> String transObj2Json(T t) {
        PostJson<T> postJson = new PostJson<>();
        postJson.setHeader(new PostJson.Header(uums.getToken(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        postJson.setBody(t);
        return new Gson().toJson(postJson);
    }

    /**
     * With exactly one argument Java picks this overload over the varargs one, because varargs are
     * tried last; the output matches transObj2Json.
     */
    public <T> String toPostJson(T t) {
        PostJson<T> postJson = new PostJson<>();
        postJson.setHeader(new PostJson.Header(uums.getToken(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        postJson.setBody(t);
        return new Gson().toJson(postJson);
    }
}
