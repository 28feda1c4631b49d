/*
 * Builds and at once shows a popup holding a horizontal row of text buttons, one for each string
 * passed except the last. Each button's view id is its index in mList. onClick maps the clicked id
 * back to the text, passes it to the listener if one is set, and closes the popup. The popup is
 * placed with the given gravity and x, at the anchor's on-screen y minus yDiff.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *	类名: PopupHoriBtn.java
 *	描述: 横向按钮弹框类
 *
 * 参数说明：锚点View、对齐方式、x坐标、相对锚点上移的高度、文字大小，后面的分别是按钮内容（最后一个不显示）
 */
public class PopupHoriBtn extends PopupWindow implements View.OnClickListener {

    public interface PopupHoriBtnListener {
        public void onClickListener(String str);
    }

    protected PopupHoriBtnListener popupHoriBtnListener = null;
    private List<PopupHoriList> mList = null;

    public PopupHoriBtn(Context context, View anchorView, int gravity, int px, int yDiff, int textSize, String... strs) {
        super(context);
        // With no strings nothing is built or shown, and mList stays null.
        if(strs.length>0){
        List<PopupHoriList> list = new ArrayList<>();
        // The loop stops one short of the end, so ("Copy", "Delete", "Cancel") gives a Copy button
        // with id 0 and a Delete button with id 1.
        for(int i=0;i<strs.length-1;i++){
            PopupHoriList unit = new PopupHoriList(i, strs[i]);
            list.add(unit);
        }
        this.mList = list;

        // A LinearLayout is horizontal by default, so the buttons sit side by side.
        LinearLayout parent = new LinearLayout(context);
        parent.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setBackgroundResource(R.drawable.address_add_bg);
        for (PopupHoriList unit : this.mList) {
            TextView child = new TextView(context);
            child.setId(unit.getId());
            child.setText(unit.getText());
            // Padding is in pixels, and textSize, set through setTextSize(float), is in scaled
            // pixels.
            child.setPadding(15, 10, 15, 10);
            child.setTextSize(textSize);
            child.setTextColor(context.getResources().getColorStateList(R.color.lightest_grey_to_red_selector));
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.weight = 1;
            param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            param.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            parent.addView(child, param);
            child.setOnClickListener(this);
        }
        setContentView(parent);
        setContentView(parent);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animations_PopDownMenu);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setFocusable(true);
        setOutsideTouchable(true);

        // getLocationOnScreen fills location with the anchor's x and y on screen, and only y is
        // used. An anchor at y 800 with yDiff 120 gives the y offset 680 passed to showAtLocation.
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = location[1];
        showAtLocation(anchorView, gravity, px, y-yDiff);
    }
	}

    @Override
    public void onClick(View v) {
        if (popupHoriBtnListener != null) {
            // The id indexes mList directly, which works because ids were assigned as list
            // positions.
            popupHoriBtnListener.onClickListener(mList.get(v.getId()).getText());
        }
        dismiss();
    }

    /**
     * Can be set after construction even though the popup is already showing, since clicks only
     * reach onClick later.
     */
    public void setPopupHoriBtnListener(PopupHoriBtnListener listener) {
        this.popupHoriBtnListener = listener;
    }


    /**
     * Pairs a button's label with the id that is also its position in mList.
     */
    public class PopupHoriList {
        private int id;
        private String text;

        public PopupHoriList(int id, String text) {
            this.id = id;
            this.text = text;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
