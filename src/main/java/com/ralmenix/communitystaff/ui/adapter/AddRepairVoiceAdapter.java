package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.FileInfo;

import java.util.List;

/**
 * 待提交的录音，fileUrl为""的一项是录音按钮
 */
public class AddRepairVoiceAdapter extends BaseAdapter {
    Context mContext;
    int mResource;
    List<FileInfo> mList;

    public AddRepairVoiceAdapter(Context c, List<FileInfo> l, int r) {
        mContext = c;
        mList = l;
        mResource = r;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, mResource, null);
            viewHolder.im = (ImageView) convertView.findViewById(R.id.im);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FileInfo info = mList.get(position);
        if ("".equals(info.getFileUrl())) {
            viewHolder.im.setImageResource(R.drawable.ic_add_repair_voice);
            viewHolder.tv.setText("");
        } else {
            viewHolder.im.setImageResource(R.drawable.bg_voice_record_selector);
            viewHolder.tv.setText(info.getLengthOfTime() + "\"");
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView im = null;
        TextView tv = null;
    }
}
