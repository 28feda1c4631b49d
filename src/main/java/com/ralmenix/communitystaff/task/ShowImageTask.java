/*
 * Shows an image from a URL in an ImageView: a placeholder is set first, then the ImageCache
 * "generalImage" store is checked on a background thread. On a miss, the image is fetched with
 * Apache HttpClient, decoded and cached as JPEG. When maxL is positive, both lookups go through
 * getPreview instead of getCache. The result is applied only if the view's tag still equals the
 * URL, and an optional OnImageDownload listener hears about start, success and failure.
 */
package com.ralmenix.communitystaff.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ImageCache;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 加载图片的异步服务
 */
public class ShowImageTask extends MyAsyncTask<Object, Object, Bitmap> {
    private static final String TAG = ShowImageTask.class.getSimpleName();
    private ImageView imageView;
    private Context context;
    private String picUrl;
    private int defaultResid;
    /**
     * 0 selects the full cached image; a positive value is passed to getPreview.
     */
    private int maxL = 0;
    private OnImageDownload downloadListener = null;

    public ShowImageTask(ImageView imageView, String picUrl, int defaultResid,
                         Context context) {
        this.imageView = imageView;
        this.picUrl = picUrl;
        this.defaultResid = defaultResid;
        this.context = context;
    }

    public ShowImageTask(ImageView imageView, String picUrl,
                         int defaultResid, Context context, int maxL) {
        this(imageView, picUrl, defaultResid, context);
        this.maxL = maxL;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (defaultResid != 0) {
            imageView.setImageResource(defaultResid);
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        if (TextUtils.isEmpty(picUrl)) {
            return null;
        } else {
            ImageCache imageCache = ImageCache.getInstance(context);
            if (maxL == 0) {
                bitmap = imageCache.getCache("generalImage", picUrl);
            } else {
                bitmap = imageCache.getPreview("generalImage", picUrl, maxL);
            }

            // 缓存中没有缓存
            if (bitmap == null) {
                InputStream inputStream = null;
                // onDownloadStart and onDownloadFail are called from doInBackground, so the
                // listener gets them off the main thread, while onDownloadSucc arrives on the main
                // thread.
                if (downloadListener != null) {
                    downloadListener.onDownloadStart();
                }
                Log.d(TAG, "下载图片" + picUrl);
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(picUrl);
                try {
                    HttpResponse response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();// 图片
                    // Returning here still runs the finally block, which shuts down the client.
                    if (inputStream == null) {
                        return null;
                    }
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        ImageCache.getInstance(context).cache(
                                "generalImage", picUrl, bitmap, Bitmap.CompressFormat.JPEG);
                    }
                    // The full image has just been cached, so for previews it is read back through
                    // getPreview and the full bitmap decoded above is not returned.
                    if (maxL > 0) {
                        Log.d(TAG, "显示缩略图");
                        bitmap = imageCache.getPreview("generalImage",
                                picUrl, maxL);
                    } else {
                        Log.d(TAG, "显示原图");
                    }
                } catch (Exception e) {
                    bitmap = null;
                    if (downloadListener != null) {
                        downloadListener.onDownloadFail();
                    }
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    client.getConnectionManager().shutdown();
                }
            }
            return bitmap;
        }

    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (TextUtils.isEmpty(picUrl)) {
            // Only a positive resource id is shown for an empty URL.
            if (imageView != null && defaultResid > 0) {
                imageView.setImageDrawable(context.getResources().getDrawable(defaultResid));
            }
        } else {
            // A null bitmap leaves the placeholder from onPreExecute, and no callback is made
            // here.
            if (bitmap != null && imageView != null) {
                String tag = (String) imageView.getTag(R.string.aio_ime_action_label);
                if (picUrl != null && picUrl.equals(tag)) {
                    imageView.setImageBitmap(bitmap);
                    // This also fires for cache hits, where onDownloadStart was never called.
                    if (downloadListener != null) {
                        downloadListener.onDownloadSucc();
                    }
                }
            }
        }
    }

    public void setDownloadListener(OnImageDownload downloadListener) {
        this.downloadListener = downloadListener;
    }

    public interface OnImageDownload {
        /**
         * 图片下载开始
         */
        public void onDownloadStart();

        /**
         * 图片下载成功
         */
        public void onDownloadSucc();

        /**
         * 图片下载失败
         */
        public void onDownloadFail();
    }
}
