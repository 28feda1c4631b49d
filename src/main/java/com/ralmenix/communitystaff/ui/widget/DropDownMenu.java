/*
 * Popup window that shows a list of strings using the dialog_menu layout at a width the caller
 * chooses, with height wrapping the content. The constructor stores the context, items, listener
 * and width, and then initWidgets() inflates the layout, fills the ListView through
 * DialogArrayAdapter and wires the clicks. A tap on a row is passed to the caller's listener and
 * then closes the popup.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.adapter.DialogArrayAdapter;

import java.util.List;

/**
 * 自定义弹出菜单对话框
 */
public class DropDownMenu extends PopupWindow {

    private String TAG = DropDownMenu.class.getSimpleName();

    private Context myContext;
    private List<String> itemList;
    private AdapterView.OnItemClickListener onClickListener;
    private ListView listView;
    private View mMenuLayout;
    private int width;

    public DropDownMenu(Context context,List<String> itemList, AdapterView.OnItemClickListener onClickListener,
                        int width) {
        // The fields are set before initWidgets() runs, because it reads itemList, width and
        // onClickListener.
        super(context);
        myContext = context;
        this.itemList = itemList;
        this.onClickListener = onClickListener;
        this.width = width;
        initWidgets();
    }

    private void initWidgets() {
        mMenuLayout = View.inflate(myContext, R.layout.dialog_menu, null);
        this.setContentView(mMenuLayout);
        this.setWidth(width);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The list is copied into an array once, so later changes to itemList do not show up in
        // the menu.
        String[] items = itemList.toArray(new String[itemList.size()]);
        listView = (ListView) mMenuLayout.findViewById(R.id.listview);
        listView.setAdapter(new DialogArrayAdapter(myContext,
                R.layout.item_simple_dialog, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "position:"+position+",id"+id);
                // The caller's listener runs before dismiss(), so it still sees the popup open and
                // gets the original position and id.
                onClickListener.onItemClick(parent,view,position,id);
                dismiss();
            }
        });

        ColorDrawable cd = new ColorDrawable();
        // A ColorDrawable created without arguments is set as the window background.
        this.setBackgroundDrawable(cd);
    }


}
