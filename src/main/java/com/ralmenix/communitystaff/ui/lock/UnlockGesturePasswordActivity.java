/*
 * Lock screen that asks for the saved gesture pattern before letting the user back in. onCreate
 * binds the views and loads the avatar; if no pattern is stored, it restarts the app. The pattern
 * listener checks each drawn pattern through GuestureController. A match sets RESULT_OK and
 * finishes. Each wrong pattern of at least four cells counts toward five failures, after which
 * attemptLockout disables input for a 30-second countdown and then resets the count. Links let the
 * user clear the pattern and log in again, or switch accounts. Back must be pressed twice within a
 * second to quit.
 */
package com.ralmenix.communitystaff.ui.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmenix.communitystaff.MerchantApp;
import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.controller.GuestureController;
import com.ralmenix.communitystaff.ui.BaseActivity;
import com.ralmenix.communitystaff.ui.widget.LockPatternView;
import com.ralmenix.communitystaff.ui.widget.LockPatternView.Cell;
import com.ralmenix.communitystaff.ui.widget.LockPatternView.DisplayMode;
import com.ralmenix.communitystaff.ui.widget.T;
import com.ralmenix.communitystaff.util.ImageUtil;
import com.ralmenix.communitystaff.util.PrefUtils;

import java.util.List;

/**
 * 解锁手势密码界面
 * 
 */
public class UnlockGesturePasswordActivity extends BaseActivity {

	private static final String TAG = UnlockGesturePasswordActivity.class
			.getSimpleName();
	private LockPatternView mLockPatternView;
	private TextView mHeadTextView;
	private TextView forgetPassword;
	private TextView useOtherAccount;
	private ImageView avatarView;
	private Animation mShakeAnim;
	private Context mContext;
	// 点错的次数
	private int mFailedPatternAttemptsSinceLastTimeout = 0;
	/**
	 * Created by attemptLockout and kept so onDestroy can cancel a countdown that is still
	 * running.
	 */
	private CountDownTimer mCountdownTimer = null;
	/**
	 * Created while the activity is being built on the main thread, so posted runnables run there.
	 * It delays the lockout and the double-back reset.
	 */
	private Handler mHandler = new Handler();
	/**
	 * True for one second after a first back press; a second press inside that window quits the
	 * app.
	 */
	private boolean logoutThen = false;

	private Runnable mClearLogoutRunnable = new Runnable() {
		@Override
		public void run() {
			logoutThen = false;
		}
	};

	/**
	 * Posted 2 seconds after a wrong pattern so the pattern stays visible briefly before it is
	 * wiped.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			// A new attempt cancels any pending clear, so the pattern being drawn is not wiped by
			// an earlier failure's timer.
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<Cell> pattern) {
			if (pattern == null) {
				return;
			}
			if (GuestureController.getInstance().getLockPatternUtils()
					.checkPattern(pattern)) {
				mLockPatternView.setDisplayMode(DisplayMode.Correct);
				setResult(RESULT_OK);
				Log.d(TAG, "解锁成功");
				finish();
			} else {
				mLockPatternView.setDisplayMode(DisplayMode.Wrong);
				// Patterns shorter than four cells only show a hint and do not count as failures.
				if (pattern.size() >= 4) {
					mFailedPatternAttemptsSinceLastTimeout++;
					// The third failure gives 5 - 3 = 2 tries left. The fifth gives 0, which also
					// shows the 30-second toast. A negative value, from drawing again before the
					// lockout starts, skips the header update.
					int retry = (5 - mFailedPatternAttemptsSinceLastTimeout);
					if (retry >= 0) {
						if (retry == 0) {
							T.showShort(mContext,
									"您已5次输错密码，请30秒后再试");
						}
						mHeadTextView.setText("密码错误，还可以再输入" + retry + "次");
						mHeadTextView.setTextColor(Color.RED);
						mHeadTextView.startAnimation(mShakeAnim);
					}
				} else {
					T.showShort(mContext, "输入长度不够，请重试");
				}

				// At five or more failures, the wrong pattern stays shown for 2 seconds before
				// attemptLockout clears it and locks input. Otherwise only the pattern is cleared.
				if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
					// 如果输错五次，则要求用户30秒后再输
					mHandler.postDelayed(attemptLockout, 2000);
				} else {
					mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
				}
			}
		}

		public void onPatternCellAdded(List<Cell> pattern) {

		}

		private void patternInProgress() {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setLoginCheck(false);
		// Lets this screen switch the display on when it is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.gesturepassword_unlock);
		hideTitle();
		forgetPassword = (TextView) this
				.findViewById(R.id.gesturepwd_unlock_forget);
		useOtherAccount = (TextView) this
				.findViewById(R.id.gesturepwd_other_account);
		mLockPatternView = (LockPatternView) this
				.findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = (TextView) this
				.findViewById(R.id.gesturepwd_unlock_text);
		mShakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake_x);
		avatarView = (ImageView) this.findViewById(R.id.gesturepwd_unlock_face);
		String imageUrl = PrefUtils.getPersonalString(mContext, "USER_AVATAR_URL",
				"");
		ImageUtil.loadHeadImageFromServer(imageUrl, avatarView, R.drawable.ic_launcher, mContext);
		setListener();
		// With no stored pattern, nothing drawn could ever match, so the app is restarted.
		if (!GuestureController.getInstance().isPatternSet()) {
			Log.d(TAG, "锁屏图案未设置，未登录?");
			MerchantApp.getInstance().restart();
		}
	}

	private void setListener() {
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 忘记密码前提是存储了手势密码
				if (GuestureController.getInstance().getLockPatternUtils()
						.savedPatternExists()) {
					// 弹出对话框
					DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 忘记手势密码的情况下需要清空手势密码以及密码
							GuestureController.getInstance()
									.getLockPatternUtils().clearLock();
							// Besides clearing the pattern, the gesture lock is switched off and
							// the stored PASSWORD is emptied before reLogin. This activity
							// finishes last.
							GuestureController.getInstance().turnOnOffGesturePwd(
									false);
							PrefUtils.putString(mContext, "PASSWORD", "");
							MerchantApp.getInstance().reLogin();
							UnlockGesturePasswordActivity.this.finish();
						}
					};
					DialogInterface.OnClickListener onNegativeClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};
					showConfirmDialog("忘记密码",
							"点击确定将清空手势密码并重新登录！", "确定",
							onPositiveClickListener, "取消", onNegativeClickListener);
				}
			}
		});

		useOtherAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the forgot-password path, this clears the stored ACCOUNT and PASSWORD but
				// keeps the gesture pattern, and it does not finish this activity.
				PrefUtils.putString(mContext, "ACCOUNT", "");
				PrefUtils.putString(mContext, "PASSWORD", "");
				MerchantApp.getInstance().reLogin(); // 退出到登录界面
			}
		});

	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed()");
		if (logoutThen) {
			MerchantApp.getInstance().quit();
		} else {
			T.showShort(this, "再按一次，退出程序");
			logoutThen = true;
			// After 1000 ms, mClearLogoutRunnable resets the flag, so a later press asks again.
			mHandler.postDelayed(mClearLogoutRunnable, 1000);
		}
	};

	/**
	 * Runs 2 seconds after the fifth failure. The pattern view stays disabled until the countdown
	 * finishes.
	 */
	Runnable attemptLockout = new Runnable() {

		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(
					30001L, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}

				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					// Resetting the count gives the user five fresh attempts.
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a lockout still in its 2-second delay and stops a running countdown, so neither
		// one touches the views after destroy.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}
}
