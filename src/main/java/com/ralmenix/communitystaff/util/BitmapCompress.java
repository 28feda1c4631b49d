/*
 * Scales a bitmap with filtering to an exact width and height, without keeping its aspect ratio.
 */
package com.ralmenix.communitystaff.util;

import android.graphics.Bitmap;

public class BitmapCompress {

    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
