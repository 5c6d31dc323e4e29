/*
 * Screen that turns the lock on or off and lets the user set it again. onCreate shows the toggle
 * and the re-set row from LockCache's closed-pin flag for the lock user. A toggle click starts
 * either the set-lock screen or the unlock-verify screen through an implicit action. onResume then
 * checks the stored password against mIsPinOn, and onStop writes mIsPinOn to both LockCache and
 * CacheUtil.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.ui.pattern.LockCache;

public class PinManaActivity extends BaseActivity {

	private RelativeLayout mHeaderRoot;
	private TextView mBackTv;
	private TextView mTitleTv;
	private ToggleButton mToggleBtn;
	/**
	 * Whether this screen counts the lock as on. It drives the toggle and the re-set row, and it
	 * is the value onStop persists.
	 */
	private boolean mIsPinOn;
	private LinearLayout mReSetLockLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_mana);
		initView();
		initListeners();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored password means no lock exists for the lock user. For example, the user
		// backed out of the set screen after turning the toggle on, so everything is forced off.
		String pwd_ = LockCache.getPassword(this, LockCache.getLockUserId(this));
		if(TextUtils.isEmpty(pwd_)){
			mIsPinOn = false;
			mToggleBtn.setChecked(false);
			mReSetLockLayout.setVisibility(View.GONE);
		}else if(mIsPinOn){
			// The verify screen was left without the right pattern, so the lock stays on.
			mToggleBtn.setChecked(true);
			mReSetLockLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// The lock counts as on unless the closed-pin flag is set for the lock user.
		mIsPinOn = !LockCache.getIsClosePin(this, LockCache.getLockUserId(this));
		mToggleBtn.setChecked(mIsPinOn);
		int visiable = mIsPinOn ? View.VISIBLE : View.GONE;
		mReSetLockLayout.setVisibility(visiable);
	}

	private void initListeners() {
		mBackTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mToggleBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning on flips the state at once, and onResume turns it back off if no
				// password was set. Turning off is left to the verify screen.
				mIsPinOn = !mIsPinOn;
				Intent intent = new Intent();
				if(mIsPinOn){
					mReSetLockLayout.setVisibility(View.VISIBLE);
					
					// The flag extra goes with the on path only; the re-set row below starts the
					// same action without it.
					intent.putExtra("BUNDLE_IS_RESET_LOCK", true);
					intent.setAction("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION");
				}else{
					mReSetLockLayout.setVisibility(View.GONE);
					// The verify screen closes the lock only after the right pattern.
					mIsPinOn = true;
					// The launcher flag is cleared in LockCache before the verify screen opens.
					LockCache.saveLockLauncher(PinManaActivity.this, false);
					intent.putExtra("isClosePassword", true);
					intent.setAction("com.velnevik.icolleague2.pattern.UNLOCK_VERIFY_ACTION");
				}
				startActivity(intent);
			}
		});
		
		// Shown only while the lock is on. It opens the set-lock action with no extras.
		mReSetLockLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("com.velnevik.icolleague2.pattern.SET_LOCK_ACTION");
				startActivity(intent);
			}
		});
	}

	private void initView() {
		mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText("手势密码管理");
		mToggleBtn = (ToggleButton) findViewById(R.id.pin_mana_toggle);
		mReSetLockLayout = (LinearLayout) findViewById(R.id.mine_pin_mana_layout);
	}
	
	@Override
	protected void onStop() {
		// The key is CacheUtil's user id, while the reads above use LockCache.getLockUserId.
		// Whatever mIsPinOn holds when the screen stops is what gets stored.
		String userId = CacheUtil.getInstance().getUserId();
		LockCache.saveOpenPattern(this, userId, mIsPinOn);
		CacheUtil.getInstance().savePinState(mIsPinOn, userId);
		super.onStop();
	}
}
