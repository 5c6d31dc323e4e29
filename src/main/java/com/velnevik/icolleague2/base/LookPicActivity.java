/*
 * Shows a list of photos passed in the Intent as swipeable full-screen pages, with a page counter
 * and, when allowed, a delete button. The photo list, start index and flags come from Intent
 * extras in onCreate. Deleting removes the current photo, shifts idBase so the pager treats every
 * remaining page as new, and rebuilds the adapter. finish returns the edited list and a refresh
 * flag when deletion was enabled.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mine.fragment.LookPicFragment;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.velnevik.icolleague2.cmp.mine.bean.PhotoBean;

import java.util.ArrayList;

public class LookPicActivity extends FragmentActivity implements
		View.OnClickListener {
	private CustomViewPager pager;
	private MyPagerAdapter adapter;
	private int currentPosition;
	private ArrayList<PhotoBean> mDataList;
	private TextView mNum;
	private ImageButton mRightBtn;
	private boolean hideTitle;
	private TextView mBackTv;
	private TextView mTitleTv;
	private boolean canDelete;
	private boolean refresh;
	/**
	 * Offset added to page positions so that, after each delete, pages get keys that differ from
	 * all earlier ones.
	 */
	private int idBase;
	public static final String HIDE_TITLE_KEY = "hide_title_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_look_pic);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
		mRightBtn.setBackgroundResource(R.drawable.base_delete_selector);

		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh = true;
				// idBase grows by the size before removal, so the new keys start past every key
				// used so far, for example 4 photos with idBase 0 move keys from 0–3 to 4–6.
				idBase += mDataList.size();
				mDataList.remove(currentPosition);
				// Stepping back only when possible shows the previous photo, while deleting the
				// first photo shows the one that slid into index 0.
				if (currentPosition>0) {
                    currentPosition--;
                }
				// Removing the last photo closes the screen, and finish still reports the now
				// empty list.
				if (mDataList.size() == 0) {
					finish();
				} else {
					mTitleTv.setText(currentPosition+1+"/"+mDataList.size());
					adapter = new MyPagerAdapter(getSupportFragmentManager());
					pager.setAdapter(adapter);
					pager.setCurrentItem(currentPosition);
				}
			}
		});
		canDelete = getIntent().getBooleanExtra("canDelete", false);
		if (canDelete) {
			mRightBtn.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.GONE);
		}

		hideTitle = getIntent().getBooleanExtra(HIDE_TITLE_KEY, false);
		if (hideTitle) {
			findViewById(R.id.topLayout).setVisibility(View.GONE);
		}
		currentPosition = getIntent().getIntExtra("index", 0);
		mDataList = (ArrayList<PhotoBean>) getIntent().getSerializableExtra(
				"images");
		mNum = (TextView) findViewById(R.id.page_num);
		mNum.setText(currentPosition + 1 + "/" + mDataList.size());
		mTitleTv.setText(currentPosition + 1 + "/" + mDataList.size());
		pager = (CustomViewPager) findViewById(R.id.viewpager);

		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPosition);
		// Keeps up to three pages loaded on each side of the current one.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int pos) {
				currentPosition = pos;
				mTitleTv.setText(currentPosition + 1 + "/" + mDataList.size());
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		pager.setScanScroll(true);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Each page's title is its photo's sourcePath.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return mDataList.get(position).sourcePath;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		/**
		 * Together with getItem this only shifts the key, and the photo shown for a position stays
		 * the same.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// This support library keys a page's fragment by the position it is given; after a
			// delete the pages get new keys, so no page of the longer list is shown again.
			return super.instantiateItem(container, idBase + position);
		}

		@Override
		public Fragment getItem(int position) {
			// The key passed in is idBase plus the position, so subtracting idBase recovers the
			// list index, for example key 5 with idBase 4 loads mDataList.get(1).
			return LookPicFragment.newInstance(mDataList.get(position - idBase));
		}
	}

	@Override
	public void finish() {
		// The result carrying the list and the refresh flag is set only when canDelete is true.
		if (canDelete) {
			Intent data = new Intent();
			data.putExtra("images", mDataList);
			data.putExtra("refresh", refresh);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	/**
	 * The switch has no cases, so clicks routed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}
}
