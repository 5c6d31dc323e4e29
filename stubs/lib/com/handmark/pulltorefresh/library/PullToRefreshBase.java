/*
 * Stand-in for PullToRefreshBase of the Android-PullToRefresh library as the app's fork uses it
 * (not served by any registry). Written from the app's calls: a vertical container with a header
 * and the refreshable view; pulling the view down from its top past a threshold and releasing
 * refreshes (OnRefreshListener2.onPullDownToRefresh), onRefreshComplete() ends it. The fork's
 * setForeRefresh(true) makes setRefreshing(..) also call the listener, as a pull does.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * This stub pulls only from the top: the footer's labels are stored but never shown, and
 * onPullUpToRefresh is never called. The library can also pull from the bottom when its mode
 * allows.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels of one loading layout (pull header or footer) and the text view that shows them. */
    private static class LoadingLayout implements ILoadingLayout {
        final TextView label;
        /**
         * The default labels are fixed strings here, where the library loads its defaults from
         * string resources.
         */
        CharSequence pullLabel = "下拉刷新";
        CharSequence releaseLabel = "松开刷新";
        CharSequence refreshingLabel = "正在刷新...";

        LoadingLayout(Context context) {
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            this.pullLabel = pullLabel;
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            this.releaseLabel = releaseLabel;
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            this.refreshingLabel = refreshingLabel;
        }
    }

    private final T mRefreshableView;
    private final LoadingLayout mHeader;
    private final LoadingLayout mFooter;
    private final int mTouchSlop;
    /**
     * The release threshold is a fixed 60dp, where the library takes it from the size of its
     * header layout.
     */
    private final int mRefreshHeight;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mForeRefresh;
    private boolean mBeingDragged;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        mHeader = new LoadingLayout(context);
        mFooter = new LoadingLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addHeaderView(mHeader.label);
    }

    /** Puts the pull header (of height 0 until pulled) above the refreshable view. */
    protected void addHeaderView(View header) {
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its first row at its top, so a pull may start. */
    protected abstract boolean isReadyForPullStart();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Asking for both start and end gives only the header here, where the library's proxy passes
     * the labels to every layout asked for.
     */
    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? mHeader : mFooter;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public void setForeRefresh(boolean foreRefresh) {
        mForeRefresh = foreRefresh;
    }

    /** Shows the refreshing header; with setForeRefresh(true) also calls the refresh listener. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored: the header appears at full height at once, where the library can
        // scroll it into view.
        if (mRefreshing) {
            return;
        }
        startRefreshing();
        if (mForeRefresh && mOnRefreshListener != null) {
            mOnRefreshListener.onPullDownToRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void startRefreshing() {
        mRefreshing = true;
        mHeader.label.setText(mHeader.refreshingLabel);
        setHeaderHeight(mRefreshHeight);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeader.label.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeader.label.setLayoutParams(lp);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mRefreshing && isReadyForPullStart() && event.getY() - mDownY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return !mRefreshing && isReadyForPullStart();
            case MotionEvent.ACTION_MOVE: {
                float pulled = (event.getY() - mDownY) / 2;
                if (!mRefreshing && pulled > 0) {
                    mBeingDragged = true;
                    mHeader.label.setText(pulled >= mRefreshHeight ? mHeader.releaseLabel : mHeader.pullLabel);
                    setHeaderHeight((int) pulled);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if ((event.getY() - mDownY) / 2 >= mRefreshHeight
                            && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                        if (mOnRefreshListener != null) {
                            mOnRefreshListener.onPullDownToRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
