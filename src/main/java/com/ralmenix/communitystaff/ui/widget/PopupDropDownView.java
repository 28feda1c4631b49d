/*
 * A focusable popup, as wide as the given view, that lists the given strings in a ListView from
 * the menu_add layout. A row click goes to the caller's OnItemClickListener, and showing and
 * closing are left to the caller.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.ralmenix.communitystaff.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	类名: PopupDropDownView.java<br>
 *	描述: 自定义下拉列表<br>
 */
public class PopupDropDownView extends PopupWindow {

	private View view, mMenuView;
	Context cnt;
	private List<String> list=new ArrayList<String>();
	private ListView ls;
	private AdapterView.OnItemClickListener onClickListener;

	/**
	 * The view is only used here for its width, which is 0 if it has not been laid out yet.
	 */
	public PopupDropDownView(Context activity, View view,
			List<String> list, AdapterView.OnItemClickListener onClickListener) {
		this.cnt=activity;
		this.view=view;
		this.list=list;
		this.onClickListener=onClickListener;
		initWidgets();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		// 获取LayoutInflater实例
		LayoutInflater inflater = (LayoutInflater) cnt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 把PopupWindow的界面布局转换为View对象

		mMenuView = inflater.inflate(R.layout.menu_add, null);
		// Must come after inflation, since the list is looked up inside mMenuView.
		initListView();
		// 设置弹出窗体的宽度与传入的View一致
		setWidth(view.getWidth());
		// 设置弹出窗体的高度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击 
		setFocusable(true);
		// 实例化一个不透明浅灰色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0xFFEFEFEF);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);
		setContentView(mMenuView);		
	}

	private void initListView() {
		ls = (ListView) mMenuView.findViewById(R.id.lv_add_opt);
		// Each row binds the map's "name" value to tv_add_opt_title in listview_sorts_item.
		SimpleAdapter adapter = new SimpleAdapter(cnt,getData(),R.layout.listview_sorts_item,
				new String[]{"name"},new int[]{R.id.tv_add_opt_title});
		ls.setAdapter(adapter);
		ls.setOnItemClickListener(onClickListener);
	}
	
	 /**
	  * Wraps each string in a one-entry map for SimpleAdapter, keeping the order. For example,
	  * ["A", "B"] becomes [{name=A}, {name=B}], and an empty list gives an empty popup list.
	  */
	 private List<Map<String, Object>> getData(){
		 List<Map<String, Object>> mList=new ArrayList<Map<String,Object>>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map=new HashMap<String, Object>();
			String name=list.get(i);
			map.put("name", name);
			mList.add(map);			
		}
		 return mList;
	 }
}
