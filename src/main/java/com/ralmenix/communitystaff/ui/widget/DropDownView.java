/*
 * A TextView that, once setDrowDown is called, opens a DropDownMenu below itself on each click.
 * Its background is ic_drop_down while the menu is open and ic_drop_up after the menu is
 * dismissed.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;

import java.util.List;

public class DropDownView extends TextView{
	private DropDownMenu menu;

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
 
		
	}

	public DropDownView(Context context) {
		super(context);
		
	}

	public DropDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public void setDrowDown(final List<String> groups, final AdapterView.OnItemClickListener onClickListener){
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is built on the first click only, using the view's width at that
				// moment. Later clicks reuse it, so groups passed in a later setDrowDown call are
				// not shown once the menu exists.
				if(menu==null){
					menu=new DropDownMenu(getContext(), groups, onClickListener, getWidth());
					menu.setFocusable(true);
					menu.showAsDropDown(DropDownView.this);		
					DropDownView.this.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_drop_down));
					PopupWindow.OnDismissListener onDismissListener=new PopupWindow.OnDismissListener() {
						
						@Override
						public void onDismiss() {
							DropDownView.this.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_drop_up));
						}
					};
					// The dismiss listener is registered once and stays on the reused menu.
					menu.setOnDismissListener(onDismissListener);
				}else{
					menu.showAsDropDown(DropDownView.this);	
					DropDownView.this.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_drop_down));					
				}
			}
		});
	}
}
