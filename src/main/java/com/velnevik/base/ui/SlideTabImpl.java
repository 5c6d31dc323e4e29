/*
 * Drives tabbed navigation: it keeps an ordered list of tabs, mirrors every add, remove and select
 * to a SlideTabWidget, and calls each tab's listener on selection changes. The first add looks up
 * the widget and a content container in the activity layout, then puts a new ViewPager into that
 * container. Each tab's position always equals its index in the list, and every insert or removal
 * renumbers the tabs that follow. A tab needs a listener before it is added.
 */
package com.velnevik.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.velnevik.base.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class SlideTabImpl implements SlideTab {
	private FragmentActivity mActivity;
	private int mTabHostResId;
	private Context mContext;
	private SlideTabWidget mSlideWidget;
	private ViewPager mViewPager;
	/**
	 * The index of each tab here matches its mPosition, and both configureTab and removeTabAt keep
	 * it that way.
	 */
	private ArrayList<TabImpl> mTabs = new ArrayList<TabImpl>();
	private TabImpl mSelectedTab;
	/**
	 * Used as the selected position when no tab is selected. In this class it is only ever reset
	 * to INVALID_POSITION.
	 */
	private int mSavedTabPosition = INVALID_POSITION;
	/**
	 * Kept so that a pager created later, in ensureTabsExist, gets the limit as well.
	 */
	private int mOffscreenPage = 1;	
	
	private static final int INVALID_POSITION = -1;
	private final static Logger logger = Logger
			.getLogger(SlideTabImpl.class);
	/**
	 * Shared across instances so each ViewPager gets a distinct id, keeping fragment tags from
	 * colliding.
	 */
	private static int slideViewPagerId = 0;
	public class TabImpl implements Tab{
		private CharSequence mText;
		private Drawable mIcon;
		private View mCustomView;
		private int mPosition = INVALID_POSITION;
		private SlideTabListener mCallback;
		private Object mTag;

		@Override
		public Object getTag() {
			return mTag;
		}
		@Override
		public Tab setTag(Object tag) {
			mTag = tag;
			return this;
		}
		@Override
		public SlideTabListener getCallback() {
			return mCallback;
		}
		@Override
		public Tab setTabListener(SlideTabListener callback) {
			mCallback = callback;
			return this;
		}
		@Override
		public View getCustomView() {
			return mCustomView;
		}
		@Override
		public Tab setCustomView(View view) {
			mCustomView = view;
			// A tab that has not been added yet has no widget slot to redraw.
			if (mPosition >= 0 && mSlideWidget != null) {
				mSlideWidget.updateTab(mPosition);
			}
			return this;
		}

		@Override
		public Tab setCustomView(int layoutResId) {
			// Inflated with no parent, so the root's layout params from the XML are not applied.
			return setCustomView(LayoutInflater.from(mContext).inflate(
					layoutResId, null));
		}

		@Override
		public Drawable getIcon() {
			return mIcon;
		}

		@Override
		public int getPosition() {
			return mPosition;
		}
		
		public void setPosition(int position){
			mPosition = position;
		}
		
		@Override
		public CharSequence getText() {
			return mText;
		}

		@Override
		public Tab setIcon(Drawable icon) {
			mIcon = icon;
			if (mPosition >= 0 && mSlideWidget != null) {
				mSlideWidget.updateTab(mPosition);
			}
			return this;
		}

		@Override
		public Tab setIcon(int resId) {
			return setIcon(mContext.getResources().getDrawable(resId));
		}

		@Override
		public Tab setText(CharSequence text) {
			mText = text;
			if (mPosition >= 0 && mSlideWidget != null) {
				mSlideWidget.updateTab(mPosition);
			}
			return this;
		}

		@Override
		public Tab setText(int resId) {
			return setText(mContext.getResources().getText(resId));
		}

		@Override
		public void select() {
			// Goes through the outer selectTab so that the widget and the listener callbacks both
			// update.
			selectTab(this);
		}
	}

	
	public SlideTabImpl(FragmentActivity activity) {
		this(activity, R.id.jq_tab_bar_widget);
	}

	public SlideTabImpl(FragmentActivity activity, int tabHostResId) {
		mActivity = activity;

		Window window = activity.getWindow();
		View decor = window.getDecorView();
		// Nothing is built here. The widget and the pager are only looked up on the first addTab.
		mContext = decor.getContext();
		mTabHostResId = tabHostResId;
	}

	@Override
	public void setOffscreenPages(int offscreenPage) {
		// Before the pager exists, only the value is stored.
		if (mViewPager != null) {
			if (offscreenPage > 0) {
				mViewPager.setOffscreenPageLimit(offscreenPage);
			} else {
				// setOffscreenPageLimit() refuses values below 1, so set the private field directly
				try {
					Field field = ViewPager.class
							.getDeclaredField("mOffscreenPageLimit");
					field.setAccessible(true);
					field.setInt(mViewPager, 0);
				} catch (Exception e) {
					// When reflection fails, the pager keeps its previous limit, but the value is
					// still stored.
					logger.error("", e);
				}
			}
		}
		mOffscreenPage = offscreenPage;
	}

	private void ensureTabsExist() {
		// We checked to see if we had already created the tabs.
		// We only want to do this once.
		if (mSlideWidget == null) {

			View view = mActivity.findViewById(mTabHostResId);
			// When the widget id was given, the host is the widget's parent layout.
			if (mTabHostResId == R.id.jq_tab_bar_widget && view != null
					&& view.getParent() instanceof View) {
				view = (View) view.getParent();
			}
			// The host must be a LinearLayout holding both jq_tab_bar_widget and
			// jq_tab_bar_content, or a RuntimeException is thrown.
			if (view instanceof LinearLayout) {
				mSlideWidget = (SlideTabWidget) view
						.findViewById(R.id.jq_tab_bar_widget);
				if (mSlideWidget == null) {
					throw new RuntimeException(
							"Can not find view for SlideTabWidget!");
				}

				ViewGroup slideContent = (ViewGroup) view
						.findViewById(R.id.jq_tab_bar_content);

				if (slideContent == null) {
					throw new RuntimeException(
							"Can not find view for id R.id.tab_bar_content");
				}
				mViewPager = new ViewPager(mActivity);
				setOffscreenPages(mOffscreenPage);
				slideContent.addView(mViewPager);
				// The id must be set before the adapter is bound in initTabWidget, because
				// fragment tags include it.
				// The first pager takes jq_slide_tab_pager; the next ones get generated ids, as
				// jq_slide_tab_pager + 1 and + 2 are the ids jq_tab_bar_content and jq_tab_bar_widget.
				int resId = slideViewPagerId == 0 ? R.id.jq_slide_tab_pager : View.generateViewId();
				// Counts pagers across every instance, so only the first one ever gets the fixed
				// id.
				slideViewPagerId++;
				mViewPager.setId(resId);
				mViewPager.setBackgroundColor(Color.TRANSPARENT);
				mSlideWidget.initTabWidget(mActivity, mViewPager);
			} else {
				throw new RuntimeException(
						"The tab host view must be a instance of LinearLayout of it's sub class!");
			}
		}
	}

	/**
	 * Produces android:switcher:<pager id>:<position>, for example android:switcher:7:2 for pager
	 * id 7 and position 2. It needs mViewPager, so a tab must have been added first.
	 */
	private String makeFragmentName(int viewId) {
		return "android:switcher:" + mViewPager.getId() + ":" + viewId;
	}

	@Override
	public Fragment getTabFragment(Tab tab) {
		return getTabFragment(tab.getPosition());
	}

	/**
	 * Returns null when the fragment manager holds no fragment with that tag, for example a page
	 * that has not been created.
	 */
	public Fragment getTabFragment(int position) {
		return mActivity
				.getSupportFragmentManager().findFragmentByTag(
						makeFragmentName(position));
	}

	/**
	 * Inserting at 1 into tabs 0, 1, 2 places the new tab at 1 and renumbers the old 1 and 2 to 2
	 * and 3.
	 */
	private void configureTab(Tab tab, int position) {
		TabImpl tabi = (TabImpl) tab;

		// Ensure we have a callback.
		final SlideTabListener callback = tabi.getCallback();
		if (callback == null) {
			throw new IllegalStateException("Tab must have a Callback");
		}

		tabi.setPosition(position);
		mTabs.add(position, tabi);

		final int count = mTabs.size();
		for (int i = position + 1; i < count; i++) {
			mTabs.get(i).setPosition(i);
		}
	}

	@Override
	public void addTab(Tab tab) {
		// Only the first tab added is selected automatically.
		addTab(tab, mTabs.isEmpty());
	}

	@Override
	public void addTab(Tab tab, int position) {
		addTab(tab, position, mTabs.isEmpty());
	}

	@Override
	public void addTab(Tab tab, boolean setSelected) {
		ensureTabsExist();
		if (mSlideWidget != null) {
			mSlideWidget.addTab(tab, setSelected);
		}
		// The tab is appended at the end. The position is set before selectTab, which passes it to
		// the widget.
		configureTab(tab, mTabs.size());
		if (setSelected) {
			selectTab(tab);
		}
	}

	@Override
	public void addTab(Tab tab, int position, boolean setSelected) {
		ensureTabsExist();
		if (mSlideWidget != null) {
			mSlideWidget.addTab(tab, position, setSelected);
		}
		configureTab(tab, position);
		if (setSelected) {
			selectTab(tab);
		}
	}

	@Override
	public Tab newTab() {
		return new TabImpl();
	}

	@Override
	public void removeTab(Tab tab) {
		removeTabAt(tab.getPosition());

	}

	@Override
	public void removeTabAt(int position) {
		int selectedTabPosition;
		if (mSelectedTab != null) {
			// Read before the renumbering below, which changes the positions of the later tabs.
			selectedTabPosition = mSelectedTab.getPosition();
		} else {
			selectedTabPosition = mSavedTabPosition;
		}

		if (mSlideWidget != null) {
			mSlideWidget.removeTabAt(position);
		}

		// ArrayList.remove throws IndexOutOfBoundsException for a position outside the list.
		final TabImpl removedTab = mTabs.remove(position);
		if (removedTab != null) {
			removedTab.setPosition(INVALID_POSITION);
		}

		final int newTabCount = mTabs.size();
		for (int i = position; i < newTabCount; i++) {
			mTabs.get(i).setPosition(i);
		}

		// Removing the selected tab at 2 selects the new index 1, the previous tab. Removing the
		// one at 0 selects the tab that moved into 0. An empty list selects null, which only
		// unselects.
		if (selectedTabPosition == position) {
			selectTab(mTabs.isEmpty() ? null : mTabs.get(Math.max(0,
					position - 1)));
		}
	}

	@Override
	public void selectTab(Tab tab) {
		// Selecting the current tab again calls onTabReselected and leaves the widget unchanged.
		// Null means that no tab is selected.
		if (mSelectedTab == tab) {
			if (mSelectedTab != null) {
				mSelectedTab.getCallback().onTabReselected(tab);
			}
		} else {
			if (mSlideWidget != null) {
				mSlideWidget.setTabSelected(tab != null ? tab.getPosition()
						: INVALID_POSITION);
			}
			if (mSelectedTab != null) {
				// The old tab is told first, and then the field moves on to the new one.
				mSelectedTab.getCallback().onTabUnselected(mSelectedTab);
			}
			mSelectedTab = (TabImpl) tab;
			if (mSelectedTab != null) {
				mSelectedTab.getCallback().onTabSelected(mSelectedTab);
			}
		}
	}

	@Override
	public Tab getSelectedTab() {
		return mSelectedTab;
	}

	@Override
	public void removeAllTabs() {
		cleanupTabs();

	}

	private void cleanupTabs() {
		if (mSelectedTab != null) {
			// Unselects first, so that onTabUnselected fires before the list is cleared.
			selectTab(null);
		}
		mTabs.clear();
		if (mSlideWidget != null) {
			mSlideWidget.removeAllTabs();
		}
		mSavedTabPosition = INVALID_POSITION;
	}

	@Override
	public Tab getTabAt(int index) {
		// Throws IndexOutOfBoundsException for an index outside 0 to getTabCount() - 1.
		return mTabs.get(index);
	}

	@Override
	public int getTabCount() {
		return mTabs.size();
	}

}
