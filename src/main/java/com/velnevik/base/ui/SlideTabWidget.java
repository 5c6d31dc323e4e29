package com.velnevik.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.base.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * The tab bar of a SlideTab: one view per tab side by side, the selected one underlined, and the
 * ViewPager whose pages are the tabs' fragments (SlideTabListener.newFragment). Tapping a tab or
 * swiping the pager selects the tab. Tab texts take their style from the theme attribute
 * jq_cartoonTabTextStyle.
 */
public class SlideTabWidget extends LinearLayout {

	/**
	 * Tabs in display order: index i is child view i and pager page i.
	 */
	private final ArrayList<SlideTab.Tab> mTabs = new ArrayList<SlideTab.Tab>();
	private ViewPager mViewPager;
	private TabPagerAdapter mAdapter;
	/**
	 * Index of the underlined tab, or INVALID_POSITION. Adds and removes keep it pointing at the
	 * same tab.
	 */
	private int mSelectedPosition = SlideTab.Tab.INVALID_POSITION;
	/**
	 * True while a notify is posted and has not run yet, so several tab changes in a row cause one
	 * notifyDataSetChanged.
	 */
	private boolean mPagesChanged;
	private final Runnable mNotifyPages = new Runnable() {
		@Override
		public void run() {
			notifyPagesChanged();
		}
	};
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mSelectedColor;
	private final int mNormalColor;

	public SlideTabWidget(Context context) {
		this(context, null);
	}

