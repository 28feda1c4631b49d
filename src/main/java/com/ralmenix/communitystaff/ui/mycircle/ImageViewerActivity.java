/*
 * Shows one image full screen with pinch zoom, taken from a "url" extra or, if that is empty, a
 * local "path" extra, and lets the user save it. onCreate builds picUri, loads it with
 * SyncImageLoader and attaches PhotoViewAttacher once the bitmap arrives; onDestroy releases the
 * attacher. The "more" button opens a list dialog whose first entry runs savePicture. savePicture
 * copies picUri into a temp file on a background thread, renames it, and posts the outcome to
 * handleResult on the main thread through handler.
 */
package com.ralmenix.communitystaff.ui.mycircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.ui.widget.dialog.DialogMaker;
import com.ralmenix.communitystaff.ui.widget.dialog.TipsToast;
import com.ralmenix.communitystaff.util.FileUtil;
import com.ralmenix.communitystaff.util.ImageDownloader;
import com.ralmenix.communitystaff.util.SyncImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerActivity extends BaseActivity {

	private static final String TAG = ImageViewerActivity.class.getSimpleName();
	LinearLayout btnBack;
	LinearLayout btnMore;
	ImageView mImageView;
	/**
	 * Either the url or a file URI built from path; null makes onCreate finish at once.
	 */
	String picUri = null;
	private PhotoViewAttacher mAttacher;
	ImageDownloader imageDownloader;

	private String url; 	/// 图片URL
	private String path;	/// 本地路径

	/**
	 * what 1 hides the progress indicator and what 2 also shows a download-failed toast;
	 * savePicture also posts runnables through this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hidProgress();
				break;
			case 2:
				T.showLong(ImageViewerActivity.this, "图片下载失败，请重试！");
				hidProgress();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		btnBack = (LinearLayout) findViewById(R.id.back);
		btnMore = (LinearLayout) findViewById(R.id.more);

		setTitle("查看图片");
		hideTitle();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only index 0, the save entry, does anything; the cancel entry just
						// closes the list.
						switch (which) {
							case 0:
								savePicture();
								break;
						}
					}
				};
				String[] actions = { "保存", "取消" };
				DialogMaker.getInstance(mContext).showListDialog("选项", actions,
						onClickListener);
			}
		});
        
		url = getIntent().getExtras().getString("url");
		path = getIntent().getExtras().getString("path");

		// When both extras are set, the url wins.
		if (!TextUtils.isEmpty(url)) {
			picUri = url;
		} else if (!TextUtils.isEmpty(path)) {
			if (!path.startsWith("file")) {
				Uri uri = Uri.fromFile(new File(path));
				picUri = Uri.decode(uri.toString());
			} else {
				picUri = path;
			}
		}
		
		Log.d(TAG, "picUri:" + picUri);
		if(picUri == null) {
			finish();
		} else {
			ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					showMsg("加载失败");
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					hidProgress();
					// The attacher is created only after the bitmap is in the view, so zoom works
					// on the loaded image.
					mAttacher = new PhotoViewAttacher(mImageView);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					showMsg("加载取消");
				}
			};
			SyncImageLoader.getInstance(mContext).displayImage(mImageView, picUri, imageLoadingListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAttacher != null) {
			mAttacher.cleanup();
		}
	}

    private void savePicture() {
		new Thread() {
			@Override
			public void run() {
				boolean ret = false;
				File saveImageFile = null;
				try {
					// Saved images go in a communitystaff folder under the external storage root,
					// created if missing.
					File saveImageDir = new File(Environment.getExternalStorageDirectory(), "communitystaff");
					if(!saveImageDir.exists()) {
						saveImageDir.mkdirs();
					}
					
					BaseImageDownloader downloader = new BaseImageDownloader(mContext);

					// BaseImageDownloader accepts both http and file URIs, so remote and local
					// images are saved the same way.
					InputStream is = downloader.getStream(picUri, null);
					String pix = FileUtil.getExtensionName(picUri);
					// A random UUID name keeps saves from overwriting each other; the extension is
					// taken from picUri.
					saveImageFile = new File(saveImageDir.getAbsolutePath(), UUID.randomUUID().toString() + "." + pix);
					Log.d(TAG, "saveImageFile:" + saveImageFile.getAbsolutePath());
					
					// The copy goes to a .temp file that is renamed only after a full copy, so a
					// partial image never sits under the final name.
					File imageFileTemp = new File(saveImageFile.getAbsolutePath() + ".temp");
					try {
					    OutputStream os = new BufferedOutputStream(new FileOutputStream(imageFileTemp), 1024);
					    try {
					        ret = IoUtils.copyStream(is, os, null, 1024);
					    } finally {
					        IoUtils.closeSilently(os);
					        IoUtils.closeSilently(is);
					    }
					} finally {
					    IoUtils.closeSilently(is);
					    // A failed rename counts as a failed save, and the temp file is deleted
					    // whenever the save failed.
					    if (ret && !imageFileTemp.renameTo(saveImageFile)) {
					    	ret = false;
					    }
					    if (!ret) {
					        imageFileTemp.delete();
					    }
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				final boolean saved = ret;
				final File saveFile = saveImageFile;
				// handleResult touches UI, so it is posted to the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(saved, saveFile);
					}
				});
			}
		}.start();
    }
    
    private void handleResult(boolean saved, File imageFile) {
		if (saved) {
			// Asks the media scanner to index the new file so other apps can find it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(imageFile);
			intent.setData(uri);
			mContext.sendBroadcast(intent);
			TipsToast.showLong(mContext, "图片已保存", R.drawable.tips_success);
		} else {
			TipsToast.showLong(mContext, "图片保存失败", R.drawable.tips_error);
		}
	}

}
