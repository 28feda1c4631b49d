/*
 * Binds a list of CellInfoUnit.CellInfoListUtil entries to rows inflated from a caller-supplied
 * layout, showing each entry's image, area name and address. Row views are reused through a
 * ViewHolder stored under the R.id.app_name tag key, while the plain tag carries the row position.
 * The logo is loaded through ImageUtil when the entry has an image address, and the launcher icon
 * is shown otherwise.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.uums.response.CellInfoUnit;

import java.util.List;

public class SelectCellAdapter extends BaseAdapter {
    private Context mContext;// Current context
    private List<CellInfoUnit.CellInfoListUtil> mList;// Data source
    private LayoutInflater mLayoutInflater;
    /**
     * Layout id inflated for each new row; it must contain the views iVw_icon, tVw_title and
     * tVw_address.
     */
    private int mResource;// Item layout resource


    public SelectCellAdapter(Context context,
                             List<CellInfoUnit.CellInfoListUtil> list, int resource) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
        mResource = resource;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CellInfoUnit.CellInfoListUtil getItem(int position) {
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
            convertView = mLayoutInflater.inflate(mResource, null);
            holder.iVw_icon = (ImageView) convertView
                    .findViewById(R.id.iVw_icon);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tVw_title);
            holder.tv_addr = (TextView) convertView.findViewById(R.id.tVw_address);
            // The holder goes under a keyed tag so the position stored on the plain tag further
            // down does not overwrite it.
            convertView.setTag(R.id.app_name, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.app_name);
        }

        if (mList != null)
        {
            String logoUrl = mList.get(position).getImageAddr();

            // 加载小区logo
            if(logoUrl != null){
                ImageUtil.showImage(holder.iVw_icon,
                        logoUrl,
                        R.drawable.ic_launcher, mContext);
            } else {
                // A recycled icon drops any value stored under this key by an earlier row before
                // the default image is shown.
                holder.iVw_icon.setTag(R.string.aio_ime_action_label, null);
                holder.iVw_icon.setImageResource(R.drawable.ic_launcher);
            }

            holder.tv_name.setText(mList.get(position).getAreaName());
            holder.tv_addr.setText(mList.get(position).getAddress());
        }
        
        convertView.setTag(position);

        return convertView;
    }

    private final class ViewHolder {
        public ImageView iVw_icon;
        public TextView tv_name;
        public TextView tv_addr;
    }
}
