/*
 * Generic list-row holder. The first get() for a row inflates the layout and stores the holder as
 * the row's tag. Later get() calls with that row as convertView take the holder back from the tag
 * and only update the position. getView() caches findViewById results by id, so each lookup
 * searches the row once.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmenix.communitystaff.util.SyncImageLoader;

import java.io.File;

/**
 * 通用的列表项ViewHolder，缓存条目中查找过的View
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final Context mContext;
	private final View mConvertView;
	/**
	 * Position of the row currently bound to this holder, updated on every get().
	 */
	int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mContext = context;
		mPosition = position;
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// get() depends on this tag to find the holder when the row is reused.
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// convertView must have been created by this class, or the cast of its tag fails.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}

	/** 显示本地图片 */
	public ViewHolder setImageByUrl(int viewId, String localPath) {
		// The local path is turned into a file URI string before it is passed to SyncImageLoader.
		SyncImageLoader.getInstance(mContext).displayImage((ImageView) getView(viewId),
				Uri.fromFile(new File(localPath)).toString());
		return this;
	}
}
