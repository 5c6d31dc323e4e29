/*
 * Lets the user pick files across tabbed pages and returns their paths to the caller. A radio
 * group switches between the recent range with four tabs and the local range with three by
 * swapping the adapter's titles and re-attaching it to the pager and tab strip. The adapter
 * offsets each page position by the range, so each range keeps its own fragments. Selection comes
 * in through addSelect, removeSelect and containItem, which work on a map keyed by file path; each
 * change updates the send button and the count text. Send returns the selected paths under
 * EXTRA_RESULT with RESULT_OK.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.fragment.FileManagerFragment;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.cmp.message.view.PagerSlidingTabStrip;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerActivity extends BaseActivity{
	/**
	 * Result key for the ArrayList of selected file paths.
	 */
	public static final String EXTRA_RESULT = "SELECT_FILE";
	
	/**
	 * Starts as RECENT in initViews, changes with the radio group, and is read by the adapter's
	 * instantiateItem and exposed through getFileRange.
	 */
	private FileRange fileRange;
	private TextView mHeaderLeftTv;
	private TextView mHeaderTitleTv;
	private ImageButton mHeaderMoreBtn;
	private int currentPosition;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mPager;
	private MyPagerAdapter mAdapter;
	private RadioGroup radioGroup;
	/**
	 * Title order fixes the tab positions, and each position becomes the index passed to
	 * FileManagerFragment.newInstance.
	 */
	public static String[] localTitle =new String[]{ "文档","影音","图片"};
	public static String[] recentTitle =new String[]{"全部","文档","影音","图片"};
	private Button sendButton;
	private TextView choseeFileTv;
	/**
	 * Keyed by file path, so selecting the same path twice keeps one entry, and the map's size is
	 * the count shown and the condition for sending.
	 */
	private HashMap<String,FileListItemUiVo> fileListItemUiVos;
	
	/**
	 * val is multiplied by 10 in instantiateItem, giving each range its own block of positions:
	 * LOCAL 0 to 9, RECENT 10 to 19, CLOUD 30 to 39.
	 */
	public static enum FileRange{LOCAL(0),RECENT(1),CLOUD(3);
		int val;
		private FileRange(int val){
			this.val = val;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_manager);
		initViews();
		initHeader();
		setView();
		fileListItemUiVos = new HashMap<String, FileListItemUiVo>();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void setView() {
		// Starts with the recent titles to match the initial RECENT range set in initViews.
		mAdapter = new MyPagerAdapter(getSupportFragmentManager(), FileManagerActivity.recentTitle);
		mPager.setAdapter(mAdapter);
		mTabs.setViewPager(mPager);
		// 设置tab的属性
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mTabs.setShouldExpand(true);
		mTabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are given in dp or sp and turned into pixels by the display metrics; at a density
		// of 2, the 3 dp indicator becomes 6 px.
		mTabs.setUnderlineHeight((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mTabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		mTabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, dm));
		mTabs.setIndicatorColor(getResources().getColor(
				R.color.indicatorFontColor));
		mTabs.setSelectedTextColor(getResources().getColor(
				R.color.indicatorColor));
		mTabs.setTabBackground(0);
		mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void initViews() {
		fileRange = FileRange.RECENT;
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mPager = (ViewPager) findViewById(R.id.pager);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		sendButton = (Button) findViewById(R.id.send_btn);
		choseeFileTv = (TextView) findViewById(R.id.chosee_file_tv);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == R.id.recent_rbtn) {
					fileRange = FileRange.RECENT;
					// The adapter is re-set on the pager so the range's own pages (keyed in
					// instantiateItem) are shown for the new title set. The cloud button changes nothing.
					mAdapter.setData(FileManagerActivity.recentTitle);
					mPager.setAdapter(mAdapter);
					mTabs.setViewPager(mPager);
					mTabs.notifyDataSetChanged();
				} else if (radioButtonId == R.id.local_rbtn) {
					fileRange = FileRange.LOCAL;
					mAdapter.setData(FileManagerActivity.localTitle);
					mPager.setAdapter(mAdapter);
					mTabs.setViewPager(mPager);
					mTabs.notifyDataSetChanged();
				} else if (radioButtonId == R.id.cloud_disk_rbtn) {
				}

			}
		});
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected the click does nothing and the screen stays open.
				if( fileListItemUiVos != null && fileListItemUiVos.size() > 0 ) {
					// The paths are the map's keys, so their order follows the HashMap rather than
					// the order of selection.
					ArrayList<String> paths = new ArrayList<String>( fileListItemUiVos.keySet() );
					Intent data = new Intent();
					data.putStringArrayListExtra(FileManagerActivity.EXTRA_RESULT, paths);
					setResult( RESULT_OK, data );
					finish();
				}
			}
		});
	}

	private void initHeader() {
	}
	
	public FileRange getFileRange(){
		return fileRange;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Holds the current range's titles; setData swaps them and notifies the pager of the change.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private String[] mTitles = null;

		public MyPagerAdapter(FragmentManager fm,String[] mTitles) {
			super(fm);
			this.mTitles = mTitles;
		}

		public void setData(String[] mTitles) {
			this.mTitles = mTitles;
			this.notifyDataSetChanged();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position must lie within the current titles array.
			return mTitles[position];
		}

		@Override
		public int getCount() {
			return mTitles == null ? 0 : mTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Receives the offset position from instantiateItem; % 10 recovers the tab index, e.g.
			// recent tab 2 arrives as 12 and gives 2. This holds while a range has fewer than 10
			// tabs.
			return FileManagerFragment.newInstance(position % 10);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// This support library keys a page's fragment by the position it is given, so the
			// range is added to it and each range gets its own pages.
			return super.instantiateItem(container, fileRange.val * 10 + position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * put replaces any entry with the same path, so re-adding a file does not raise the count.
	 */
	public void addSelect(FileListItemUiVo child) {
		fileListItemUiVos.put(child.getFilePath(), child);
		Log.i("filemanager", "addSelect "+child.getFilePath());
		onChildListChanage();
	}

	/**
	 * Removing a path that is not selected leaves the map unchanged, but the button and text are
	 * still refreshed.
	 */
	public void removeSelect(FileListItemUiVo child) {
		fileListItemUiVos.remove( child.getFilePath() );
		Log.i("filemanager", "removeSelect "+child.getFilePath());
		onChildListChanage();
	}

	public boolean containItem(FileListItemUiVo child) {
		Log.i("filemanager", "containItem "+child.getFilePath());
		return fileListItemUiVos.containsKey( child.getFilePath() )  ;
	}
	
	/**
	 * The send button is enabled only while at least one file is selected; with 2 files the text
	 * reads "已选择：2 文件".
	 */
	private void onChildListChanage(){
		if( fileListItemUiVos.size() > 0 ) {
			this.sendButton.setEnabled(true);
		}else{
			this.sendButton.setEnabled(false);
		}
		this.choseeFileTv.setText("已选择：" + fileListItemUiVos.size() + " 文件");
	}
}
