/*
 * Adapter for the image-folder popup list. Each row is reused through ViewHolder and shows the
 * folder's first image, name and picture count.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

import java.util.List;

/**
 * 图片文件夹弹出框的列表适配器
 */
public class ImageBrowerPopupWindowAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageFloder> mList;
	private int mResource;

	public ImageBrowerPopupWindowAdapter(Context context, List<ImageFloder> list, int resource) {
		mContext = context;
		mList = list;
		mResource = resource;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the row's holder when convertView is given, otherwise inflates mResource.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mResource, position);
		ImageFloder floder = mList.get(position);
		// The placeholder is set on every call because a reused row may still show another
		// folder's image; the local image then loads over it.
		holder.setImageResource(R.id.id_dir_item_image, R.drawable.pictures_no);
		if (floder.getFirstImagePath() != null) {
			holder.setImageByUrl(R.id.id_dir_item_image, floder.getFirstImagePath());
		}
		((TextView) holder.getView(R.id.id_dir_item_name)).setText(floder.getName());
		((TextView) holder.getView(R.id.id_dir_item_count)).setText(floder.getCount() + "张");
		return holder.getConvertView();
	}
}
