/*
 * Lays out every item of a BaseAdapter as children of this LinearLayout, with a one-pixel divider
 * between neighbours, instead of a scrolling, recycling list. setAdapter draws the items once and
 * registers an observer, so each notifyDataSetChanged on the adapter rebuilds all children from
 * scratch.
 */
package com.ralmenix.communitystaff.ui.widget.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralmenix.communitystaff.R;

public class ScrollListLinearLayout extends LinearLayout {
    private static final String TAG = ScrollListLinearLayout.class.getSimpleName();

    private BaseAdapter adapter;

    /**
     * Divider colour. When built from XML it is read from the first attribute of the ProgressStep
     * styleable, falling back to lightest_gray.
     */
    private int dividerColor = 0;

    public ScrollListLinearLayout(Context context) {
        super(context);
        // Default divider colour when the layout is built from code.
        dividerColor = getContext().getResources().getColor(R.color.lightest_gray);
        init(null);
    }

    public ScrollListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScrollListLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressStep);
            dividerColor = arr.getColor(0, getContext().getResources().getColor(R.color.lightest_gray));
            arr.recycle();
        }
    }

    /**
     * The adapter must be non-null; it is laid out immediately, before the observer is registered.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        layout();

        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                layout();
            }
        });
    }

    private void layout() {
        Log.v(TAG, "layout()");
        // Every pass starts with no children, so the result depends only on the adapter's current
        // data.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
        	//convertView必须为null，否则convertView传值造成视图重叠
            View listItem = adapter.getView(i, null, this);
            Log.d("MyScrollListView", "listItem:" + listItem);

            // Both branches give the item full width and its content height.
            if(listItem instanceof LinearLayout) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(listItem, params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                addView(listItem, params);
            }

            // Example: with 3 items this adds item, divider, item, divider, item, giving 5
            // children and no divider after the last.
            if (i < adapter.getCount() - 1) {
                View divider = new View(getContext());
                divider.setBackgroundColor(dividerColor);
                addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            }
        }
    }

}
