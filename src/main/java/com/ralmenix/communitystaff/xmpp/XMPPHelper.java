/*
 * Turns face tags in a chat message, such as [001], into inline pictures by looking each tag up in
 * the global face map. Unknown tags, and resources that fail to decode, stay as plain text.
 */
package com.ralmenix.communitystaff.xmpp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralmenix.communitystaff.constant.Global;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMPPHelper {
    /**
     * Matches one bracket, one or more non-bracket characters, then a closing bracket, so in
     * "[[001]" only "[001]" matches.
     */
    private static final Pattern FACE_TAG = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 把消息中的表情标签如[001]换成表情图片，small为true时图片较小
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean small) {
        if (message == null) {
            return "";
        }
        SpannableString value = new SpannableString(message);
        Matcher matcher = FACE_TAG.matcher(message);
        // The picture is scaled to a square of this many pixels, so its aspect ratio is not kept.
        int size = small ? 30 : 40;
        while (matcher.find()) {
            Integer face = Global.getFaceMap().get(matcher.group());
            if (face == null) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), face);
            if (bitmap != null) {
                bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
                value.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return value;
    }
}
