/*
 * Lazily created singleton that stores bitmaps as files under an "imageCache" folder, with one
 * subfolder per category and each file named by the MD5 hex of its URL. cache writes a file.
 * getCache decodes it at full size, and getPreview decodes it downsampled through
 * ImageUtil.decodeFile. Both read methods return null when no file exists for the URL.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 按 URL 缓存图片到磁盘，分类（category）各占一个目录
 */
public class ImageCache {
    private static final String TAG = "ImageCache";
    private static ImageCache instance;
    private File rootDir;

    private ImageCache(Context context) {
        File dir = context.getExternalCacheDir();
        // When the external cache folder is unavailable, the internal cache folder is used
        // instead.
        rootDir = new File(dir != null ? dir : context.getCacheDir(), "imageCache");
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so an Activity given here is not what the
            // singleton is built from.
            instance = new ImageCache(context.getApplicationContext());
        }
        return instance;
    }

    private File getFile(String category, String url) {
        String name;
        try {
            // Hashing gives every URL a fixed-length name with no characters such as '/' that
            // cannot appear in a file name.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            // %032x zero-pads the digest, so one that starts with zero bytes still yields exactly
            // 32 hex digits.
            name = String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            // The fallback name is the URL's signed hashCode in decimal, which may start with '-'
            // and may be shared by different URLs.
            name = String.valueOf(url.hashCode());
        }
        return new File(new File(rootDir, category), name);
    }

    /** 没有缓存时返回 null */
    public Bitmap getCache(String category, String url) {
        File file = getFile(category, url);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /** 长边不超过 maxL 的缩略图，没有缓存时返回 null */
    public Bitmap getPreview(String category, String url, int maxL) {
        File file = getFile(category, url);
        if (!file.exists()) {
            return null;
        }
        return ImageUtil.decodeFile(file.getAbsolutePath(), maxL);
    }

    public void cache(String category, String url, Bitmap bitmap, Bitmap.CompressFormat format) {
        File file = getFile(category, url);
        // The category folder is created here, because getFile only builds the path.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "缓存图片失败" + url, e);
            // A failed write deletes the partial file, so getCache will not later decode a broken
            // image.
            file.delete();
        }
    }
}
