/*
 * Loads a user's head image from the ImageCache "headImage" store on a background thread, then
 * updates the ImageView on the main thread. A cache hit is shown with rounded corners only if the
 * view's tag still equals the URL. A miss shows the default resource when the view is empty and
 * hands the URL to MyImageDownloadTask.
 */
package com.ralmenix.communitystaff.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ImageCache;
import com.ralmenix.communitystaff.util.ImageUtil;

/**
 * 个人头像加载任务
 * */
public class HeadImageDownloadTask extends MyAsyncTask<Object, Object, Bitmap>{

	private ImageView imageView;
	private String picUrl;
	private Context context;
	private int defaultResid;
	
	public HeadImageDownloadTask(ImageView imageView, String picUrl, int defaultResid, Context context){
		this.imageView = imageView;
		this.picUrl = picUrl;
		this.defaultResid = defaultResid;
		this.context = context;
	}
	
	@Override
	protected Bitmap doInBackground(Object... params) {
		Bitmap bitmap = null;
		// An empty URL skips the cache, and onPostExecute then shows the default drawable.
		if(!TextUtils.isEmpty(picUrl)){
			ImageCache imageCache = ImageCache.getInstance(context);
			bitmap = imageCache.getCache("headImage", picUrl);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(TextUtils.isEmpty(picUrl)){
			imageView.setImageDrawable(context.getResources().getDrawable(defaultResid));
		}else{
			if(bitmap != null && imageView != null){
				// In a reused list row, the tag may already name another URL, and then this result
				// is dropped.
				String tag = (String) imageView.getTag(R.string.aio_ime_action_label);
				if (picUrl != null && picUrl.equals(tag)) {
					bitmap = ImageUtil.convert2RoundCorner(bitmap, 20);
					imageView.setImageBitmap(bitmap);
				}
			}else{
				// The placeholder is applied only to an empty view, so an image already shown
				// stays while the download runs.
				if (imageView.getDrawable() == null) {
					bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResid);
					imageView.setImageBitmap(bitmap);
	            }
				new MyImageDownloadTask(true, imageView, picUrl, defaultResid, context, "headImage").execute();
			}
		}
		
	}

}
