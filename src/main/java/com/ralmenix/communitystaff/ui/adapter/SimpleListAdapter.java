/*
 * List adapter that shows each ScheduleInfo as one item_simple_list row, with record time in
 * tv_date and remark in tv_title.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.Info;

import java.util.List;

/**
 * 工单处理记录：时间与说明
 */
public class SimpleListAdapter extends BaseAdapter {
    Context mContext;
    List<Info.ScheduleInfo> mList;

    public SimpleListAdapter(Context c, List<Info.ScheduleInfo> l) {
        mContext = c;
        mList = l;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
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
        // With no holder, each bind looks up both text views again with findViewById.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_simple_list, null);
        }
        // Both texts are set on every bind, so recycled rows never show stale values, and a null
        // value leaves the text empty.
        Info.ScheduleInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_date)).setText(info.getRecordTime());
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getRemark());
        return convertView;
    }
}
