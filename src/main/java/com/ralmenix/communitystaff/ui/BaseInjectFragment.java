/*
 * Hands each created fragment to the application object's inject method, right after
 * BaseFragment's onCreate has stored the host context.
 */
package com.ralmenix.communitystaff.ui;

import android.os.Bundle;

import com.ralmenix.communitystaff.MerchantApp;

/**
 * 注入数据
 */
public abstract class BaseInjectFragment extends BaseFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MerchantApp)getActivity().getApplication()).inject(this);
	}
}
