/*
 * Downloads one image over HTTP on MyAsyncTask's pool, decodes it, stores it as PNG in ImageCache
 * under the given category and URL, then shows it on the main thread. onPostExecute only touches
 * the ImageView while the view's tag under the aio_ime_action_label key still equals this URL, so
 * a view rebound to another picture is left alone.
 */
package com.ralmenix.communitystaff.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ImageCache;
import com.ralmenix.communitystaff.util.ImageUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从服务器下载图片，存入 ImageCache 的 category 下并显示
 */
public class MyImageDownloadTask extends MyAsyncTask<Object, Object, Bitmap> {
    private static final String TAG = MyImageDownloadTask.class.getSimpleName();
    private boolean roundCorner;
    private ImageView imageView;
    private String picUrl;
    private int defaultResid;
    private Context context;
    private String category;

    public MyImageDownloadTask(boolean roundCorner, ImageView imageView, String picUrl, int defaultResid,
                               Context context, String category) {
        this.roundCorner = roundCorner;
        this.imageView = imageView;
        this.picUrl = picUrl;
        this.defaultResid = defaultResid;
        this.context = context;
        this.category = category;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(picUrl).openConnection();
            // Connect timeout of 10 seconds and read timeout of 20 seconds; exceeding either
            // throws and ends in the catch with a null bitmap.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = null;
            try {
                in = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // in stays null if getInputStream threw, so only an opened stream is closed, while
                // disconnect runs in every case.
                if (in != null) {
                    in.close();
                }
                conn.disconnect();
            }
            // decodeStream returns null for data it can't decode, and nothing is cached then.
            if (bitmap != null) {
                ImageCache.getInstance(context).cache(category, picUrl, bitmap, Bitmap.CompressFormat.PNG);
            }
        } catch (Exception e) {
            Log.e(TAG, "下载图片失败" + picUrl, e);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Example: the view was tagged with URL A and then rebound to URL B; this task for A sees
        // tag B and returns without changing the image.
        if (imageView == null || !picUrl.equals(imageView.getTag(R.string.aio_ime_action_label))) {
            return;
        }
        if (bitmap != null) {
            imageView.setImageBitmap(roundCorner ? ImageUtil.convert2RoundCorner(bitmap, 20) : bitmap);
        } else if (defaultResid != 0) {
            imageView.setImageResource(defaultResid);
        }
    }
}
