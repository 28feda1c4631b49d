/*
 * Lists contacts in rows built from chat_add_friend_list_item, and getView hands all of the work
 * to the static ViewHolder.createView. createView inflates a new row or reuses the holder kept
 * under a keyed tag. It then binds the avatar, the alias and two listeners, one on the avatar and
 * one on the button. The same two listener objects go on every row, and the rows differ only by
 * the position stored as the tag of the avatar, the button and the row itself.
 */
package com.ralmenix.communitystaff.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.entities.Contact;
import com.ralmenix.communitystaff.util.AvatarHelper;

import java.util.List;

public class ContactsListAdapter extends BaseAdapter {
	private Activity activity;
	private List<Contact> contactList;
	private View.OnClickListener phoneListener;
	private View.OnClickListener showInfoListener;

	/**
	 * The contact list is kept by reference, not copied; getCount and getItem always read its
	 * current contents.
	 */
	public ContactsListAdapter(Activity activity,List<Contact> contactList, View.OnClickListener showInfoListener,final View.OnClickListener phoneListener) {
		this.activity = activity;
		this.contactList = contactList;
		this.phoneListener = phoneListener;
		this.showInfoListener = showInfoListener;
	}

	@Override
	public int getCount() {
		return contactList.size();
	}
	@Override
	public Contact getItem(int position) {
		return contactList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Contact contact = getItem(position);
		return  ViewHolder.createView(contact, R.layout.chat_add_friend_list_item,activity.getLayoutInflater(),position,convertView,parent,showInfoListener,phoneListener);
	}
	
	public static class ViewHolder {
		ImageView headView;
		TextView nickView;
		Button add_friend_btn;
		
		public static View createView(Contact contact, int resourceId,LayoutInflater inflater,int position,View convertView,ViewGroup parent,View.OnClickListener showInfoListener,View.OnClickListener phoneListener){
			ViewHolder viewHolder = null;
			// The status mode is only used when a row is first created, so a recycled row keeps
			// the keyed tag built from its first contact.
			String presenceMode = contact.getStatusMode();
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(resourceId,parent,false);
				viewHolder.headView = (ImageView)convertView.findViewById(R.id.avatar);

				viewHolder.nickView = (TextView)convertView.findViewById(R.id.name);
				viewHolder.add_friend_btn = (Button)convertView.findViewById(R.id.add_friend_btn);
				// The holder goes under a keyed tag because the plain tag is overwritten with the
				// position at the end of every call.
				convertView.setTag(R.drawable.back_btn_normal,viewHolder);
				// Concatenating the int resource id with the status string produces a String,
				// stored under the R.string.app_name key.
				convertView.setTag(R.string.app_name, R.drawable.back_btn_normal+presenceMode);
			}else{
				viewHolder = (ViewHolder)convertView.getTag(R.drawable.back_btn_normal);
			}
			
			// The avatar, alias and listeners are rebound on every call, for new and recycled rows
			// alike.
			AvatarHelper.refreshCached(inflater.getContext(),contact.getJid(), viewHolder.headView);
			viewHolder.headView.setTag(position);
			viewHolder.headView.setOnClickListener(showInfoListener);

			viewHolder.nickView.setText(contact.getAlias());
			
			// The plain tag holds the current position, replacing whatever the recycled row had
			// before.
			convertView.setTag(position);
			
			viewHolder.add_friend_btn.setOnClickListener(phoneListener);
			viewHolder.add_friend_btn.setTag(position);
			return convertView;
		}
	}
}
