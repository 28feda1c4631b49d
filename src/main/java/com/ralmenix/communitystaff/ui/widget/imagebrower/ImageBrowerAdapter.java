/*
 * Shows image paths in a list or grid, each with a preview and a select toggle. The chosen paths
 * are kept in the static ImageBrowerActivity.mSelectImageList, so the selection is shared with
 * that activity and outlives any one adapter. getView rebuilds each row from default images, then
 * reapplies the tint and check mark for paths already in that list. Tapping the preview opens
 * ImageViewerActivity for that path. Tapping the toggle adds or removes the path and reports the
 * new count to the listener, if one is set.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.mycircle.ImageViewerActivity;

import java.util.List;

public class ImageBrowerAdapter extends BaseAdapter {
	private final String TAG = "ImageBrowerAdapter";
	private Context mContext = null;
	private int mResource;
	/**
	 * Upper bound on the size of the shared selection list; once it is reached, taps on unselected
	 * items change nothing.
	 */
	private int mCount;
	private List<String> mList = null;
	
	private OnImageBrowerSelectListener mListener = null;
	
	/**
	 * 
	 * @param context
	 * @param list
	 * @param sCount    规定最大选择图片数
	 * @param resource
	 */
	public ImageBrowerAdapter(Context context, List<String> list, int sCount , int resource) {
		mContext = context;
		mList = list;
		mResource = resource;
		mCount = sCount;
	}

	@Override
	public int getCount() {
		return (mList == null || mList.isEmpty()) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mList == null || mList.isEmpty()) ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = getViewHolder(position,convertView,parent);
		
		//设置图片的时候采用默认图替代，可以解决，部分图片为载入时显示空白。
		viewHolder.setImageResource(R.id.iv, R.drawable.pictures_no);
		// Views may be recycled, so both images are reset here, along with the colour filter
		// below, before this position's state is applied; otherwise a reused view would show the
		// previous item's picture or selection.
		viewHolder.setImageResource(R.id.ib, R.drawable.ic_image_brower_select_no);
				
		viewHolder.setImageByUrl(R.id.iv, mList.get(position));
		final ImageView mImageView = (ImageView) viewHolder.getView(R.id.iv);
		final ImageView mSelect = (ImageView) viewHolder.getView(R.id.ib);
		
		mImageView.setColorFilter(null);
		
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImageViewerActivity.class);
				intent.putExtra("path", mList.get(position));
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				mContext.startActivity(intent);
				Log.v(TAG, "显示图片的位置："+mList.get(position));
			}
		});

		mSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(ImageBrowerActivity.mSelectImageList.contains(mList.get(position))){
					ImageBrowerActivity.mSelectImageList.remove(mList.get(position));
					mSelect.setImageResource(R.drawable.ic_image_brower_select_no);
					mImageView.setColorFilter(null);
				}
				else{
					
					// Example: with mCount 9 and 9 paths already chosen, tapping a tenth leaves it
					// unselected, and the listener below is still called with 9.
					if(ImageBrowerActivity.mSelectImageList.size() < mCount){
						ImageBrowerActivity.mSelectImageList.add(mList.get(position));
						mSelect.setImageResource(R.drawable.ic_image_brower_select_yes);
						mImageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
				
				if(mListener != null){
					mListener.OnImageBrowerSelect(ImageBrowerActivity.mSelectImageList.size());
				}
				
			}
		}) ;
		
		
		// Restores the selected look for paths chosen earlier, since the defaults set above always
		// show the unselected state.
		if(ImageBrowerActivity.mSelectImageList.contains(mList.get(position))){
			mSelect.setImageResource(R.drawable.ic_image_brower_select_yes);
			mImageView.setColorFilter(Color.parseColor("#77000000"));
		}
			
		
		return viewHolder.getConvertView();
	}
	
	private ViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		return ViewHolder.get(mContext, convertView, parent, mResource, position);
	}
	
	
	
	public void setOnImageBrowerSelectListener(OnImageBrowerSelectListener listener){
		mListener = listener;
	}
	
	
	public interface OnImageBrowerSelectListener{
		public void OnImageBrowerSelect(int SelectSize);
	}

	
	private class Holder{ 
		ImageView im = null; 
		ImageButton ib = null; 
	}
}
