/*
 * A ViewPager that also feeds every touch event to a tap detector. A confirmed single tap reports
 * the adapter's current view and the current page index to the listener, while swipes still page
 * as usual.
 */
package com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 看大图的翻页控件：左右滑动切换图片，单击当前图片回调 OnItemClickListener（图片的缩放由 TouchImageView 处理）
 */
public class GalleryViewPager extends ViewPager {

	public interface OnItemClickListener {
		void onItemClicked(android.view.View view, int position);
	}

	private OnItemClickListener onItemClickListener;
	private final GestureDetector tapDetector;

	public GalleryViewPager(Context context) {
		this(context, null);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Reports only when the adapter is a UrlPagerAdapter, because the current view
				// comes from it.
				if (onItemClickListener != null && getAdapter() instanceof UrlPagerAdapter) {
					onItemClickListener.onItemClicked(((UrlPagerAdapter) getAdapter()).getCurrentView(), getCurrentItem());
				}
				return true;
			}
		});
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees each event before the children do, so a tap still counts even when a
		// child consumes the touch.
		tapDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