	public SlideTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// ViewGroups skip their own drawing by default. This turns it on so the underline is
		// drawn.
		setWillNotDraw(false);
		mSelectedColor = context.getResources().getColor(R.color.jq_tab_indicator_color);
		mNormalColor = context.getResources().getColor(R.color.jq_color_999999);
		mIndicatorPaint.setColor(mSelectedColor);
		mIndicatorHeight = context.getResources().getDimensionPixelSize(R.dimen.jq_underline_height);
	}

	/** Binds the pager; its pages follow the tabs of this widget. */
	public void initTabWidget(FragmentActivity activity, ViewPager viewPager) {
		mViewPager = viewPager;
		mAdapter = new TabPagerAdapter(activity);
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A page that is already the selected tab is not selected again. The size check
				// ignores a page index past the current tabs.
				if (position != mSelectedPosition && position < mTabs.size()) {
					mTabs.get(position).select();
				}
			}
		});
	}

	public void addTab(SlideTab.Tab tab, boolean setSelected) {
		addTab(tab, mTabs.size(), setSelected);
	}

	/**
	 * setSelected is carried out by the SlideTab, which selects the tab once it is placed; the
	 * pager learns of the new page then, or on the next frame.
	 */
	public void addTab(SlideTab.Tab tab, int position, boolean setSelected) {
		mTabs.add(position, tab);
		// Width 0 with weight 1 makes every tab take an equal share of the bar.
		addView(createTabView(tab), position, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		// A tab inserted at or before the selected one moves it right. For example, with tab 2
		// selected, inserting at 1 makes it 3.
		if (mSelectedPosition >= position) {
			mSelectedPosition++;
		}
		// The adapter is told later, so many adds in one go cause a single notify.
		schedulePagesChanged();
	}

	public void removeTabAt(int position) {
		mTabs.remove(position);
		removeViewAt(position);
		// Removing the selected tab leaves no tab selected. A selection after the removed tab
		// moves left by one.
		if (mSelectedPosition == position) {
			mSelectedPosition = SlideTab.Tab.INVALID_POSITION;
		} else if (mSelectedPosition > position) {
			mSelectedPosition--;
		}
		schedulePagesChanged();
	}

	public void removeAllTabs() {
		mTabs.clear();
		removeAllViews();
		mSelectedPosition = SlideTab.Tab.INVALID_POSITION;
		schedulePagesChanged();
	}

	/** Highlights the tab at position (INVALID_POSITION: none) and shows its page. */
	public void setTabSelected(int position) {
		// Runs any pending notify first, so the pager knows the current pages before
		// setCurrentItem points at one.
		notifyPagesChanged();
		mSelectedPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			updateTabState(getChildAt(i), i == position);
		}
		// The pager moves only when it is on another page, so a swipe that selected this tab
		// doesn't set the page again. INVALID_POSITION leaves the page as it is.
		if (mViewPager != null && position >= 0 && mViewPager.getCurrentItem() != position) {
			mViewPager.setCurrentItem(position);
		}
		invalidate();
	}

	/** Redraws the tab at position after its text, icon or custom view changed. */
	public void updateTab(int position) {
		// The view is rebuilt rather than edited, because it may be a custom view or a generated
		// TextView.
		removeViewAt(position);
		addView(createTabView(mTabs.get(position)), position, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		updateTabState(getChildAt(position), position == mSelectedPosition);
	}

	private View createTabView(final SlideTab.Tab tab) {
		View view = tab.getCustomView();
		if (view == null) {
			// The theme attribute supplies the tab text style as the default style.
			TextView textView = new TextView(getContext(), null, R.attr.jq_cartoonTabTextStyle);
			textView.setGravity(Gravity.CENTER);
			textView.setText(tab.getText());
			textView.setCompoundDrawablesWithIntrinsicBounds(tab.getIcon(), null, null, null);
			textView.setTextColor(mNormalColor);
			view = textView;
		} else if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab.select();
			}
		});
		return view;
	}

	private void updateTabState(View view, boolean selected) {
		view.setSelected(selected);
		if (view instanceof TextView) {
			((TextView) view).setTextColor(selected ? mSelectedColor : mNormalColor);
		}
	}

	private void schedulePagesChanged() {
		if (!mPagesChanged) {
			mPagesChanged = true;
			// Runs on the UI thread after the current changes, once per batch.
			post(mNotifyPages);
		}
	}

	private void notifyPagesChanged() {
		if (mPagesChanged) {
			mPagesChanged = false;
			// When called directly from setTabSelected, the posted run is dropped so the adapter
			// is not told twice.
			removeCallbacks(mNotifyPages);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// No underline is drawn when nothing is selected or the index is past the children.
		if (mSelectedPosition >= 0 && mSelectedPosition < getChildCount()) {
			View selected = getChildAt(mSelectedPosition);
			// A bar mIndicatorHeight pixels high along the bottom edge, spanning the selected
			// tab's left to right.
			canvas.drawRect(selected.getLeft(), getHeight() - mIndicatorHeight, selected.getRight(), getHeight(),
					mIndicatorPaint);
		}
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {

		private final FragmentManager mFragmentManager;
		/** The tab each page's fragment was made for. */
		private final IdentityHashMap<Object, SlideTab.Tab> mPageTabs = new IdentityHashMap<Object, SlideTab.Tab>();

		TabPagerAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			// The same manager the base class uses. It is kept to find and remove fragments made
			// for another tab.
			mFragmentManager = activity.getSupportFragmentManager();
		}

		@Override
		public Fragment getItem(int position) {
			SlideTab.Tab tab = mTabs.get(position);
			// The base class calls this only when no fragment is found under the page's tag.
			return tab.getCallback().newFragment(tab);
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The support library finds a page's fragment by its position's tag and reattaches it; one
			// made for a tab that has moved or gone is removed first, so this tab gets its own.
			Fragment old = mFragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + position);
			// Only fragments this adapter made are checked. A fragment it has no record of is
			// reused as it is.
			if (old != null && mPageTabs.containsKey(old) && mPageTabs.get(old) != mTabs.get(position)) {
				mPageTabs.remove(old);
				mFragmentManager.beginTransaction().remove(old).commitAllowingStateLoss();
				// Removes the fragment at once, so super.instantiateItem can't find it by tag and
				// makes a new one.
				mFragmentManager.executePendingTransactions();
			}
			Object page = super.instantiateItem(container, position);
			mPageTabs.put(page, mTabs.get(position));
			return page;
		}

		@Override
		public int getItemPosition(Object object) {
			// After any tab change every page counts as changed. The pager then instantiates them
			// all again, which lets instantiateItem replace fragments made for another tab.
			return POSITION_NONE;
		}
	}
}
