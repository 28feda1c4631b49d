/*
 * Shows a full-screen popup inflated from a layout that holds a menu strip and a mask area. The
 * menu is filled with one inflated item per tab, with 1px dividers between items, and each item is
 * wired to the caller's click listener. showAsDropDown slides the menu down from above and fades
 * the mask in. Tapping the mask, or any dismiss() call, slides the menu back up and fades the mask
 * out, and the window closes only when that fade ends. dismissNow closes without animation. An
 * optional TabWinListener gets the tab list with true on showing and with false on each dismissal
 * request.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.model.bean.IconTab;

import java.util.List;

public class PopupTabWin extends PopupWindow {

    public interface TabWinListener {
        void onChange(List<IconTab> tabs, boolean b);
    }


    private String TAG = PopupTabWin.class.getSimpleName();

    /**
     * Animation lengths in milliseconds: 500 ms for showing, 200 ms for hiding.
     */
    private static final long SHOW_ANIMATION_DURATION = 500L;
    private static final long HIDE_ANIMATION_DURATION = 200L;
    private LinearLayout menu, mask;
    private View mMenuLayout;
    Context context;
    List<IconTab> tabs;
    View.OnClickListener onClickListener;
    TabWinListener listener;

    /**
     * Leaves listener null, so no onChange callbacks are made.
     */
    public PopupTabWin(Context context, List<IconTab> tabs, View.OnClickListener onClickListener) {
        this.context = context;
        this.tabs = tabs;
        this.onClickListener = onClickListener;
        initWidgets();
    }

    public PopupTabWin(Context context, List<IconTab> tabs, View.OnClickListener onClickListener, TabWinListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.onClickListener = onClickListener;
        this.listener = listener;
        initWidgets();
    }

    private void initWidgets() {
        // The layout must contain LinearLayouts with ids menu and mask, or the casts and lookups
        // below fail.
        mMenuLayout = View.inflate(context, R.layout.chat_main_popup, null);
        setContentView(mMenuLayout);
        // Both dimensions match the parent, so the mask covers the space the menu does not fill.
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        menu = (LinearLayout) mMenuLayout.findViewById(R.id.menu);
        mask = (LinearLayout) mMenuLayout.findViewById(R.id.mask);

        boolean isFirstTab=true;

        for (IconTab tab : tabs) {

            // Divider between tabs, not before the first one
            if(isFirstTab) {
                isFirstTab=false;
            } else {
                View spliter = new View(context);
                // A divider 1px wide that spans the menu's full height.
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                spliter.setBackgroundColor(context.getResources().getColor(R.color.sad_gray));
                menu.addView(spliter, p);
            }

            // Each item layout must provide an icon ImageView and a title TextView.
            View moreView = View.inflate(context, R.layout.item_dropdown_win, null);
             // The shared click listener can use this id to tell which tab was tapped.
             moreView.setId(tab.getId());

            ImageView image = (ImageView) moreView.findViewById(R.id.icon);
            image.setBackgroundResource(tab.getIcon());

            TextView textView = (TextView) moreView.findViewById(R.id.title);
            textView.setText(tab.getTitle());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Equal weights split the strip's spare width evenly among items.
            lp.weight = 1;

            // Item taps go only to the caller's listener. The popup does not close itself here.
            moreView.setOnClickListener(onClickListener);

            menu.addView(moreView, lp);
        }


        // A tap outside the menu strip lands on the mask and runs the animated dismiss.
        mask.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor) {

        super.showAsDropDown(anchor);

        // The listener is told the menu is open after the window is first shown.
        if (listener != null) {
            listener.onChange(tabs, true);
        }

        // The content stays INVISIBLE through this call and turns VISIBLE right after it, just
        // before the entry animations start.
        mMenuLayout.setVisibility(View.INVISIBLE);
        super.showAsDropDown(anchor);
        mMenuLayout.setVisibility(View.VISIBLE);


        // Y goes from -1 times the menu's own height to 0, so the menu slides down into place.
        Animation showAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(SHOW_ANIMATION_DURATION);
        menu.startAnimation(showAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(SHOW_ANIMATION_DURATION);
        mask.startAnimation(alphaAnimation);
    }

    /**
     * Every dismissal, including one the framework triggers, goes through this animated path. The
     * window itself closes when the fade ends, or at once if the window is not visible.
     */
    @Override
    public void dismiss() {

        // This runs before the visibility check, so onChange(false) fires on every call, including
        // repeats while the hide animation is running.
        if (listener != null) {
            listener.onChange(tabs, false);
        }

        // With the window not visible, for example not yet attached, it closes at once and nothing
        // animates.
        if (mask.getWindowVisibility() != View.VISIBLE) {
            super.dismiss();
            return;
        }

        // The reverse of the show slide: Y goes from 0 to -1 times the menu's height, moving it up
        // out of view.
        Animation hideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        hideAnimation.setDuration(HIDE_ANIMATION_DURATION);
        menu.startAnimation(hideAnimation);


        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(HIDE_ANIMATION_DURATION);
        mask.startAnimation(alphaAnimation);

        // Actually dismiss once the fade-out has finished
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Calls PopupWindow's dismiss directly. Calling dismiss() here would re-enter the
                // override and start the hide animation again.
                PopupTabWin.super.dismiss();
            }
        });
    }

    /**
     * Closes with no animation, after notifying the listener with false just as dismiss does.
     */
    public void dismissNow() {
        if (listener != null) {
            listener.onChange(tabs, false);
        }
        super.dismiss();
    }

}
