/*
 * Runs the screen where the user sets a new pattern lock, first checking the old pattern when one
 * is already saved. onCreate wires the pattern view, a grid preview and a prompt text, and decides
 * the starting step from whether a password is stored for the user id in LockCache. All later flow
 * happens inside the pattern view's onComplete callback. mNeedVerifyPreviousPassword and
 * mCurrentPwd together choose among three paths: verify the old pattern, record the first drawing,
 * or confirm the second drawing. A match saves through LockCache and calls goHome, while three
 * wrong old patterns reset the password and call goLogin.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.ui.pattern.LockAbstractActivityHelper;
import com.velnevik.ui.pattern.LockAdapter;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.LockGridview;
import com.velnevik.ui.pattern.PatternLockView;

public abstract class LockBaseSetActivity extends Activity {
	/**
	 * Steps run -1 (only when a pattern exists), then 1, 2 and 3, but mCurrentStepIndex is read
	 * only by the final save check in onComplete.
	 */
	private static final int STEP_VERFIY_OLD = -1; // Verify old PIN
	private static final int STEP_DRAW_NEW_1ST = 1; // Draw new pattern
	private static final int STEP_DRAW_NEW_2ND = 2; // Draw again for
													// confirmation

	private static final int STEP_SAVE_FINAL = 3; // Save the final PIN
	/**
	 * getSetLockAction appends this to the package name, so package "com.example" yields
	 * "com.example.SET_LOCK_ACTION".
	 */
	public final static String SET_LOCK_ACTION = ".SET_LOCK_ACTION";
	private PatternLockView mPatternLockView;// 设置解锁的View
	private TextView mPromptView;// 提示信息View
	/**
	 * Empty means no first drawing is held yet, and onComplete uses that to tell a first drawing
	 * from a confirmation.
	 */
	private String mCurrentPwd = "";// 第一次设置的图案
	private int mCurrentStepIndex = STEP_DRAW_NEW_1ST;// 用于标识是第几次设置手势
	private boolean mNeedVerifyPreviousPassword = false;
	private String mUserId;
	private Button mNextButton;
	private LockGridview mPatternLockGv;
	private LockAdapter mUnLockAdapter;
	/**
	 * Counts wrong old patterns during verification and starts at 0.
	 */
	private int mUnlockCount;

	public static String getSetLockAction(Context context) {
		return context.getPackageName() + SET_LOCK_ACTION;
	}

	public boolean ismNeedVerifyPreviousPassword() {
		return mNeedVerifyPreviousPassword;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_base_set);

		// 获取提示TestView
		mPromptView = ((TextView) findViewById(R.id.please_draw_lock));
		// 获取下一步btn
		mNextButton = ((Button) findViewById(R.id.setting_set_pin_btn_next_step));
		// 设置pattern锁
		mPatternLockView = ((PatternLockView) findViewById(R.id.setting_set_pin_plv_pattern_lock));
		// 获取9个点的显示gridView
		mPatternLockGv = ((LockGridview) findViewById(R.id.setting_gv_lock));
		// 模拟解锁界面
		mUnLockAdapter = new LockAdapter(this);
		mPatternLockGv.setAdapter(mUnLockAdapter);

		// 获取记录解锁手势的userId
		mUserId = LockCache.getLockUserId(this);
		// 如果密码为空
		if (mPatternLockView.isPasswordEmpty(mUserId)) {
			mNeedVerifyPreviousPassword = false;
			// 显示提示请设置手势图案
			showPrompt(R.string.please_draw_lock, false);
		} else {
			// 显示输入旧图案
			mNeedVerifyPreviousPassword = true;
			mCurrentStepIndex = STEP_VERFIY_OLD;
			// 提示输入旧密码
			showPrompt(R.string.type_in_old_pin, false);
			// 禁用确定按钮 即为下一步的确认按钮
			mNextButton.setClickable(false);
		}

		// The view is put in set mode only when no old pattern must be checked, and is switched to
		// set mode once the old pattern passes.
		mPatternLockView.setIsSet(!mNeedVerifyPreviousPassword);
		mPatternLockView
				.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(String pwd) {
						// An empty drawing only shows a prompt and changes no state, so the user
						// simply draws again.
						if (TextUtils.isEmpty(pwd)) { // 密码太短
							showPrompt(R.string.password_too_short, false);
						} else {
							// Clearing the view before branching leaves it empty for the next
							// drawing on every path.
							mPatternLockView.clearPassword();
							if (TextUtils.isEmpty(mCurrentPwd)) { // 第一次设置手势图案
								if (mNeedVerifyPreviousPassword) {// 如果需要验证老图案
									// 验证老图案
									if (mPatternLockView.verifyPassword(
											mUserId, pwd)) {
										// 老图案正确 进入第二步 设置新图案

										mCurrentStepIndex = STEP_DRAW_NEW_1ST;
										mNeedVerifyPreviousPassword = false;
										mPatternLockView.setIsSet(true);
										// 显示已报证之前的密码 请输入新的密码
										showPrompt(R.string.verified_type_in_new,
												false);
									} else {
										mPatternLockView.markError(1000);
										// The count goes 0→1 (2 chances left), then 1→2 (1 left),
										// and a third wrong pattern reaches the else branch, which
										// clears the saved password before leaving for login.
										if (mUnlockCount < 2) {
											mUnlockCount++;
											showPrompt(
													"还有" + (3 - mUnlockCount)
															+ "次输入机会", false);
										} else {
											// 获取记录解锁手势的userId
											String userId = LockCache
													.getLockUserId(LockBaseSetActivity.this);
											if (!TextUtils.isEmpty(userId)) {
												LockCache.resetPassWord(
														LockBaseSetActivity.this,
														userId);
											}
											goLogin();
										}

									}
								} else {
									// 如果没有密码 第一次输入图案后进入下一步 ，设置第二次
									mPatternLockView.setIsSet(true);
									// 记录所设置的图案，
									mCurrentPwd = pwd;
									// 进入第二步，
									mCurrentStepIndex = STEP_DRAW_NEW_2ND;
									// 启用确认按钮
									enableNextButton();
									// 显示请再次输入密码
									showPrompt(R.string.input_pattemlock_again,
											false);
									// 设置模拟解锁图案
									mUnLockAdapter.setmPwd(mCurrentPwd);
								}
							} else {
								// On a mismatch, disableNextButton empties mCurrentPwd, so the
								// next drawing is treated as a new first drawing; verification is
								// not asked again because that flag is already false.
								if (mCurrentPwd.equals(pwd)) {// 第二次输入的手势与第一次输入的一致
									mCurrentStepIndex = STEP_SAVE_FINAL;
									mNextButton.setClickable(true);
									showPrompt(R.string.input_pattemlock_again,
											false);
									mUnLockAdapter.setmPwd(mCurrentPwd);
								} else {
									// 如果设置的手势与对比手势不一致，提示
									// 返回重新设置第一次手势
									showPrompt(R.string.set_pin_mismatch, false);
									mUnLockAdapter.setmPwd("");
									// 禁用确定按钮
									disableNextButton();
								}

								// Saving happens inside this callback as soon as the two drawings
								// match, and the lock is marked as not closed for this user.
								if (mCurrentStepIndex == STEP_SAVE_FINAL) { // 第三步 完成
									// 保存手势密码
									LockCache.savePassword(
											LockBaseSetActivity.this, mUserId,
											mCurrentPwd);
									// 将锁屏设置成开启
									LockCache.setIsClosePin(
											LockBaseSetActivity.this, mUserId,
											false);
									showPrompt(R.string.set_pin_succeed, false);
									// 设置锁屏界面是否可以出现显示
									LockAbstractActivityHelper.isForeground = true;
									goHome();
								}
							}
						}
					}
				});
	}

	/**
	 * 重新设置手势
	 * 
	 * @param view
	 */
	public void reset(View view) {
		// The fixed prompt tells the user the pattern was cleared; disableNextButton discards the
		// first drawing, and the preview grid is emptied.
		showPrompt("密码已清空，请重新设置", false);
		disableNextButton();
		mUnLockAdapter.setmPwd("");
	}

	/**
	 * 取消按钮的点击回调
	 * 
	 * @param view
	 */
	public void onCancelClick(View view) {
	}

	/**
	 * 启用下一步按钮
	 */
	protected void enableNextButton() {
		mNextButton.setClickable(true);
	}

	/**
	 * Besides disabling the button, this clears the view and the stored first drawing, which
	 * returns the flow to the first-drawing step.
	 */
	protected void disableNextButton() {
		mPatternLockView.clearPassword();
		mCurrentPwd = "";
		mNextButton.setClickable(false);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param text
	 *            提示内容
	 * @param isWarning
	 *            是否为危险提示
	 */
	private void showPrompt(String text, boolean isWarning) {
		// Every call in this class passes false for isWarning, so prompts appear in opaque black,
		// not red.
		mPromptView.setVisibility(TextView.VISIBLE);
		mPromptView.setText(text);
		if (isWarning) {
			mPromptView.setTextColor(0xFFFF0000);
		} else {
			mPromptView.setTextColor(0xFF000000);
		}
	}

	private void showPrompt(int strResId, boolean isWarning) {
		mPromptView.setVisibility(TextView.VISIBLE);
		mPromptView.setText(strResId);
		if (isWarning) {
			mPromptView.setTextColor(0xFFFF0000);
		} else {
			mPromptView.setTextColor(0xFF000000);
		}
	}

	/**
	 * Called after a new pattern is saved.
	 */
	public abstract void goHome();

	/**
	 * Called after the third wrong old pattern, once the stored password has been reset.
	 */
	public abstract void goLogin();

	public abstract void cancelSetPattern();
}
