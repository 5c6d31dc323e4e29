/*
 * Lays out the adapter's item views in one row and scrolls them by a pixel offset. Any data
 * change, whether through the adapter observer or setAdapter, sets dataChanged and requests
 * layout, and the next onMeasure then rebuilds every child from the adapter. onLayout clamps
 * offset and places the children from left to right. The gesture detector turns drags into
 * scrollTo calls and taps into item clicks.
 */
package com.velnevik.icolleague2.cmp.mycontacts.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 类描述：横向列表（选人界面顶部的已选成员条）。子项从左到右排开，可左右拖动，
 * scrollTo(x) 滚到 x 处（超出时停在末尾），点击子项回调 OnItemClickListener
 */
public class MyHorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int offset;// 当前滚动位置
	private boolean dataChanged = true;
	private final GestureDetector gestureDetector;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public MyHorizontalListView(Context context) {
		this(context, null);
	}

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector receive the rest of the gesture, so
				// scrolls and taps are reported.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which raises offset and
				// reveals items further to the right.
				scrollTo(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests each child against the tap position, both in this view's coordinates;
				// child index i is adapter position i because the children are built in adapter
				// order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()
							&& e.getY() >= child.getTop() && e.getY() < child.getBottom()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				// 空白处的点击交给所在的行
				return getParent() instanceof View && ((View) getParent()).performClick();
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		offset = 0;
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 滚动到横向位置 x
	 */
	public void scrollTo(int x) {
		// Only records the offset, which may be negative or too large here; it is clamped during
		// the layout that this call requests.
		offset = x;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			removeAllViewsInLayout();
			int count = adapter == null ? 0 : adapter.getCount();
			// Each item view is created new, with no convertView. addViewInLayout with
			// preventRequestLayout avoids requesting another layout from inside measure.
			for (int i = 0; i < count; i++) {
				View child = adapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			}
			dataChanged = false;
		}
		int vertical = getPaddingTop() + getPaddingBottom();
		int height = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children get an unspecified width so each takes its natural width; the row's width
			// is their sum and its height is that of the tallest child.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, vertical, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
			width += child.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + vertical, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		int visible = right - left - getPaddingLeft() - getPaddingRight();
		// Clamps offset to 0..total-visible. For example, 500px of items in a 300px view allow
		// offsets from 0 to 200; when the items are narrower than the view, the max with 0 pins
		// the row to the left.
		offset = Math.max(0, Math.min(offset, total - visible));
		int x = getPaddingLeft() - offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}
}
