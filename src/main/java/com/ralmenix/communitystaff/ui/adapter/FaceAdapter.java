/*
 * Grid adapter for one page of emoticons, taking drawable ids from the values of Global's face map
 * and offsetting into them by page number.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.constant.Global;

/**
 * 一页表情：Global.NUM个表情，最后一格为删除键
 */
public class FaceAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mFaces;
	private int mPage;

	public FaceAdapter(Context context, int page) {
		mContext = context;
		mPage = page;
		// Face order follows the map's values() iteration, so pages only stay stable if that map
		// iterates in a fixed order.
		mFaces = Global.getFaceMap().values().toArray(new Integer[0]);
	}

	@Override
	public int getCount() {
		return Global.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.face, null);
		}
		ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
		// Example: if NUM were 20, page 1 at position 3 gives index 23.
		int index = mPage * Global.NUM + position;
		if (position == Global.NUM) {
			faceIv.setImageResource(R.drawable.emotion_del_selector);
		} else if (index < mFaces.length) {
			faceIv.setImageResource(mFaces[index]);
		} else {
			// Cells past the last face on the final page are blanked, which also clears any image
			// left on a recycled cell.
			faceIv.setImageDrawable(null);
		}
		return convertView;
	}
}
