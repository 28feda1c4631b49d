/*
 * Static helpers for loading and reshaping images. The load methods tag the ImageView with the
 * requested URL, then start a download or display task. toSuitableImage and decodeFile shrink
 * large images in two steps: decodeFile subsamples by a power of two while reading, then
 * createScaledBitmap scales to the exact limit. convert2RoundCorner masks a bitmap with a rounded
 * rectangle.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.task.HeadImageDownloadTask;
import com.ralmenix.communitystaff.task.ShowImageTask;

/**
 * 图片加载与处理
 */
public class ImageUtil {

    /** 加载头像；ImageView 以 url 作标记，只显示最后请求的那张 */
    public static void loadHeadImageFromServer(String url, ImageView imageView, int defaultResid, Context context) {
        // The tag is set before the task starts, so the view already holds the newest URL when any
        // earlier task completes.
        imageView.setTag(R.string.aio_ime_action_label, url);
        new HeadImageDownloadTask(imageView, url, defaultResid, context).execute();
    }

    public static void showImage(ImageView imageView, String url, int defaultResid, Context context) {
        imageView.setTag(R.string.aio_ime_action_label, url);
        new ShowImageTask(imageView, url, defaultResid, context).execute();
    }

    public static void showPreviewImage(ImageView imageView, String url, int defaultResid, Context context, int maxL) {
        imageView.setTag(R.string.aio_ime_action_label, url);
        // Same as showImage, except that maxL is passed on to the task.
        new ShowImageTask(imageView, url, defaultResid, context, maxL).execute();
    }

    public static Bitmap convert2RoundCorner(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so pixels outside the rounded corners stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where that mask was painted.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void safeRecycle(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling this twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** 读图片文件，长边缩到不超过 max */
    public static Bitmap toSuitableImage(Context context, String path, int max) {
        // Subsampling with the same limit first keeps the decoded bitmap small before the exact
        // scale.
        return toSuitableImage(context, decodeFile(path, max), max);
    }

    /** 长边缩到不超过 max，本来就不大时原样返回 */
    public static Bitmap toSuitableImage(Context context, Bitmap bitmap, int max) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // For example, 600x400 with max 800 returns the same bitmap instance, not a copy.
        if (Math.max(w, h) <= max) {
            return bitmap;
        }
        // For example, 3000x2000 with max 800 gives a scale of about 0.267 and an 800x533 result.
        float scale = (float) max / Math.max(w, h);
        return Bitmap.createScaledBitmap(bitmap, Math.round(w * scale), Math.round(h * scale), true);
    }

    static Bitmap decodeFile(String path, int maxL) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        // The sample doubles only while the halved long side still reaches maxL. For example, a
        // long side of 3000 with maxL 800 stops at sample 2, because 3000/4 = 750 < 800; the
        // 1500-pixel result stays above the limit for the exact scaling step.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxL) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
