/*
 * List adapter for a caller-owned list of RepairBillsInfo.Fillup entries, one item_fillup_details
 * row each with title, name, time, price and remark. Every value is null-guarded, so a missing one
 * shows as empty text, or 0 for the price.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairBillsInfo;

import java.util.List;

/**
 * 补交费用明细
 */
public class FillupDetailsAdapter extends BaseAdapter {
    Context mContext;
    List<RepairBillsInfo.Fillup> mList;

    public FillupDetailsAdapter(Context c, List<RepairBillsInfo.Fillup> l) {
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_fillup_details, null);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.name = (TextView) convertView.findViewById(R.id.txt_name);
            holder.time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.remark = (TextView) convertView.findViewById(R.id.txt_remark);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RepairBillsInfo.Fillup fillup = mList.get(position);
        // A null title, name or time becomes an empty string, so a recycled row never keeps an
        // older entry's text.
        holder.title.setText(fillup.getTitle() == null ? "" : fillup.getTitle());
        holder.name.setText(fillup.getName() == null ? "" : fillup.getName());
        holder.time.setText(fillup.getRecordTime() == null ? "" : fillup.getRecordTime());
        // The price is prefixed with the yuan sign: a fillPrice of 35.5 shows as ￥35.5, and null
        // shows as ￥0.
        holder.price.setText("￥" + (fillup.getFillPrice() == null ? "0" : fillup.getFillPrice()));
        String remark = fillup.getDetailRemark();
        // The remark may contain a backslash followed by n as two plain characters; each such pair
        // becomes a real line break, so a\nb shows on two lines.
        holder.remark.setText(remark == null ? "" : remark.replace("\\n", "\n"));
        return convertView;
    }

    private class ViewHolder {
        TextView title, name, time, price, remark;
    }
}
