/*
 * Shows two toggles for new-message sound and vibration alerts, backed by CacheUtil string flags
 * where "1" means on and "0" means off. onCreate binds the header and toggles, wires the
 * listeners, then sets each toggle from its cached flag. Each click writes its flag to the cache
 * at once, so nothing needs saving when the screen stops.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * 声音设置界面
 */
public class SoundSetingActivity extends BaseActivity {

	private RelativeLayout mHeaderRoot; // 顶部标题栏
	private TextView mBackTv;
	private TextView mTitleTv;
	private ToggleButton soundToggleBtn;
	private ToggleButton vibrationToggleBtn;
	/**
	 * Cached flags as read once in initData, used only to set the toggles. Clicks do not update
	 * them.
	 */
	private String mIsOpenSound;
	private String mIsOpenvibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_sound);
		initView();
		initListeners();
		// initData runs after the listeners are set, but setChecked does not fire an
		// OnClickListener, so loading the initial state writes nothing back.
		initData();
	}

	private void initListeners() {
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		soundToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// isChecked already holds the new state here, because a ToggleButton toggles
				// itself before it calls its click listener.
				if (soundToggleBtn.isChecked()) {
					CacheUtil.getInstance().setSound("1");
				} else {
					CacheUtil.getInstance().setSound("0");
				}
			}
		});

		vibrationToggleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (vibrationToggleBtn.isChecked()) {
					CacheUtil.getInstance().setVibration("1");
				} else {
					CacheUtil.getInstance().setVibration("0");
				}
			}
		});
	}

	private void initView() {
		mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText("新消息提醒");
		soundToggleBtn = (ToggleButton) findViewById(R.id.sound_toggle);
		vibrationToggleBtn = (ToggleButton) findViewById(R.id.vibration_toggle);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initData() {
		mIsOpenSound = CacheUtil.getInstance().getSound();
		// Any stored value other than "1" leaves the toggle off.
		soundToggleBtn.setChecked(mIsOpenSound.equals("1"));

		mIsOpenvibration = CacheUtil.getInstance().getVibration();
		vibrationToggleBtn.setChecked(mIsOpenvibration.equals("1"));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
