/*
 * Shows the photos passed in as "images" in a swipeable pager starting at "index", with a header
 * counter such as 2/3 and a delete button. Deleting edits the list, raises idBase and rebuilds the
 * pager adapter. finish returns the current list and a refresh flag with RESULT_OK, which
 * FeedbackActivity uses to rebuild its grid.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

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

import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.bean.PhotoBean;
import com.velnevik.icolleague2.cmp.mine.fragment.LookPicFragment;

import java.util.ArrayList;

public class LookPicActivity extends FragmentActivity implements View.OnClickListener {
	private TextView mBackTv;
	private ImageButton mRightBtn;
	private TextView mTitleTv;

	private int currentPosition = 0;
	private TextView mNum;
	private ArrayList<PhotoBean> mDataList;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	/**
	 * Set once any photo is deleted; tells the caller to rebuild its grid from the returned list.
	 */
	private boolean refresh;
	/**
	 * Offset added to every page position so fragments created before a delete are not reused;
	 * grows by the list size at each delete.
	 */
	private int idBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.look_pic);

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
		mRightBtn.setBackgroundResource(R.drawable.sh_delete_selector);
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh = true;
				// Raised by the size before removal, so new keys start past all old ones; for
				// example three photos with idBase 0 become two pages keyed 3 and 4.
				idBase += mDataList.size();
				mDataList.remove(currentPosition);

				// Stepping back one keeps the index in range when the last page was deleted; for
				// example deleting page 3 of 3 shows 2/2.
				if (currentPosition > 0) {
					currentPosition--;

				}
				if(mDataList.size()==0){
					// Deleting the only remaining photo closes the viewer, returning an empty list
					// with refresh set.
					finish();
				}else {
					mTitleTv.setText((currentPosition+1) + "/" + mDataList.size());

					// A fresh adapter makes the pager build its pages again under the new keys.
					adapter = new MyPagerAdapter(getSupportFragmentManager());
					pager.setAdapter(adapter);
					pager.setCurrentItem(currentPosition);
				}
			}
		});

		currentPosition = getIntent().getIntExtra("index", 0);
		mDataList = (ArrayList<PhotoBean>) getIntent().getSerializableExtra(
				"images");
		mNum = (TextView) findViewById(R.id.page_num);
		mNum.setText((currentPosition+1) + "/" + mDataList.size());
		mTitleTv.setText((currentPosition+1) + "/" + mDataList.size());

		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPosition);
		// Keeps up to three pages on each side of the current one alive.
		pager.setOffscreenPageLimit(3);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPosition = arg0;
				mTitleTv.setText((currentPosition+1) + "/" + mDataList.size());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mDataList.get(position).sourcePath;
		}

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The position arrives already offset by idBase from instantiateItem, so subtracting
			// it gives the list index.
			return LookPicFragment.newInstance(mDataList.get(position - idBase));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// This support library keys a page's fragment by the position it is given; after a
			// delete the pages get new keys, so no page of the longer list is shown again.
			return super.instantiateItem(container, idBase + position);
		}

	}

	@Override
	public void finish() {
		// Runs for back, the header button and an emptied list alike, always with RESULT_OK.
		Intent intent = new Intent();
		intent.putExtra("images", mDataList);
		intent.putExtra("refresh", refresh);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
