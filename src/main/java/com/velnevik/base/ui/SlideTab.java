package com.velnevik.base.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Tabbed navigation backed by swipeable fragment pages; each tab needs a listener before it is
 * added.
 */
public interface SlideTab {
	/**
	 * Switch callback interface.
	 */
	public interface SlideTabListener{
		/**
		 * Called when a tab enters the selected state.
		 */
		void onTabSelected(Tab tab);
		
		/**
		 * Called when a tab exits the selected state.
		 */
		void onTabUnselected(Tab tab);
		
		/**
		 * Called when a tab that is already selected is selected again.
		 */
		void onTabReselected(Tab tab);
		
		
		/**
		 * Supplies the page fragment shown for the given tab.
		 */
		Fragment newFragment(Tab tab);
	}

	/**
	 * A UI element representing a tab suitable for navigation.
	 */
	public interface Tab{
		
		/**
		 * Return the associated data object within this tab.
		 */
		Object getTag();
		
		/**
		 * Set the associated data object with this tab.
		 */
		Tab setTag(Object data);
		
		/**
		 * Return the default callback used for tab switches.
		 */
		SlideTabListener getCallback();
		
		/**
		 * Set the callback used for tab switches.
		 */
		Tab setTabListener(SlideTabListener callback);
		
		/**
		 * Return this tab's custom view, if it has one.
		 */
		View getCustomView();
		
		/**
		 * Set this tab's content view, to be displayed as a tab.
		 */
		Tab setCustomView(View view);
		
		/**
		 * Set custom view layout resource.
		 */
		Tab setCustomView(int layoutResId);
		
		/**
		 * Return the icon associated with this tab.
		 */
		Drawable getIcon();
		
		/**
		 * Return the current position of this tab in the tab bar.
		 */
		int getPosition();
		
		/**
		 * Return the text of this tab.
		 */
		CharSequence getText();
		
		/**
		 * Set the icon displayed on this tab.
		 */
		Tab setIcon(Drawable icon);
		
		/**
		 * Set the icon displayed on this tab.
		 */
		Tab setIcon(int icon);
		
		/**
		 * Set the text displayed on this tab. Text may be truncated if there is not room to display the entire string.
		 */
		Tab setText(CharSequence text);
		
		/**
		 * Set the text displayed on this tab. Text may be truncated if there is not room to display the entire string.
		 */
		Tab setText(int resId);
		
		/**
		 * Select this tab.
		 */
		void select();
		
		/**
		 * Position of a tab that is not in the tab bar.
		 */
		static final int INVALID_POSITION = -1;
		
	}
	
	/**
	 * Set the amount of off-screen pages that should be loaded.
	 */
	public void setOffscreenPages(int count);
	
	/**
	 * Add a tab for use in tabbed navigation mode.
	 */
	public void addTab(Tab tab);
	
	/**
	 * Add a tab for use in tabbed navigation mode.
	 */
	public void addTab(Tab tab, boolean setSelected);
	
	/**
	 * Add a tab for use in tabbed navigation mode.
	 */
	public  void addTab(Tab tab, int position);
	
	/**
	 * Add a tab for use in tabbed navigation mode.
	 */
	public void addTab(Tab tab, int position, boolean setSelected);
	
	/**
	 * Create and return a new Tab. The Tab is not added automatically; add it with one of the addTab methods.
	 */
	public Tab newTab();
	
	/**
	 * Remove a tab from the tab bar.
	 */
	public void removeTab(Tab tab);
	
	/**
	 * Remove a tab from the tab bar.
	 */
	public void removeTabAt(int position);
	
	/**
	 * Select the specified tab.
	 */
	public void selectTab(Tab tab);
	
	/**
	 * Remove all tabs from the tab bar.
	 */
	public void removeAllTabs();

	
	/**
	 * Returns null when no tab is selected.
	 */
	public Tab getSelectedTab();
	
	/**
	 * Index must be within 0 to getTabCount() - 1.
	 */
	public Tab getTabAt(int index);
	
	/**
	 * Returns the number of tabs.
	 */
	public int getTabCount();
	
	/**
	 * Returns the fragment currently attached for this tab, or null if none has been created yet.
	 */
	Fragment getTabFragment(Tab tab);
}
