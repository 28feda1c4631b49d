/*
 * Binds attachment cells, each an image view plus a text view, from one of two sources picked by
 * the constructor: a FileInfo list, or a PVfile list with a mode flag. getCount and getItem use
 * the FileInfo list when it is non-empty, and otherwise use the PVfile list when the flag is
 * nonzero. getView shows a remote image through SyncImageLoader for pictures, or a voice icon with
 * the clip length for recordings. It falls back to the launcher icon when the URL is empty.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBillsInfo;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;
import com.ralmenix.communitystaff.util.SyncImageLoader;

import java.util.List;

public class PepairDetailFileAdapter extends BaseAdapter {
    private final String TAG = "PepairDetailFileAdapter";
    Context mContext;
    int mResource;
    /**
     * Mode for the PVfile list: 1 renders items as pictures and 2 as voice clips. It stays 0 with
     * the FileInfo constructor, which leaves mUrls null.
     */
    private int flag = 0;
    private List<ComplaintBillsInfo.PVfile> mUrls = null;
    List<FileInfo> mList = null;

    public PepairDetailFileAdapter(Context c, List<FileInfo> l, int r) {
        mContext = c;
        mList = l;
        mResource = r;
    }

    public PepairDetailFileAdapter(Context c,
                                   List<ComplaintBillsInfo.PVfile> pics, int r, int complaint_flag) {
        mContext = c;
        mUrls = pics;
        mResource = r;
        flag = complaint_flag;
    }

    @Override
    public int getCount() {
        // With an empty FileInfo list and a zero flag the adapter reports no rows, so getView is
        // never asked for a position.
        if (mList != null && !mList.isEmpty()) {
            return mList.size();
        } else if (flag != 0) {
            return mUrls.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList != null && !mList.isEmpty()) {
            return mList.get(position);
        } else if (flag != 0) {
            return mUrls.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, mResource, null);
            viewHolder.im = (ImageView) convertView.findViewById(R.id.im);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mList != null) {
            // Type 1 is a picture. The caption is cleared so that a recycled cell doesn't keep an
            // earlier clip length.
            if (1 == mList.get(position).getType()) {
                viewHolder.tv.setText("");
                if (!"".equals(mList.get(position).getFileUrl())) {
                    SyncImageLoader syncImageLoader = SyncImageLoader
                            .getInstance(mContext);
                    syncImageLoader.displayImage(viewHolder.im, mList.get(
                            position).getFileUrl());
                } else {
                    viewHolder.im.setImageResource(R.drawable.ic_launcher);
                }
            } else if (2 == mList.get(position).getType()) {
                if (!"".equals(mList.get(position).getFileUrl())) {
                    viewHolder.im.setImageResource(R.drawable.bg_voice_record_selector);
                    // Type 2 is a recording. The length is followed by a double-quote mark, so a
                    // length of 12 shows as 12".
                    viewHolder.tv.setText(mList.get(position)
                            .getLengthOfTime() + "\"");
                } else {
                    viewHolder.im.setImageResource(R.drawable.ic_launcher);
                }
            }
        } else if (flag == 1) {
            // This branch is reached only when mList is null, that is, with the PVfile
            // constructor. Flag 1 logs each URL and loads it as an image.
            String url = ((ComplaintBillsInfo.PVfile) getItem(position))
                    .getFileUrl();
            Log.i(TAG, "url = " + url);
            if (!"".equals(url)) {
                SyncImageLoader syncImageLoader = SyncImageLoader
                        .getInstance(mContext);
                syncImageLoader.displayImage(viewHolder.im, url);
            } else {
                viewHolder.im.setImageResource(R.drawable.ic_launcher);
            }
        } else if (flag == 2) {
            // Flag 2 mirrors the FileInfo type 2 case, showing the voice icon and the clip length
            // with a trailing quote mark.
            if (!"".equals(((ComplaintBillsInfo.PVfile) getItem(position)).getFileUrl())) {
                viewHolder.im.setImageResource(R.drawable.bg_voice_record_selector);
                viewHolder.tv.setText(((ComplaintBillsInfo.PVfile) getItem(position)).getLengthOfTime() + "\"");

            } else {
                viewHolder.im.setImageResource(R.drawable.ic_launcher);
            }
        }
        return convertView;
    }

    /**
     * Caches the two child views in the tag of each inflated cell so that recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView im = null;
        TextView tv = null;
    }

}
