/*
 * TextView that acts as a drop-down selector with an arrow on its right side. Each constructor
 * calls init(), which loads the two arrow drawables, shows the down arrow and sets a click
 * handler. That handler opens a ListPopupWindow anchored to the view from the adapter given
 * through setAdapter(). mShowFlag changes on every click, so a click opens the popup only while
 * the flag is true, and the popup is closed when the view leaves its window.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmenix.communitystaff.R;

public class DropDownSpinner extends TextView{
	
	private static final String TAG = "DropDownSpinner";
	
	private Context mContext = null;
	private Drawable mArrowUp;
	private Drawable mArrowDown;
	
	private ListPopupWindow mListPopup = null;
	private ArrayAdapter<String> mAdapter = null;
	
	/**
	 * True when the next click should open the popup; it starts true and flips on each click.
	 */
	private boolean mShowFlag;	 

	public DropDownSpinner(Context context) {
		super(context);
		init(context);
	}

	public DropDownSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
    public DropDownSpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	init(context);
    }
    
    private void init(Context context){
    	initGlobalVariable(context);
    	setDropDownDrawable();
    	
    	// 使用android.widget.ListPopupWindow实现
    	setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Log.v(TAG, "按下了");
    			
    			// A click while the flag is true sets it to false and opens the list, and the next
    			// click only sets it back to true, so clicks alternate between opening the list
    			// and doing nothing.
    			if(mShowFlag){
    				mShowFlag = false;
    				setCompoundDrawables(null, null, mArrowUp, null);
    				
    				// With no adapter set, the click still flips the flag and shows the up arrow,
    				// but no popup opens and nothing changes the arrow back to down.
    				if(null!=mAdapter){
    					// A new popup is built on each open, so every open uses the adapter and
    					// view size current at that moment.
    					mListPopup = new ListPopupWindow(mContext);
    					mListPopup.setAdapter(mAdapter);
    					mListPopup.setWidth(v.getWidth());
    					// The list is six times the height of the text view.
    					mListPopup.setHeight(v.getHeight()*6);
    					mListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
    						
    						@Override
    						public void onDismiss() {
    							// The arrow goes back to pointing down however the popup closes.
    							setCompoundDrawables(null, null, mArrowDown, null);
    						}
    					});
    					
    					mListPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// A row tap only shows its position and closes the list; the
								// selection is neither stored nor shown in the text.
								Toast.makeText(mContext, "点击了第"+position+"位", Toast.LENGTH_SHORT).show();
								mListPopup.dismiss();
							}
    					});
    					mListPopup.setAnchorView(v);
    					mListPopup.show();
    				}
    			}else{
    				mShowFlag = true;
    			}
    		}	
    	});
    } 
    
    private void initGlobalVariable(Context context){
    	mContext = context;
    	
    	mArrowUp = mContext.getResources().getDrawable(R.drawable.arrow_up);
    	// setCompoundDrawables() draws each drawable at its own bounds, so the arrows need
    	// explicit 25 × 25 px bounds to appear.
    	mArrowUp.setBounds(0, 0, 25, 25);
    	
        mArrowDown = getResources().getDrawable(R.drawable.arrow_down);
    	mArrowDown.setBounds(0, 0, 25, 25);
    	
    	mShowFlag = true;
    }
    
    private void setDropDownDrawable(){
    	setCompoundDrawables(null, null, mArrowDown, null);
    }
    
    public void setAdapter(ArrayAdapter<String> adapter){
    	mAdapter = adapter;
    }

    private void closePopupWindow(){
    	// Only a popup that is showing is dismissed and dropped; a closed one keeps its reference.
    	if(null!=mListPopup&&mListPopup.isShowing()){
    		mListPopup.dismiss();
    		mListPopup = null;
    	}
    }
    
    protected void onDetachedFromWindow(){
    	// The popup is closed before the view leaves the window, so it does not stay on screen
    	// without its anchor.
    	closePopupWindow();
    	
    	mArrowUp= null;
    	mArrowDown= null;
    	
    	
    	super.onDetachedFromWindow();
    }

}
