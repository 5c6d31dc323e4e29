/*
 * Lets the user pick a blue or red skin, shows a check mark on the chosen one, and sends a
 * broadcast for each pick. onCreate binds the header and the two option rows, wires the click
 * listeners, then reads the saved choice for the current user id from CacheUtil. mIsBlue holds the
 * current choice. Each click updates it, refreshes the marks and sends the "mine.change_skin"
 * broadcast at once. The choice is saved only in onStop, under the same user id.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * 换肤界面
 */
public class SkinActivity extends BaseActivity {

    private RelativeLayout mHeaderRoot; //顶部标题栏
    private TextView mBackTv;
    private TextView mTitleTv;
    private LinearLayout mBlueLayout;
    private ImageView mBlueIv;
    private LinearLayout mRedLayout;
    private ImageView mRedIv;
	/**
	 * True while blue is selected. It is seeded from the cache in initData, changed by the two row
	 * listeners and written back in onStop.
	 */
	private boolean mIsBlue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin);
        // initView must run first, because initListeners and initData use the views it finds.
        initView();
        initListeners();
        initData();
	}

	private void initData() {
		// The choice is stored per user: the current user id is the read key here and the write
		// key in onStop.
		mIsBlue = CacheUtil.getInstance().getSkinColor(CacheUtil.getInstance().getUserId());
		changeLayoutVisible(mIsBlue);
	}

	private void initListeners() {
		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
		    public void onClick(View view) {
				finish();
			}
		});
		mBlueLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsBlue = true;
				changeLayoutVisible(mIsBlue);
				// The broadcast goes out on every click, even when the selected color is tapped
				// again, so receivers may get the same value twice.
				sendChangeSkinBroadCast(mIsBlue);
			}
		});
		mRedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsBlue = false;
				changeLayoutVisible(mIsBlue);
				sendChangeSkinBroadCast(mIsBlue);
			}
		});
	}

	/**
	 * 发送换肤广播，isBlue-true:蓝色；false:红色
	 * @param isBlue
	 */
	private void sendChangeSkinBroadCast(boolean isBlue) {
		Intent intent = new Intent();
		intent.putExtra("mine_is_blue", isBlue);
		// Receivers match the action "mine.change_skin" and read the boolean extra "mine_is_blue".
		// The intent names no target component.
		intent.setAction("mine.change_skin");
		sendBroadcast(intent);
	}

	private void changeLayoutVisible(boolean isBlue) {
		// Exactly one mark is visible. For isBlue true, blue is VISIBLE and red is INVISIBLE.
		// INVISIBLE keeps the image's space, so the rows keep their layout.
		int blue = isBlue ? View.VISIBLE : View.INVISIBLE;
		int red = !isBlue ? View.VISIBLE : View.INVISIBLE;
		mBlueIv.setVisibility(blue);
		mRedIv.setVisibility(red);
	}

	private void initView() {
        mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText("换肤");
        
        mBlueLayout = (LinearLayout) findViewById(R.id.skin_blue);
        mBlueIv = (ImageView) findViewById(R.id.skin_blue_check);
        mRedLayout = (LinearLayout) findViewById(R.id.skin_red);
        mRedIv = (ImageView) findViewById(R.id.skin_red_check);
	}

	@Override
	protected void onStop() {
		// This is the only place the choice is saved, so a pick reaches the cache when the screen
		// stops, for example on back or when the app goes to the background.
		CacheUtil.getInstance().saveSkinColor(mIsBlue, CacheUtil.getInstance().getUserId());
		super.onStop();
	}
}
