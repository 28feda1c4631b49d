/*
 * Passes the context, layout and string array straight to ArrayAdapter and adds nothing of its
 * own.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 对话框、下拉菜单里的文字列表；布局的根为 TextView
 */
public class DialogArrayAdapter extends ArrayAdapter<String> {

    public DialogArrayAdapter(Context context, int resource, String[] objects) {
        super(context, resource, objects);
    }
}
