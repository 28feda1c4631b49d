/*
 * Builds a popup whose content is one horizontal row of equally weighted tiles, one per IconTab,
 * each tile stacking an icon above a title. Every tile reports clicks to this popup's onClick,
 * which passes the tapped tile, whose id is the tab's id, to the PopupMenuOnClickListener if one
 * is set. The three-argument constructor shows the popup straight away at the bottom-right of the
 * window that holds v. The two-argument one leaves showing to the caller. Taps that arrive before
 * setPopupMenuOnClickListener is called are dropped.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.IconTab;

import java.util.List;

/**
 * 水平弹出菜单
 *
 */
public class PopupHorizontalMenu extends PopupWindow implements View.OnClickListener {

    public interface PopupMenuOnClickListener{
        void onClickListener(View v);
    }
    List<IconTab> tabs;
    protected PopupMenuOnClickListener popupMenuOnClickListener = null;

    public PopupHorizontalMenu(Context context, View v, List<IconTab> tabs){
        super(context);
        init(context,tabs);
        showAtLocation(v, Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
    }

    public PopupHorizontalMenu(Context context, List<IconTab> tabs){
        super(context);
        init(context,tabs);
    }

    private void init(Context context, List<IconTab> tabs){

        //底部layout(两边无间隔)
        LinearLayout ll = new LinearLayout(context);
        // The row keeps LinearLayout's default horizontal orientation, so tiles sit side by side
        // across the full width.
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for(IconTab tab : tabs){

            //布局
            LinearLayout layout = new LinearLayout(context);
            // Giving the tile the tab's id lets the listener tell the tabs apart through
            // v.getId().
            layout.setId(tab.getId());
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.bg_black);
            // Padding and the icon size below are raw pixels, not dp, so they look smaller on
            // denser screens.
            layout.setPadding(0, 10, 0, 10);

            //图标
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(35,35));
            imageView.setBackgroundResource(tab.getIcon());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(imageView);

            //标题
            TextView textView=new TextView(context);
            textView.setText(tab.getTitle());
            textView.setTextColor(context.getResources().getColorStateList(R.color.white_color_selector));
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(textView);

            // All tiles share this one handler, which forwards to the external listener.
            layout.setOnClickListener(this);

            //内容布局
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // With equal weights and WRAP_CONTENT widths, leftover row space is split evenly. Two
            // tiles 100px and 60px wide in a 360px row each get 100px more.
            lp.weight=1;

            ll.addView(layout, lp);
        }

        setContentView(ll);

        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.PopupAnimation);

        // A fully transparent background, so only the tiles' own black backgrounds show.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {

        // With no listener set, the click is ignored.
        if(popupMenuOnClickListener != null)
            popupMenuOnClickListener.onClickListener(v);
    }

    public void setPopupMenuOnClickListener(PopupMenuOnClickListener o){
        this.popupMenuOnClickListener = o;
    }

}
