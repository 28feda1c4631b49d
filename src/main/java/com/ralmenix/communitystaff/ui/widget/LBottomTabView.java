package com.ralmenix.communitystaff.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

/**
 * Bottom tab bar with one ItemLayout per adapter page. The bound ViewPager must use an
 * LTabFragmentPagerAdapter, since notifyDataSetChanged casts to it. While swiping, the selected
 * icons of the two pages involved crossfade.
 */
public class LBottomTabView extends LinearLayout implements PageIndicator {

    private static final String TAG = LBottomTabView.class.getSimpleName();

    private int mSelectedIndex = 0;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public LBottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LBottomTabView(Context context) {
        this(context, null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setViewPager(ViewPager view) {

        // Binding the pager that is already bound does nothing. Otherwise the old pager's listener
        // is cleared before switching.
        if (mViewPager != view) {
            if (mViewPager != null) {
                // Clear any registered listener.
                mViewPager.setOnPageChangeListener(null);
            }
            final PagerAdapter adapter = view.getAdapter();
            if (adapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            }

            // Set our ViewPager, and register ourselves as the change listener.
            mViewPager = view;
            // This view takes the pager's listener slot. Others receive events through
            // setOnPageChangeListener forwarding.
            view.setOnPageChangeListener(this);

            // Now perform an update of the view.
            notifyDataSetChanged();
        }
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * index is the tab's child position. Only the badge's visibility changes: it shows for total >
     * 0 and hides otherwise. The number itself is never displayed.
     */
    public void setTotal(int index, int total) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        final ItemLayout child = (ItemLayout)getChildAt(index);
        if (total > 0) {
            child.unreadText.setVisibility(View.VISIBLE);
        } else {
            child.unreadText.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // false jumps to the page without a smooth scroll.
        mViewPager.setCurrentItem(item, false);
    }

    /**
     * Alpha is reset to 1 because onPageScrolled may have left the selected icon part-faded.
     */
    private void updateSelectedDislay(int item) {
        mSelectedIndex = item;
        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ItemLayout child = (ItemLayout)getChildAt(i);
            if (i == item) {
                ViewCompat.setAlpha(child.selectedIcon, 1);
                child.selectedIcon.setVisibility(View.VISIBLE);
                child.selectedText.setVisibility(View.VISIBLE);
                child.icon.setVisibility(View.INVISIBLE);
                child.text.setVisibility(View.INVISIBLE);

            } else {
                child.selectedIcon.setVisibility(View.INVISIBLE);
                child.selectedText.setVisibility(View.INVISIBLE);

                child.icon.setVisibility(View.VISIBLE);
                child.text.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        removeAllViews();
        // Rebuilds every tab from scratch, so earlier badge visibility is lost.
        LTabFragmentPagerAdapter adapter = (LTabFragmentPagerAdapter)mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ItemLayout itemLayout = new ItemLayout(getContext());
            itemLayout.setClickable(true);
            itemLayout.icon.setImageDrawable(adapter.getIcon(i));
            itemLayout.selectedIcon.setImageDrawable(adapter.getSelectedIcon(i));
            itemLayout.text.setText(adapter.getPageTitle(i));
            itemLayout.selectedText.setText(adapter.getPageTitle(i));
            final int fi = i;
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(fi);
                }
            });

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;

            addView(itemLayout, params);
        }

        // Lowers the kept index only when it exceeds the page count, e.g. 4 pages and index 6
        // gives 3.
        if (mSelectedIndex > count) {
            mSelectedIndex = count - 1;
        }
        setCurrentItem(mSelectedIndex);

        // ViewPager sends no onPageSelected when the page is already current. In that case the
        // highlight is drawn here directly.
        if (mViewPager.getCurrentItem() == mSelectedIndex) {
            updateSelectedDislay(mSelectedIndex);
        }
        requestLayout();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // positionOffset runs from 0 to 1 toward the next page. At 0.3 the current selected icon
        // has alpha 0.7 and the next one 0.3.
        if (position == mViewPager.getCurrentItem() && position < mViewPager.getChildCount() - 1 && positionOffset > 0) {
            // scrolling to next page
            ItemLayout scrolling = (ItemLayout)getChildAt(position);
            ViewCompat.setAlpha(scrolling.selectedIcon, 1 - positionOffset);

            ItemLayout scrollTo = (ItemLayout)getChildAt(position + 1);
            ViewCompat.setAlpha(scrollTo.selectedIcon, positionOffset);
        } else if (position == mViewPager.getCurrentItem() - 1) {
            // scrolling to previous page
            ItemLayout scrolling = (ItemLayout)getChildAt(mViewPager.getCurrentItem());
            ViewCompat.setAlpha(scrolling.selectedIcon, positionOffset);

            ItemLayout scrollTo = (ItemLayout)getChildAt(position);
            ViewCompat.setAlpha(scrollTo.selectedIcon, 1 - positionOffset);
        }

        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateSelectedDislay(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * One tab: normal and selected icon/text stacked in the same place, with only one pair visible
     * at a time, plus an unread badge.
     */
    public class ItemLayout extends RelativeLayout {

        ImageView icon;
        ImageView selectedIcon;
        TextView text;
        ImageView unreadText;
        TextView selectedText;

        public ItemLayout(Context context) {
            super(context);
            init();
        }

        @SuppressLint("NewApi")
        private void init() {
            setGravity(Gravity.CENTER);

            // Inflates straight into this layout, so the found views are its children.
            View convertView = View.inflate(getContext(), R.layout.main_bottom_item, this);

            icon = (ImageView)convertView.findViewById(R.id.icon);
            selectedIcon = (ImageView)convertView.findViewById(R.id.selectedIcon);
            text = (TextView)convertView.findViewById(R.id.text);
            selectedText = (TextView)convertView.findViewById(R.id.selectedText);
            unreadText = (ImageView)convertView.findViewById(R.id.unreadText);
        }
    }
}
