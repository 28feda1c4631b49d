/*
 * List adapter over a caller-owned list of FileInfo, inflating the given layout with an image im
 * and a text tv in each row. A row with an empty fileUrl shows the add-photo drawable; any other
 * row loads its local path through SyncImageLoader as a file URI. AddRepairVoiceAdapter reuses
 * getView and overrides only show.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;
import com.ralmenix.communitystaff.util.SyncImageLoader;

import java.io.File;
import java.util.List;

/**
 * 待提交的图片，fileUrl为""的一项是添加图片的按钮
 */
public class AddRepairPictureAdapter extends BaseAdapter {
    Context mContext;
    int mResource;
    List<FileInfo> mList;

    public AddRepairPictureAdapter(Context c, List<FileInfo> l, int r) {
        mContext = c;
        mList = l;
        mResource = r;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView still index the list directly.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, mResource, null);
            viewHolder.im = (ImageView) convertView.findViewById(R.id.im);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            // The holder is stored on the row view, so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        show(mList.get(position), viewHolder.im, viewHolder.tv);
        return convertView;
    }

    void show(FileInfo info, ImageView im, TextView tv) {
        // Cleared on every bind because a recycled row may still carry text from an earlier item.
        tv.setText("");
        if ("".equals(info.getFileUrl())) {
            im.setImageResource(R.drawable.ic_add_repair_photo);
        } else {
            SyncImageLoader.getInstance(mContext).displayImage(im, Uri.fromFile(new File(info.getFileUrl())).toString());
        }
    }

    private class ViewHolder {
        ImageView im = null;
        TextView tv = null;
    }
}
