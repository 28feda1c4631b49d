/*
 * Adds convenience switches on top of XListView: showing or hiding the time line, an empty-state
 * message view, quick loading, and footer visibility for whether more data remains. Each
 * constructor runs initWithContext after the superclass constructor.
 */
package com.ralmenix.communitystaff.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

/**
 * 刷新列表
 */
public class PullListView extends XListView implements AbsListView.OnScrollListener {
    
    public PullListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }
    
    /*
     * 设置是否显示时间
     */
    public void setTimeView(boolean isShow) {
    	if(isShow)
    		timeContainer.setVisibility(View.VISIBLE);
    	else
    		timeContainer.setVisibility(View.GONE);
    }
    
    /**
     * 设置空视图
     * @param message
     */
    public void initEmptyView(String message) {
    	// Must be called after the list has been added to a parent ViewGroup, because the empty
    	// view is inserted into that parent. It starts hidden, and setEmptyView then shows it only
    	// while the adapter is empty.
    	View emptyView = View.inflate(getContext(), R.layout.view_empty, null);
    	// -1 in both dimensions means match parent, so the message fills the parent.
    	LayoutParams layoutParams = new LayoutParams(-1, -1);
        emptyView.setLayoutParams(layoutParams);
        TextView tv = (TextView) emptyView.findViewById(R.id.message);
        tv.setText(message);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) getParent()).addView(emptyView);
        setEmptyView(emptyView);
    }

    public void setQuickLoadEnable(boolean enable) {
        this.mEnableQuickLoad = enable;
    }

    public void setNoMore() {
    	mFooterView.hide();
    }
    
    public void setHasMore() {
    	mFooterView.show();
    }

}
