package com.ralmenix.communitystaff.ui.widget.dialog.wheelview;

/**
 * Listeners are told the wheel's old and new current item when it changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
