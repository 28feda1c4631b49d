/*
 * Lets a fragment hold one listener for login changes, which receives the current activity; the
 * listener starts null and this class itself only stores and returns it.
 */
package com.ralmenix.communitystaff.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * 需要登录操作的Fragment
 *
 */
public abstract class RequireLoginFragment extends BaseFragment {
	private OnLoginChangeListener onLoginChangeListener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	public OnLoginChangeListener getOnLoginChangeListener() {
		return onLoginChangeListener;
	}

	public void setOnLoginChangeListener(
			OnLoginChangeListener onLoginChangeListener) {
		this.onLoginChangeListener = onLoginChangeListener;
	}

	public interface OnLoginChangeListener{
		
		/**
		 * @param activity			当前页面
		 */
		public void onLoginChange(Activity activity);
	}
}
