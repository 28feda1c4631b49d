/*
 * Maps wheel index i to the label for minValue + i, formatted with the given string. For example,
 * (0, 59, "%02d分") gives 60 items, and index 5 becomes "05分". An index outside the range yields
 * null.
 */
package com.ralmenix.communitystaff.ui.widget.dialog.wheelview;

/**
 * 数字滚轮的适配器，min 到 max
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.format(format, minValue + index);
	}

	@Override
	public int getMaximumLength() {
		// The widest label is taken from the first and last items only.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
