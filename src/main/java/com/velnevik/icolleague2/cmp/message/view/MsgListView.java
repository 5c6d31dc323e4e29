/*
 * Adds a zero-height text header to a ListView and grows it while the user drags down with the
 * list at its top. Releasing at or past the threshold holds the header at that height, sets
 * refreshing and calls onRefresh once; otherwise the header collapses. While refreshing, touches
 * leave the header alone until stopRefresh clears the flag. The header text tracks the state:
 * loading, release to load, or pull to load.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 聊天消息列表：列表在顶部时下拉，松开后通过 IXListViewListener.onRefresh 加载更早的消息，
 * 加载结束后调用 stopRefresh 收起头部
 */
public class MsgListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉超过该高度（dp）松开即加载 */
	private static final int REFRESH_HEIGHT_DP = 50;
	/** 手指移动距离与头部高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	private TextView headerView;
	private boolean pullLoadEnable;
	private boolean refreshing;
	/**
	 * -1 means no pointer position is being tracked; it is reset on every event other than down
	 * and move.
	 */
	private float lastY = -1;
	private final int refreshHeight;

	public MsgListView(Context context) {
		this(context, null);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The threshold in pixels is 50 dp times the density, for example 100 px at density 2.
		refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		headerView.setTextColor(Color.GRAY);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 是否允许上拉加载更多（聊天页面不使用）
	 */
	public void setPullLoadEnable(boolean enable) {
		this.pullLoadEnable = enable;
	}

	/**
	 * 加载结束，收起头部
	 */
	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerView.getLayoutParams();
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
		if (refreshing) {
			headerView.setText("正在加载...");
		} else if (lp.height >= refreshHeight) {
			headerView.setText("松开加载更多消息");
		} else {
			headerView.setText("下拉加载更多消息");
		}
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private boolean atTop() {
		// The list counts as at its top when the first visible row is the header and its top has
		// not scrolled above the padding; an empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && atTop() && (deltaY > 0 || getHeaderHeight() > 0)) {
				// The drag is damped: a 90 px finger move grows the header by 50 px. Upward moves
				// shrink it, and setHeaderHeight stops it at 0.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				// Keeps the list on the header row while it grows; returning true skips the list's
				// own scrolling for this move.
				setSelection(0);
				return true;
			}
			break;
		default:
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() >= refreshHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
