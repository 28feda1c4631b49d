/*
 * ListView meant to sit inside a ScrollView: it is measured with an effectively unlimited AT_MOST
 * height so that it reports the full height of all rows. While that measuring runs, a flag is set
 * that adapters can query through isMeasuring.
 */
package com.ralmenix.communitystaff.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * 放在 ScrollView 里的 ListView，高度展开到全部行
 */
public class ScrollListView extends ListView {
    /**
     * True only during super.onMeasure.
     */
    private boolean measuring;

    public ScrollListView(Context context) {
        super(context);
    }

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** parent 是正在测量的 ScrollListView 时返回 true，此时 getView 不必加载图片 */
    public static boolean isMeasuring(ViewGroup parent) {
        // Meant to be called from an adapter's getView with its parent argument; any parent that
        // is not a ScrollListView gives false.
        return parent instanceof ScrollListView && ((ScrollListView) parent).measuring;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        // The same unlimited AT_MOST height as ScrollGridView, so every row is measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        measuring = false;
    }
}
