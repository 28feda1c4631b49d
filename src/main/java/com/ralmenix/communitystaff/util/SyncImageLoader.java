/*
 * Lazily created singleton wrapping universal-image-loader's process-wide ImageLoader, with one
 * options set that caches both in memory and on disk. displayImage loads asynchronously into a
 * view. loadHeadImage loads synchronously. getInMemory and saveInMemory access the loader's memory
 * cache directly.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * universal-image-loader 的封装：内存与磁盘缓存
 */
public class SyncImageLoader {
    private static SyncImageLoader instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private SyncImageLoader(Context context) {
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        imageLoader = ImageLoader.getInstance();
        // ImageLoader can be initialised only once per process. If it was already set up
        // elsewhere, that configuration stays, but these options are still passed on every call.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public static synchronized SyncImageLoader getInstance(Context context) {
        if (instance == null) {
            // The context is used only by the first call, which builds the instance.
            instance = new SyncImageLoader(context);
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String uri) {
        imageLoader.displayImage(uri, imageView, options);
    }

    public void displayImage(ImageView imageView, String uri, ImageLoadingListener listener) {
        imageLoader.displayImage(uri, imageView, options, listener);
    }

    /** 同步加载，须在后台线程调用 */
    public Bitmap loadHeadImage(String url) {
        return imageLoader.loadImageSync(url, options);
    }

    public Bitmap getInMemory(String key) {
        // Returns null when the key is not in the memory cache.
        return imageLoader.getMemoryCache().get(key);
    }

    public void saveInMemory(String key, Bitmap bitmap) {
        imageLoader.getMemoryCache().put(key, bitmap);
    }
}
