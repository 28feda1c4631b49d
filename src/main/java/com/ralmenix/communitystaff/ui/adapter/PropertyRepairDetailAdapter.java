/*
 * Binds rows of a bill list from either complaint bills or repair bills, chosen by the
 * constructor, and drives row actions through a Handler. Each row shows the household address, a
 * time and a remark, then either a colored state label or the unassigned-action panel with two
 * buttons. parse and parseRepairs turn the numeric state string into a label. The visibility
 * chosen from that label and the distribution fields decides which of the two is shown. Button
 * taps post a message carrying the row position to the handler supplied by the caller.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.taskcenter.ComplaintBill;
import com.ralmenix.communitystaff.model.bean.taskcenter.RepairsBill;

import java.util.List;

public class PropertyRepairDetailAdapter extends BaseAdapter {

    Context mContext = null;
    List<RepairsBill> mList = null;
    List<ComplaintBill> cList = null;
    int mResource;
    /**
     * Only the value 2 selects the complaint branch in getView. The repairs constructor leaves it
     * at 0.
     */
    int flag = 0;
    /**
     * Receives the button messages, which carry what 17 or 18 and the row position as obj.
     */
    Handler handler;


    public PropertyRepairDetailAdapter(Context c, List<ComplaintBill> l, int r, int complaint_flag, Handler handler) {
        mContext = c;
        cList = l;
        mResource = r;
        flag = complaint_flag;
        this.handler = handler;
    }

    public PropertyRepairDetailAdapter(Context c, List<RepairsBill> l, int r, Handler handler) {
        mContext = c;
        mList = l;
        mResource = r;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // Repair bills take precedence when the list is non-empty. Complaint bills are used only
        // when the repair list is null or empty.
        if (mList != null && !mList.isEmpty()) {
            return mList.size();
        } else if (cList != null && !cList.isEmpty()) {
            return cList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList != null && !mList.isEmpty()) {
            return mList.get(position);
        } else if (cList != null && !cList.isEmpty()) {
            return cList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_item_bg = (LinearLayout) convertView.findViewById(R.id.ll_item_bg);
            viewHolder.ll_noDistribute = (LinearLayout) convertView.findViewById(R.id.ll_noDistribute);
            viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.btn_dealing = (Button) convertView.findViewById(R.id.btn_dealing);
            viewHolder.btn_distribute = (Button) convertView.findViewById(R.id.btn_distribute);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // In the complaint branch, getItem is cast to ComplaintBill, which holds when the repair
        // list is null or empty, as it is with the complaint constructor.
        if (flag == 2) {
            ComplaintBill data = (ComplaintBill) getItem(position);
            viewHolder.tv_address.setText(data.getHouseholdAddress());
            viewHolder.tv_date.setText(data.getComplaintTime());
            viewHolder.tv_title.setText(data.getComplaintRemark());
            String state = data.getCurrentState();
            // Appending an empty string turns the CharSequence from parse into a String for the
            // label comparisons below. An unknown code gives an empty label.
            String currentState = parse(state) + "";
            int isDistribute = data.getIsDistribute();
            // An unassigned bill in the awaiting-assignment state shows the action panel instead
            // of the state text. Every other bill shows the state text.
            if (isDistribute == 0 && currentState.equals("待分配")) {
                viewHolder.ll_noDistribute.setVisibility(View.VISIBLE);
                viewHolder.tv_state.setVisibility(View.GONE);
            } else {
                viewHolder.ll_noDistribute.setVisibility(View.GONE);
                viewHolder.tv_state.setVisibility(View.VISIBLE);
            }
            // Reads back the visibility just set, so the label text and color are written only
            // when the action panel is hidden.
            if (viewHolder.tv_state.getVisibility() == View.VISIBLE) {
                viewHolder.tv_state.setText(currentState);
                // Labels for codes 1 and 2 in parse are drawn in dark yellow; all other labels,
                // including the empty one, are black.
                if (currentState.equals("待处理") || currentState.equals("处理中")) {
                    viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.dark_yellow));
                } else {
                    viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }
            // Fresh listeners are attached on every bind, so a recycled row reports its current
            // position rather than the one it was first inflated for. The check is on the buttons'
            // own visibility, not the panel's.
            if (viewHolder.btn_dealing.getVisibility() == View.VISIBLE
                    && viewHolder.btn_distribute.getVisibility() == View.VISIBLE) {
                viewHolder.btn_dealing.setOnClickListener(new BtnClickListener(position));
                viewHolder.btn_distribute.setOnClickListener(new BtnClickListener(position));
            }
        } else {
            RepairsBill data = (RepairsBill) getItem(position);
            viewHolder.tv_address.setText(data.getHouseholdAddress());
            viewHolder.tv_date.setText(data.getRecordTime());
            viewHolder.tv_title.setText(data.getServiceRemark());
            String state = data.getCurrentState();
            // parseRepairs numbers states differently from parse: here the awaiting-assignment
            // label comes from code 1, not code 0.
            String currentState = parseRepairs(state) + "";
            int isDistribute = data.getIsDistribute();
            // For an unassigned bill in that state, the refund state picks the view. A value of 0
            // or 1 keeps the label, 2 or -2 shows the action panel, and any other value leaves
            // both visibilities as the recycled or freshly inflated view had them.
            if (isDistribute == 0 && currentState.equals("待分配")) {
                if (data.getRefoundState() == 0) {
                    viewHolder.ll_noDistribute.setVisibility(View.GONE);
                    viewHolder.tv_state.setVisibility(View.VISIBLE);
                } else if (data.getRefoundState() == 1) {
                    viewHolder.ll_noDistribute.setVisibility(View.GONE);
                    viewHolder.tv_state.setVisibility(View.VISIBLE);
                } else if (data.getRefoundState() == 2 || data.getRefoundState() == -2) {
                    viewHolder.ll_noDistribute.setVisibility(View.VISIBLE);
                    viewHolder.tv_state.setVisibility(View.GONE);
                }
            } else {
                viewHolder.ll_noDistribute.setVisibility(View.GONE);
                viewHolder.tv_state.setVisibility(View.VISIBLE);
            }

            if (viewHolder.tv_state.getVisibility() == View.VISIBLE) {
                viewHolder.tv_state.setText(currentState);
                // Uses the same coloring as the complaint branch, but here the dark yellow labels
                // come from codes 2 and 3 of parseRepairs.
                if (currentState.equals("待处理") || currentState.equals("处理中")) {
                    viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.dark_yellow));
                } else {
                    viewHolder.tv_state.setTextColor(mContext.getResources().getColor(R.color.black));
                }
            }
            if (viewHolder.btn_dealing.getVisibility() == View.VISIBLE
                    && viewHolder.btn_distribute.getVisibility() == View.VISIBLE) {
                viewHolder.btn_dealing.setOnClickListener(new BtnClickListener(position));
                viewHolder.btn_distribute.setOnClickListener(new BtnClickListener(position));
            }


        }

        return convertView;
    }

    /**
     * Maps complaint state codes 0 to 4 to their labels, and any other integer to an empty string.
     * Integer.parseInt throws NumberFormatException when the string is null or not a number.
     */
    private CharSequence parse(String state) {
        String currentState = "";
        int flag = Integer.parseInt(state);
        switch (flag) {
            case 0:
                currentState = "待分配";
                break;
            case 1:
                currentState = "待处理";
                break;
            case 2:
                currentState = "处理中";
                break;
            case 3:
                currentState = "订单成功";
                break;
            case 4:
                currentState = "订单关闭";
                break;
            default:
                break;
        }
        return currentState;
    }

    /**
     * Maps repair state codes 0 to 6 to their labels, with two more stages than parse, at codes 0
     * and 4. Any other integer gives an empty string, and a null or non-numeric string throws
     * NumberFormatException.
     */
    private String parseRepairs(String state) {
        String currentState = "";
        int flag = Integer.parseInt(state);
        switch (flag) {
            case 0:
                currentState = "待付款";
                break;
            case 1:
                currentState = "待分配";
                break;
            case 2:
                currentState = "待处理";
                break;
            case 3:
                currentState = "处理中";
                break;
            case 4:
                currentState = "待确认";
                break;
            case 5:
                currentState = "订单成功";
                break;
            case 6:
                currentState = "订单关闭";
                break;
            default:
                break;
        }

        return currentState;
    }

    /**
     * Caches the row's child views in its tag so that recycled rows skip the lookups.
     */
    private final class ViewHolder {
        LinearLayout ll_item_bg = null;
        LinearLayout ll_noDistribute = null;
        TextView tv_address = null;
        TextView tv_date = null;
        TextView tv_title = null;
        TextView tv_state = null;
        Button btn_dealing = null;
        Button btn_distribute = null;
    }

    /**
     * Captures the row position at bind time. On a tap it posts a message to handler: what 17 for
     * btn_dealing or 18 for btn_distribute, with the position boxed as an Integer obj. Other view
     * ids post nothing.
     */
    class BtnClickListener implements View.OnClickListener {

        int position = 0;

        public BtnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dealing:
                    //待处理
                    handler.sendMessage(handler.obtainMessage(17, position));
                    break;
                case R.id.btn_distribute:
                    //分配订单
                    handler.sendMessage(handler.obtainMessage(18, position));
                    break;
            }
        }

    }
}
