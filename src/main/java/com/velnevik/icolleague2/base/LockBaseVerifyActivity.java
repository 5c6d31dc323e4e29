/*
 * Checks the user's pattern lock before letting them continue, keeping a count of remaining tries
 * in LockCache so it survives the screen being recreated. onCreate loads the user id and the saved
 * count, and the pattern view's onComplete callback does the rest. A correct pattern restores the
 * count to 3, clears the launcher flag, and either calls goHome or just finishes, depending on
 * whether the activity list is empty. Wrong patterns lower the count, and when the last try fails
 * the stored password is reset and goLogin is called.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.ui.pattern.LockAdapter;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.LockGridview;
import com.velnevik.ui.pattern.PatternLockView;

/**
 * 手机锁屏
 */
public abstract class LockBaseVerifyActivity extends BaseActivity {
	private PatternLockView mPatternLockView;
	/**
	 * Remaining tries, read from and written back to LockCache for this user.
	 */
	private int mUnlockCount;
	private TextView mPromptView;// 提示信息View
	private String mUserId;
	/**
	 * Starts true and is replaced by LockCache.getLockLauncher only after a correct pattern.
	 */
	private boolean isLauncher = true;
	private LockGridview mPatternLockGv;
	private LockAdapter mUnLockAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSwipeBackEnable(false);
		setContentView(R.layout.activity_lock_base_verify);
		// 获取提示text
		mPromptView = ((TextView) findViewById(R.id.setting_check_pin_tv_prompt));
		// 设置手势密码输入的patternLockView
		mPatternLockView = ((PatternLockView) findViewById(R.id.setting_check_pin_plv_pattern_lock));
		// 获取记录的userId
		mUserId = LockCache.getLockUserId(this);
		// 获取9个点的显示gridView
		mPatternLockGv = ((LockGridview) findViewById(R.id.setting_gv_lock));

		// 模拟解锁界面
		mUnLockAdapter = new LockAdapter(this);
		mPatternLockGv.setAdapter(mUnLockAdapter);

		// A count of 3 means no try has been used, so the remaining-tries prompt appears only
		// after earlier failures.
		mUnlockCount = LockCache.getLockCount(this, mUserId);

		if (mUnlockCount != 3) {
			showPrompt("还有" + mUnlockCount + "次输入机会");
		}
		// 设置为非设置状态
		mPatternLockView.setIsSet(false);
		mPatternLockView
				.setOnCompleteListener(new PatternLockView.OnDrawActionListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(String mPassword) {
						if (mPatternLockView
								.verifyPassword(mUserId, mPassword)) {// 密码验证正确
							// Subclasses can read this to learn that the pattern was accepted.
							hasVerify = true;
							showPrompt(R.string.pattern_login_success);
							System.out
									.println("*********************************\nisLauncher:"
											+ isLauncher
											+ "\n*********************************");
							boolean isActivityEmppty = ICContext.getInstance()
									.isActivityEmpty();
							isLauncher = LockCache
									.getLockLauncher(LockBaseVerifyActivity.this);
							if (!isLauncher) {
								// When the user asked to turn the lock off, a correct pattern
								// clears that flag and resets the password, so the lock ends up
								// removed.
								if (LockCache.getIsClosePin(
										LockBaseVerifyActivity.this, mUserId)) {// 取消密码
									// 设置不关闭密码
									LockCache.setIsClosePin(
											LockBaseVerifyActivity.this,
											mUserId, false);
									// 清空密码
									LockCache.resetPassWord(
											LockBaseVerifyActivity.this, mUserId);
								}
								goHomeOrFinish(isActivityEmppty);
							} else {
								LogUtil.getInstance().info(LogLevel.DEBUG,
										"go home");
								goHomeOrFinish(isActivityEmppty);
							}
							// Runs after either branch, so every success restores three tries.
							LockCache.saveLockCount(
									LockBaseVerifyActivity.this, 3, mUserId);
							LockCache.clearLauncher(LockBaseVerifyActivity.this);
						} else {// 密码验证错误
							mPatternLockView.markError(1000);// 显示错误信息
							// Starting from 3, wrong patterns leave 2 and then 1, and a wrong
							// pattern with 1 left resets the password and goes to login.
							if (mUnlockCount > 1) {
								mUnlockCount--;
								// 重新记录开锁次数
								LockCache.saveLockCount(
										LockBaseVerifyActivity.this,
										mUnlockCount, mUserId);
								showPrompt("还有" + mUnlockCount + "次输入机会");
							} else {
								// 获取记录解锁手势的userId
								String userId = LockCache
										.getLockUserId(LockBaseVerifyActivity.this);
								if (!TextUtils.isEmpty(userId)) {
									LockCache.resetPassWord(
											LockBaseVerifyActivity.this, userId);
								}
								goLogin();
							}
						}
					}
				});
	}

	protected boolean hasVerify = false;

	/**
	 * goHome runs only when the caller saw an empty activity list, but the screen is finished in
	 * both cases.
	 */
	private void goHomeOrFinish(boolean isActivityEmppty) {
		if (isActivityEmppty) {
			goHome();
		}
		finish();
	}

	/**
	 * Leaving the body empty skips the default handling, so the back key does not close the lock
	 * screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * 显示提示信息
	 * 
	 * @param strResId
	 *            提示内容
	 * 
	 */
	private void showPrompt(int strResId) {
		mPromptView.setVisibility(TextView.VISIBLE);
		mPromptView.setText(strResId);
	}

	/**
	 * 显示提示信息
	 * 
	 * @param text
	 *            提示内容
	 * 
	 */
	private void showPrompt(String text) {
		mPromptView.setVisibility(TextView.VISIBLE);
		mPromptView.setText(text);
	}

	/**
	 * Delegates to the subclass's forgetPattern.
	 */
	public void onResetClick(View view) {
		forgetPattern();
	}

	public abstract void forgetPattern();

	public abstract void goHome();

	public abstract void goLogin();
}
