/*
 * Main screen built with AndroidAnnotations: after view injection it fills a ViewPager with three
 * tab fragments and binds the bottom tab bar to it, starting on the tab given by the selected_tab
 * extra. TITLES, ICONS and SELECTED_ICONS are parallel arrays indexed by page position, so all
 * three must keep the same length and order.
 */
package com.ralmenix.communitystaff.ui.homepage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.LBottomTabView;
import com.ralmenix.communitystaff.ui.widget.LTabFragmentPagerAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 主界面：任务中心、我的圈子、个人中心三个标签页。extra selected_tab 选择打开的标签
 */
@EActivity(R.layout.main)
public class MainActivity extends BaseActivity {
	private static final String[] TITLES = {"任务中心", "我的圈子", "个人中心"};
	private static final int[] ICONS = {R.drawable.ic_menu_home_normal, R.drawable.btn_my_circle_normal, R.drawable.ic_menu_user_normal};
	private static final int[] SELECTED_ICONS = {R.drawable.ic_menu_home_focused, R.drawable.btn_my_circle_focused, R.drawable.ic_menu_user_focused};

	@ViewById
	ViewPager view_pager;
	@ViewById
	LBottomTabView bottom_tab;

	@Extra("selected_tab")
	int selectedTab;

	@AfterViews
	void init() {
		hideTitle();
		// A limit of length minus one keeps all three pages alive whichever one is shown.
		view_pager.setOffscreenPageLimit(TITLES.length - 1);
		view_pager.setAdapter(new LTabFragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Position 0 gives the task center, 1 the circle, and any other position the
				// personal center.
				switch (position) {
					case 0:
						return new TaskCenterFragment_();
					case 1:
						return new MyCircleFragment();
					default:
						return new PersonalCenterMainFragment_();
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return TITLES[position];
			}

			@Override
			public Drawable getIcon(int position) {
				return getResources().getDrawable(ICONS[position]);
			}

			@Override
			public Drawable getSelectedIcon(int position) {
				return getResources().getDrawable(SELECTED_ICONS[position]);
			}
		});
		bottom_tab.setViewPager(view_pager, selectedTab);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// selectedTab is read after setIntent; the tab only moves when the new intent carries
		// selected_tab and the views already exist.
		if (bottom_tab != null && intent.hasExtra("selected_tab")) {
			bottom_tab.setCurrentItem(selectedTab);
		}
	}
}
