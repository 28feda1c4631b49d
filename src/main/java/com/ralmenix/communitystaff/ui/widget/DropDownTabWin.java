/*
 * Shows a full-size popup whose menu row holds one icon-and-title view per IconTab, with thin
 * separators between them. The row slides down from above when shown and back up before the popup
 * closes. Every tab view shares the one click listener given at construction and carries the tab's
 * id, so the caller tells tabs apart by view id. An optional TabWinListener hears isShowing=true
 * after each show and false at the start of each close, whether animated or immediate.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.IconTab;

import java.util.List;

public class DropDownTabWin extends PopupWindow{
	private String TAG = DropDownTabWin.class.getSimpleName();

	View.OnClickListener onClickListener;

    private View mMenuLayout;
	private LinearLayout menu;
	Context myContext;
	List<IconTab> tabs;

    private static final long SHOW_ANIMATION_DURATION = 500;
    private static final long HIDE_ANIMATION_DURATION = 200;

    /**
     * Optional; when it is null, showing and closing run without notifications.
     */
    TabWinListener listener;

    public interface TabWinListener {
        void onChange(List<IconTab> tabs, boolean isShowing);
    }

	public DropDownTabWin(Context context, List<IconTab> tabs, View.OnClickListener click) {
        super(context);
        this.myContext = context;
        this.tabs = tabs;
        this.onClickListener=click;
        initWidgets();
	}

    public DropDownTabWin(Context context, List<IconTab> tabs, View.OnClickListener click, TabWinListener tabWinListener) {
        super(context);
        this.myContext = context;
        this.tabs = tabs;
        this.onClickListener = click;
        this.listener = tabWinListener;
        initWidgets();
    }

	/**
	 * Builds the whole view tree once and reads the tabs list only here, so changing that list
	 * later does not change the shown menu.
	 */
	private void initWidgets() {
		 mMenuLayout = View.inflate(myContext, R.layout.chat_main_popup, null);

		 setContentView(mMenuLayout);
		 setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		 setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		 menu=(LinearLayout) mMenuLayout
		 .findViewById(R.id.menu);

         // Separators go before every tab but the first, so three tabs give tab, line, tab, line,
         // tab.
         boolean isFirstTab = true;
		 for(IconTab tab : tabs){
             if (isFirstTab) {
                 isFirstTab = false;
             } else {
                 View spliter = new View(myContext);
                 ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                 spliter.setBackgroundColor(myContext.getResources().getColor(R.color.sad_gray));
                 menu.addView(spliter, p);
             }

			 View tabView=View.inflate(myContext, R.layout.item_dropdown_win, null);
			 tabView.setId(tab.getId());
			 ImageView iconView= (ImageView) tabView.findViewById(R.id.icon);
			 iconView.setBackgroundResource(tab.getIcon());

			 TextView titleView=(TextView) tabView.findViewById(R.id.title);
			 titleView.setText(tab.getTitle());

             // Weight 1 on each tab splits the row's spare space equally among the tabs, while
             // separators carry no weight and stay 1 pixel wide.
             LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
             params.weight=1;
			 tabView.setOnClickListener(onClickListener);

			 menu.addView(tabView, params);
		 }

         ColorDrawable dw = new ColorDrawable(
                 myContext.getResources().getColor(R.color.bg_pop_win));
         setBackgroundDrawable(dw);
		 // Clicks that no tab view takes, including the area around the menu, reach the root and
		 // close the popup through the animated dismiss.
		 mMenuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                dismiss();
			}
		});
	}
	
    @Override
    public void showAsDropDown(View anchor) {
        // The window is shown before the animation starts, so the menu is attached when it begins
        // sliding.
        super.showAsDropDown(anchor);
        if (listener != null) {
            listener.onChange(tabs, true);
        }
        // Y moves from -1.0 to 0.0 of the menu's own height, so the row starts one full height
        // above its place and slides down over 500 ms.
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        showAnimation.setDuration(SHOW_ANIMATION_DURATION);
        menu.startAnimation(showAnimation);
    }

    /**
     * Listener hears isShowing=false as soon as the hide starts. The window itself closes after the
     * 200 ms slide-up ends, or at once if the window is not visible.
     */
    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onChange(tabs, false);
        }
        if (menu.getWindowVisibility() != View.VISIBLE) {
            super.dismiss();
            return;
        }
        // Y runs from 0.0 to -1.0 of the menu's height, the reverse of the show slide.
        TranslateAnimation hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        hideAnimation.setDuration(HIDE_ANIMATION_DURATION);
        menu.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's own dismiss, because calling dismiss() here would re-enter
                // this override and start the hide again.
                DropDownTabWin.super.dismiss();
            }
        });

    }

    /**
     * Closes at once with no slide, and still tells the listener isShowing=false.
     */
    public void dismissNow() {
        if (listener != null) {
            listener.onChange(tabs, false);
        }
        super.dismiss();
    }
    
}
