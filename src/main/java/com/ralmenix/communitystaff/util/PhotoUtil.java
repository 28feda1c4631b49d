/*
 * Launches the camera or the gallery with startActivityForResult and turns their results into
 * files. getPhotoPathByLocalUri resolves a gallery result Uri to a file path. getSuitablePhoto
 * writes a downscaled JPEG copy into the image cache.
 */
package com.ralmenix.communitystaff.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.UUID;

/**
 * 拍照、相册选图
 */
public class PhotoUtil {

    public static void openCamera(Activity activity, int requestCode, File out) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is written to out; the caller receives only a result for requestCode.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPhotos(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** 相册返回的图片的文件路径 */
    public static String getPhotoPathByLocalUri(Context context, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file Uri already carries the path, so no query is needed.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Other Uris are queried for the MediaStore DATA column, which holds the file path.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null, and the cursor is closed in either case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** 缩到长边不超过 800 的副本 */
    public static File getSuitablePhoto(Context context, File file) {
        // If decoding fails, the bitmap is null; putBmp then logs the error and still returns the
        // named file.
        Bitmap bitmap = ImageUtil.toSuitableImage(context, file.getAbsolutePath(), 800);
        // The ".jpg" suffix makes putBmp store the copy as JPEG.
        return FileCache.getInstance().putImage(UUID.randomUUID().toString() + ".jpg", bitmap);
    }
}
