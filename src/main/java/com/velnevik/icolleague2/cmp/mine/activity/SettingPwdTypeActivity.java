/*
 * Screen for choosing the fast-password type (PIN, gesture or none), changing the password and
 * picking the lock delay. refreshData reads LockCache in onCreate, onResume and after each delay
 * choice. It shows a check mark on the current type, and each type row ignores clicks while its
 * own mark is visible. Switching type goes to LockVerifyActivity when a lock is on and a password
 * is stored, otherwise straight to LockSetActivity; both are loaded by class name. The delay is
 * stored in milliseconds, with 1 meaning right away.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.ui.pattern.LockCache;

public class SettingPwdTypeActivity extends BaseActivity {

	private RelativeLayout mHeaderRoot;
	private TextView mTitleTv;
	private TextView mBackTv;
	private TextView mLockTimeTv;
	private TextView mCloseGesturesTv;
	private ImageButton mRightBtn;
	
	private ImageView mPinPwdIv;
	private ImageView mGesturesPwdIv;
	private ImageView mCancelPwdIv;
	
	/**
	 * The type read by the last refreshData: "1" for PIN, "0" for gesture.
	 */
	private String pwdType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_activity_setting_pwd_type);
		initView();
		initListeners();
		refreshData();
	}

	private void initView() {
		mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mLockTimeTv = (TextView) findViewById(R.id.set_lock_time_tv);
		mCloseGesturesTv = (TextView) findViewById(R.id.set_pwd_tv);
		mTitleTv.setText("密码类型");
		
		// The home button is looked up under the header root. It opens the home intent and
		// finishes this screen.
		mRightBtn = (ImageButton) mHeaderRoot.findViewById(R.id.header_bar_btn_more);
		mRightBtn.setBackgroundResource(R.drawable.sh_home_selector);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent showLauncher = getHomeActivityIntent();
				startActivity(showLauncher);
				finish();
			}
		});
		
		mPinPwdIv = (ImageView) findViewById(R.id.pin_pwd_iv);
		mGesturesPwdIv = (ImageView) findViewById(R.id.gestures_pwd_iv);
		mCancelPwdIv = (ImageView) findViewById(R.id.cancel_pwd_iv);
		
		findViewById(R.id.set_pin_pwd_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Acts only when PIN is not the current type, so tapping the checked row does
				// nothing.
				if (mPinPwdIv.getVisibility() != View.VISIBLE) {
					
					try {
						Intent mTentActivity = null;
						// 已设置快捷密码时先验证，否则直接设置
						if (!(LockCache.getIsClosePin(SettingPwdTypeActivity.this, LockCache
								.getLockUserId(SettingPwdTypeActivity.this)))
								&& !TextUtils.isEmpty(LockCache.getPassword(SettingPwdTypeActivity.this, LockCache
										.getLockUserId(SettingPwdTypeActivity.this)))) {
							// The verify screen gets changePwdType. The set screen gets changeType
							// "1", the same value refreshData treats as PIN.
							Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockVerifyActivity");
							mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
							mTentActivity.putExtra("changePwdType", true);
						} else {
							Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockSetActivity");
							mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
							mTentActivity.putExtra("changeType", "1");
							mTentActivity.putExtra("BUNDLE_IS_RESET_LOCK", true);
						}
						SettingPwdTypeActivity.this.startActivity(mTentActivity);				
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		findViewById(R.id.gestures_pwd_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Same flow as the PIN row, with changeType "0", the value refreshData treats as
				// gesture.
				if (mGesturesPwdIv.getVisibility() != View.VISIBLE) {
					try {
						Intent mTentActivity = null;
						// 已设置快捷密码时先验证，否则直接设置
						if (!(LockCache.getIsClosePin(SettingPwdTypeActivity.this, LockCache
								.getLockUserId(SettingPwdTypeActivity.this)))
								&& !TextUtils.isEmpty(LockCache.getPassword(SettingPwdTypeActivity.this, LockCache
										.getLockUserId(SettingPwdTypeActivity.this)))) {
							Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockVerifyActivity");
							mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
							mTentActivity.putExtra("changePwdType", true);
						} else {
							Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockSetActivity");
							mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
							mTentActivity.putExtra("changeType", "0");
							mTentActivity.putExtra("BUNDLE_IS_RESET_LOCK", true);
						}
						SettingPwdTypeActivity.this.startActivity(mTentActivity);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		findViewById(R.id.set_cancel_pwd_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Ignored when the lock is already closed.
				if (mCancelPwdIv.getVisibility() != View.VISIBLE) {
					cancelFastPwd(); // 取消快捷密码
				}
			}
		});
		
		findViewById(R.id.set_change_pwd_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent mTentActivity = null;
				try {
					// Changing the password opens the set screen directly with isResetPassword,
					// with no verify step here. The row is hidden while the lock is closed.
					Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockSetActivity");
					mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
					mTentActivity.putExtra("isResetPassword", true);
					startActivity(mTentActivity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		findViewById(R.id.set_lock_time_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showChoiceTime();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}
	
	private void refreshData() {
		
		// All marks are cleared first so a mark from an earlier call does not linger. If the lock
		// is on and pwdType is neither "1" nor "0", no mark is shown.
		mPinPwdIv.setVisibility(View.GONE);
		mGesturesPwdIv.setVisibility(View.GONE);
		mCancelPwdIv.setVisibility(View.GONE);
		
		pwdType = LockCache.getLockPwdType(SettingPwdTypeActivity.this);
		
		// The delay row is visible by default and hidden only in the closed branch below.
		findViewById(R.id.set_lock_time_layout).setVisibility(View.VISIBLE);
		
		if (LockCache.getIsClosePin(SettingPwdTypeActivity.this, CacheUtil.getInstance().getUserId())) {
			mCancelPwdIv.setVisibility(View.VISIBLE);
			findViewById(R.id.set_lock_time_layout).setVisibility(View.GONE);
			findViewById(R.id.set_change_pwd_layout).setVisibility(View.GONE);
			mCloseGesturesTv.setText("无快捷密码");
		} else {
			if (TextUtils.equals("1", pwdType)) {
				mPinPwdIv.setVisibility(View.VISIBLE);
				findViewById(R.id.set_change_pwd_layout).setVisibility(View.VISIBLE);
				mCloseGesturesTv.setText("取消快捷密码");
			} else if (TextUtils.equals("0", pwdType)) {
				mGesturesPwdIv.setVisibility(View.VISIBLE);
				findViewById(R.id.set_change_pwd_layout).setVisibility(View.VISIBLE);
				mCloseGesturesTv.setText("取消快捷密码");
			}
		}
		
		long openTime = LockCache.getOpenPatternTime(this);
		// The cases match what showChoiceTime saves: 1, 120000, 300000 and 600000 ms, for example
		// 5 * 60 * 1000 = 300000. Any other stored value leaves the label as it was.
		switch ((int) openTime) {
		case 1:
			mLockTimeTv.setText("立刻");
			break;
		case 2 * 60 * 1000:
			mLockTimeTv.setText("2分钟");
			break;
		case 5 * 60 * 1000:
			mLockTimeTv.setText("5分钟");
			break;
		case 10 * 60 * 1000:
			mLockTimeTv.setText("10分钟");
			break;
		default:
			break;
		}
	}
	
	private void showChoiceTime() {
		// Each item saves its delay and calls refreshData so the label updates at once.
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem("立刻", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 1 rather than 0 is the stored value that refreshData shows as "立刻".
				LockCache.saveOpenPatternTime(SettingPwdTypeActivity.this, 1L);
				refreshData();
			}
		});
		
		actionSheet.addMenuItem("2分钟", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LockCache.saveOpenPatternTime(SettingPwdTypeActivity.this, 2 * 60 * 1000L);
				refreshData();
			}
		});
		
		actionSheet.addMenuItem("5分钟", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LockCache.saveOpenPatternTime(SettingPwdTypeActivity.this, 5 * 60 * 1000L);
				refreshData();
			}
		});
		
		actionSheet.addMenuItem("10分钟", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LockCache.saveOpenPatternTime(SettingPwdTypeActivity.this, 10 * 60 * 1000L);
				refreshData();
			}
		});
		
		actionSheet.show();
	}

	private void initListeners() {
		mBackTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 取消下快捷密码
	 */
	private void cancelFastPwd() {
		Intent mTentActivity = null;
		try {
			// Closing goes through the verify screen with isClosePassword, the same extra
			// PinManaActivity sends. refreshData runs again in onResume when the user returns.
			Class<?> clazz = Class.forName("com.velnevik.icolleague2.icinit.activity.LockVerifyActivity");
			mTentActivity = new Intent(SettingPwdTypeActivity.this, clazz);
			mTentActivity.putExtra("isClosePassword", true);
			startActivity(mTentActivity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
}
