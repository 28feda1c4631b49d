/*
 * Reports each lifecycle step of every activity that extends it to the shared ActivityController
 * singleton: creation registers the activity, start and stop report visibility, and destruction
 * hands it back through finishActivity.
 */
package com.ralmenix.communitystaff.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralmenix.communitystaff.controller.ActivityController;

public abstract class AbstractCommonActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityController.getInstance().addActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActivityController.getInstance().startActivity(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityController.getInstance().stopActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityController.getInstance().finishActivity(this);
	}
}
