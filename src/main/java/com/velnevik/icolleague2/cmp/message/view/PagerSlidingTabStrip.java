/*
 * Builds one TextView tab per ViewPager page inside a horizontally scrolling row and keeps the row
 * in step with the pager. setViewPager installs an internal page listener and builds the tabs.
 * That listener records the position and swipe fraction, scrolls the row and redraws; it restyles
 * the tabs when a page is selected and forwards each callback to the delegate. onDraw paints a
 * sliding indicator, a full-width underline and dividers between tabs. The style setters either
 * redraw or restyle the tabs, while setShouldExpand rebuilds them.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签（页标题），点击切换页面；选中的标签文字变色，
 * 底部有一条跟随滑动的指示线和一条通栏的底线，标签之间有分隔线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * Receives each pager callback after the strip handles it. Set it here rather than on the
	 * pager, because setViewPager gives the pager this strip's own listener.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;

	/**
	 * The page index and the swipe fraction (0 to 1) last reported by onPageScrolled; onDraw uses
	 * both to place the indicator.
	 */
	private int currentPosition;
	private float currentPositionOffset;
	/**
	 * When true each tab gets width 0 and weight 1, so the tabs share the row equally instead of
	 * wrapping their text.
	 */
	private boolean shouldExpand;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerWidth;
	private int tabPadding;
	private int textSize;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabBackgroundResId;
	private final Paint rectPaint = new Paint();
	private final Paint dividerPaint = new Paint();

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		float density = context.getResources().getDisplayMetrics().density;
		// Default sizes in pixels from dp: at density 2 the indicator is 16 px high, the underline
		// 4 px, dividers 2 px wide and the tab side padding 48 px. Text is 12 sp.
		indicatorHeight = (int) (8 * density);
		underlineHeight = (int) (2 * density);
		dividerWidth = (int) (1 * density);
		tabPadding = (int) (24 * density);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics());
		dividerPaint.setStrokeWidth(dividerWidth);
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void notifyDataSetChanged() {
		// Tabs are cleared first, so with no pager or no adapter the strip ends up empty.
		tabsContainer.removeAllViews();
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// Captured for each tab so that a click selects that tab's page; a null page title
			// shows as an empty tab.
			final int position = i;
			CharSequence title = pager.getAdapter().getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams lp = shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, lp);
		}
		// Syncs the indicator to the pager's current page before any scroll callback arrives.
		currentPosition = pager.getCurrentItem();
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			if (tabBackgroundResId != 0) {
				tab.setBackgroundResource(tabBackgroundResId);
			} else {
				tab.setBackgroundColor(Color.TRANSPARENT);
			}
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The highlighted tab is read from the pager rather than from currentPosition, so
			// restyling needs a pager; the setters check pager != null first.
			tab.setTextColor(i == pager.getCurrentItem() ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int tabCount = tabsContainer.getChildCount();
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 指示线：在当前标签和下一个标签之间按滑动比例移动
		rectPaint.setColor(indicatorColor);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// Interpolates between this tab and the next one. With an offset of 0.25, this tab at
		// 0..100 and the next at 100..240, the indicator spans 25..135.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab row, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		dividerPaint.setColor(dividerColor);
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			// A divider sits at the right edge of every tab but the last and covers the middle
			// half of the height.
			canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// Scrolls so the current tab sits about a third of the strip's width from the left
				// edge, never past 0.
				smoothScrollTo(Math.max(0, tab.getLeft() - getWidth() / 3), 0);
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Only the text colours change on selection; the indicator follows onPageScrolled.
			updateTabStyles();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Rebuilds all tabs, because the layout params are chosen when the tabs are created.
		notifyDataSetChanged();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeight) {
		this.underlineHeight = underlineHeight;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setTextSize(int textSizePx) {
		this.textSize = textSizePx;
		if (pager != null) {
			updateTabStyles();
		}
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		if (pager != null) {
			updateTabStyles();
		}
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		if (pager != null) {
			updateTabStyles();
		}
	}
}
