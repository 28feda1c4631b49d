/*
 * Supplies a list of monthly bill entries to a list view, reusing row views through a ViewHolder.
 * Each row shows a month, a price, and a fee marker whose visibility follows the entry's flag. A
 * fresh animation is set on each row every time it is bound.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.BillSeriviceMonthUnit;

import java.util.List;

public class BillServiceAdapter  extends BaseAdapter  {

	List<BillSeriviceMonthUnit> mList =  null;
	Context mContext = null;
	int mResource;
	public BillServiceAdapter(Context context,List<BillSeriviceMonthUnit> list,int resource)
	{
		mContext = context;
		mList = list;
		mResource = resource;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of calling size() on
		// null.
		return (mList == null || mList.isEmpty() ? 0 : mList.size());
	}

	@Override
	public Object getItem(int position) {
		return  (mList == null || mList.isEmpty() ? null : mList.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, mResource, null);
				
				holder.tv_month = (TextView)convertView.findViewById(R.id.tv_month);
				holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				holder.ll_fee_flag = (LinearLayout)convertView.findViewById(R.id.ll_fee_flag);
				// The holder is stored under a keyed tag because the plain tag is overwritten with
				// the position further down. Reading the holder back from the plain tag would fail
				// the cast.
				convertView.setTag(R.id.app_name, holder);
			} else {
				holder = (ViewHolder) convertView.getTag(R.id.app_name);
		}

			holder.tv_month.setText(mList.get(position).getMonth());
			holder.tv_price.setText(mList.get(position).getPrice());
			// A flag of 1 hides the fee marker; any other value, for example 0, shows it.
			if (1 == (mList.get(position).getFlag())){
				holder.ll_fee_flag.setVisibility(LinearLayout.GONE);
			} else {
				holder.ll_fee_flag.setVisibility(LinearLayout.VISIBLE);
			}
	
			convertView.setTag(position);
			// A new animation is set on every bind, including recycled rows, not only when a row
			// is first inflated.
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.scale_vertical_in); 
			convertView.setAnimation(animation);
			return convertView;
	}
	
	private final class ViewHolder {
		public TextView tv_month;
		public TextView tv_price;
		public LinearLayout ll_fee_flag;
	}
	

}
