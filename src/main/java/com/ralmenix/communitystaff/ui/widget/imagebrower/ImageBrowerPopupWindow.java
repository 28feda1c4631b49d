/*
 * Shows a list of image folders in a full-width popup of the given height and passes the tapped
 * folder to a listener. The constructor stores the list, builds the content view from it through
 * createView, then sets size, touch and animation options. The adapter and onItemClick both index
 * the same mList, so a row position maps directly to a folder.
 */
package com.ralmenix.communitystaff.ui.widget.imagebrower;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralmenix.communitystaff.R;

import java.util.List;

public class ImageBrowerPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{

	private final String TAG = "ImageBrowerPopupWindow";
	
	Context mContext = null;
	private ListView lv;
	int mResource;
	private List<ImageFloder> mList = null;
	private View mMenuLayout; 
	
	OnFloderSelectListener mListener = null; 
	ImageBrowerPopupWindowAdapter mImageBrowerPopupWindowAdapter = null;
	
	
	public ImageBrowerPopupWindow(Context context,List<ImageFloder> list,int height,int resource) {
		super();

		mList = list;  //必须先定义mList再初始化Adapter
		mResource = resource;
		mContext = context;
		
		setContentView(createView());  					//使用职责分配 
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);   
		this.setHeight(height);    
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// Even a fully transparent background drawable is set so that touches outside the popup
		// can dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000)); 
		this.setFocusable(true);
		//设置出入动画
        this.setAnimationStyle(R.style.PopupAnimation);  
	}
	
	
	public void setOnFloderSelectListener(OnFloderSelectListener listener){
		mListener = listener;
	}
	
	
    public interface OnFloderSelectListener{
    	public void OnFloderSelect(ImageFloder floderSelected);
    }
	
    
    private View createView(){
    	
    	LayoutInflater mInflater = LayoutInflater.from(mContext);
		mMenuLayout = mInflater.inflate(R.layout.list_dir, null);
		
		lv = (ListView) mMenuLayout.findViewById(R.id.id_list_dir); 
		
		
		mImageBrowerPopupWindowAdapter = new ImageBrowerPopupWindowAdapter(mContext, mList, R.layout.list_dir_item);
		
		lv.setAdapter(mImageBrowerPopupWindowAdapter);
        lv.setOnItemClickListener(this);
        
        
        return mMenuLayout;
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.v(TAG, "onItemClick");
		if(mListener != null){
			// With no listener the tap is only logged; the popup is not dismissed here in either
			// case.
			mListener.OnFloderSelect(mList.get(position));
		}
	}
    
}
