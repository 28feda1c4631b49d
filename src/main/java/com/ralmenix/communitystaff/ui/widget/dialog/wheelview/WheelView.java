/*
 * Draws a vertical wheel of adapter labels centred on the current item, with two grey lines around
 * the centre slot. A drag adds up the finger movement in offset. Each time the offset passes half
 * an item height, currentItem moves by one and the offset moves back by a full item. Release sets
 * the offset to 0, so the wheel snaps to the current item. Changes of currentItem are reported to
 * the changing listeners, and the start and end of a drag to the scrolling listeners.
 */
package com.ralmenix.communitystaff.ui.widget.dialog.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动选择，松手后停在最近的一项
 */
public class WheelView extends View {
	private WheelAdapter adapter;
	private int currentItem;
	/**
	 * Number of rows the view is tall; onMeasure multiplies it by the item height.
	 */
	private int visibleItems = 5;
	private boolean cyclic;
	/**
	 * Pixel shift of all labels during a drag, added to each row's y in onDraw.
	 */
	private float offset;
	private float lastY;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				context.getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.GRAY);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Clamps without notifying listeners. For example, item 40 with a new 24-item adapter
		// becomes 23.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indices are ignored unless the wheel is cyclic, in which case they wrap:
		// with 24 items, -1 → 23 and 25 → 1. Listeners fire and the view redraws only when the
		// index actually changes.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Twice the text size. For example, 18sp at a font scale of 2 gives 36 px text and 72 px
		// rows.
		return (int) (textPaint.getTextSize() * 2);
	}

	/**
	 * Returns null for a slot with no label, which onDraw skips.
	 */
	private String getItemText(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			// Width is measured in widths of "0": the longest label plus 2, with at least 2
			// characters assumed.
			int max = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
			width = (int) (textPaint.measureText("0") * (max + 2));
		}
		// Height ignores heightMeasureSpec and is always the item height times visibleItems.
		setMeasuredDimension(width, getItemHeight() * visibleItems);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		// Draws one extra row above and one below the visible ones. With 5 visible, i runs from -3
		// to 3, so rows are already drawn when they slide into view during a drag.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Shifting the baseline by half of ascent + descent centres the text vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps parents such as a ScrollView from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				int itemHeight = getItemHeight();
				// Example with 72 px rows: an offset of +40 is above 36, so it becomes -32 and the
				// previous item becomes current. At the first item of a non-cyclic wheel the
				// offset keeps growing until release.
				while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
					offset -= itemHeight;
					setCurrentItem(currentItem - 1);
				}
				while (offset < -itemHeight / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1)) {
					offset += itemHeight;
					setCurrentItem(currentItem + 1);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The snap back is immediate; no animation is used.
				offset = 0;
				invalidate();
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
				break;
		}
		// Every event is consumed, including when the view is disabled or has no adapter.
		return true;
	}
}
