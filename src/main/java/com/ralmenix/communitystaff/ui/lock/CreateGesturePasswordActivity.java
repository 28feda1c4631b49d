/*
 * Runs a two-step gesture setup: a first pattern of at least MIN_CELLS cells is stored and shown
 * in a 3x3 preview, the next pattern must equal it, and the right button then saves it through
 * GuestureController and turns the gesture lock on. State lives in mChosenPattern and mConfirmed;
 * reset clears both, and the right button moves from continue, to confirm, to save.
 */
package com.ralmenix.communitystaff.ui.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.LockPatternView;
import com.ralmenix.communitystaff.ui.widget.LockPatternView.Cell;
import com.ralmenix.communitystaff.ui.widget.LockPatternView.DisplayMode;
import com.ralmenix.communitystaff.ui.widget.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建手势密码：绘制一次，再绘制一次确认，确认后保存并打开手势密码
 */
public class CreateGesturePasswordActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shorter patterns are rejected only on the first drawing; the confirming drawing just has to
	 * match.
	 */
	private static final int MIN_CELLS = 4;

	private LockPatternView mLockPatternView;
	private TextView mHeaderText;
	private Button mResetBtn;
	private Button mRightBtn;
	/**
	 * One preview image per grid cell, indexed as row*3+column.
	 */
	private ImageView[] mPreview = new ImageView[9];
	// 第一次绘制的图案，为空表示还未绘制
	private List<Cell> mChosenPattern;
	/**
	 * Set only when the second drawing matched; it gates saving in onClick.
	 */
	private boolean mConfirmed;

	/**
	 * Posted with a two-second delay after a rejected drawing and removed when a new drawing
	 * starts, so a fresh pattern isn't wiped mid-stroke.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mHeaderText.setText(R.string.lockpattern_recording_inprogress);
			// The button stays disabled until the finished drawing is judged in onPatternDetected.
			mRightBtn.setEnabled(false);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<Cell> pattern) {
		}

		public void onPatternDetected(List<Cell> pattern) {
			if (pattern == null) {
				return;
			}
			if (mChosenPattern == null) {
				if (pattern.size() < MIN_CELLS) {
					mLockPatternView.setDisplayMode(DisplayMode.Wrong);
					mHeaderText.setText(R.string.lockpattern_recording_incorrect_too_short);
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
					return;
				}
				// Copied into a new list, so the stored pattern doesn't depend on the list the
				// view passed in.
				mChosenPattern = new ArrayList<Cell>(pattern);
				updatePreview();
				mHeaderText.setText(R.string.lockpattern_pattern_entered_header);
				mRightBtn.setText(R.string.lockpattern_continue_button_text);
				mRightBtn.setEnabled(true);
			} else if (mChosenPattern.equals(pattern)) {
				mConfirmed = true;
				mHeaderText.setText(R.string.lockpattern_pattern_confirmed_header);
				mRightBtn.setText(R.string.lockpattern_confirm_button_text);
				mRightBtn.setEnabled(true);
			} else {
				// A mismatch keeps the first pattern, so the user can retry the confirmation.
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
				mHeaderText.setText(R.string.lockpattern_need_to_unlock_wrong);
				mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesturepassword_create);
		hideTitle();
		mLockPatternView = (LockPatternView) findViewById(R.id.gesturepwd_create_lockview);
		mLockPatternView.setOnPatternListener(mPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeaderText = (TextView) findViewById(R.id.gesturepwd_create_text);
		mResetBtn = (Button) findViewById(R.id.reset_btn);
		mRightBtn = (Button) findViewById(R.id.right_btn);
		mResetBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		int[] ids = {R.id.gesturepwd_setting_preview_0, R.id.gesturepwd_setting_preview_1,
				R.id.gesturepwd_setting_preview_2, R.id.gesturepwd_setting_preview_3,
				R.id.gesturepwd_setting_preview_4, R.id.gesturepwd_setting_preview_5,
				R.id.gesturepwd_setting_preview_6, R.id.gesturepwd_setting_preview_7,
				R.id.gesturepwd_setting_preview_8};
		for (int i = 0; i < ids.length; i++) {
			mPreview[i] = (ImageView) findViewById(ids[i]);
		}
		reset();
	}

	private void reset() {
		mChosenPattern = null;
		mConfirmed = false;
		mLockPatternView.clearPattern();
		updatePreview();
		mHeaderText.setText(R.string.lockpattern_recording_intro_header);
		mRightBtn.setText(R.string.lockpattern_continue_button_text);
		mRightBtn.setEnabled(false);
	}

	private void updatePreview() {
		for (ImageView iv : mPreview) {
			iv.setImageResource(R.drawable.gesture_create_grid_bg);
		}
		if (mChosenPattern != null) {
			for (Cell cell : mChosenPattern) {
				// Example: row 1, column 2 lights preview 5.
				mPreview[cell.getRow() * 3 + cell.getColumn()].setImageResource(R.drawable.gesture_create_grid_selected);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mResetBtn) {
			reset();
		} else if (v == mRightBtn) {
			if (mConfirmed) {
				// Saving happens only here, after confirmation; mChosenPattern is non-null
				// whenever mConfirmed is true.
				GuestureController.getInstance().getLockPatternUtils().saveLockPattern(mChosenPattern);
				GuestureController.getInstance().turnOnOffGesturePwd(true);
				T.showShort(this, "手势密码设置成功");
				finish();
			} else {
				// Pressing continue after the first drawing clears the view and waits for the
				// confirming drawing, with the button disabled.
				mLockPatternView.clearPattern();
				mHeaderText.setText(R.string.lockpattern_need_to_confirm);
				mRightBtn.setText(R.string.lockpattern_confirm_button_text);
				mRightBtn.setEnabled(false);
			}
		}
	}
}
