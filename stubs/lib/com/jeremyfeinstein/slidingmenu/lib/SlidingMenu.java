/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, the fork the app used, with
 * setRightBehindWidth), which no registry serves. Only the members the app calls, written from its
 * callers: a view that takes the activity's content and slides it aside to show a left menu and a
 * right (secondary) menu behind it, by call (showMenu/showSecondaryMenu/showContent/toggle) or by a
 * horizontal drag when the touch mode allows it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    private static final int ANIMATION_MILLIS = 250;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenuHolder;
    private final FrameLayout mSecondaryMenuHolder;
    private final FrameLayout mContentHolder;
    private View mContent;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mRightBehindWidth = -1;
    private float mBehindScrollScale = 0.33f;
    private boolean mFadeEnabled = true;
    private float mFadeDegree = 0.33f;
    private int mShadowWidth;
    private OnClosedListener mOnClosedListener;

    /** x of the content: > 0 shows the left menu, < 0 the right menu */
    private int mOffset;
    private int mTarget;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMenuHolder = new FrameLayout(context);
        mSecondaryMenuHolder = new FrameLayout(context);
        mContentHolder = new FrameLayout(context);
        addView(mMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSecondaryMenuHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateMenus();
    }

    /**
     * Puts this view where the activity's content (SLIDING_CONTENT) or the whole decor content
     * (SLIDING_WINDOW) was, and holds that content above the menus.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        // Any slideStyle other than SLIDING_WINDOW is taken as SLIDING_CONTENT, and attaching
        // twice is not checked. The library throws IllegalArgumentException for an unknown style
        // and IllegalStateException when the menu is already attached.
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
            setContent(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setContent(View view) {
        mContentHolder.removeAllViews();
        mContent = view;
        mContentHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int res) {
        setMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    private void setMenu(View view) {
        mMenuHolder.removeAllViews();
        mMenuHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSecondaryMenu(int res) {
        setSecondaryMenu(LayoutInflater.from(getContext()).inflate(res, null));
    }

    private void setSecondaryMenu(View view) {
        mSecondaryMenuHolder.removeAllViews();
        mSecondaryMenuHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        // Any value is stored without a check, unlike the library, which throws for a mode other
        // than LEFT, RIGHT or LEFT_RIGHT.
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** the part of the content still visible while the left menu is shown */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /** the width of the right (secondary) menu */
    public void setRightBehindWidth(int width) {
        mRightBehindWidth = width;
        requestLayout();
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        updateMenus();
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
        updateMenus();
    }

    public void setFadeDegree(float degree) {
        // Any degree is taken here, unlike the library, which throws IllegalStateException for a
        // degree outside 0 to 1.
        mFadeDegree = degree;
        updateMenus();
    }

    public void setShadowWidth(int width) {
        // The width is only stored, and this stub draws no shadow. The library draws its shadow
        // drawable at this width beside the content.
        mShadowWidth = width;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mTarget != 0;
    }

    public void showMenu() {
        if (mMode != RIGHT) {
            slideTo(leftWidth());
        }
    }

    public void showSecondaryMenu() {
        if (mMode != LEFT) {
            slideTo(-rightWidth());
        }
    }

    public void showContent() {
        slideTo(0);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int leftWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private int rightWidth() {
        return mRightBehindWidth > 0 ? Math.min(mRightBehindWidth, getWidth()) : leftWidth();
    }

    private void slideTo(final int target) {
        boolean wasOpen = mTarget != 0;
        mTarget = target;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!wasOpen && target == 0 && mOffset == 0) {
            return;
        }
        if (getWidth() == 0 || mOffset == target) {
            setOffset(target);
            onSettled(target);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIMATION_MILLIS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    setOffset(target);
                    onSettled(target);
                }
            }
        });
        mAnimator.start();
    }

    private void onSettled(int target) {
        if (target == 0 && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    private void setOffset(int offset) {
        mOffset = offset;
        mContentHolder.setTranslationX(offset);
        updateMenus();
    }

    private void updateMenus() {
        mMenuHolder.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
        mSecondaryMenuHolder.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
        int lw = leftWidth(), rw = rightWidth();
        float leftOpen = lw > 0 ? Math.min(1f, Math.max(0, mOffset) / (float) lw) : 0;
        float rightOpen = rw > 0 ? Math.min(1f, Math.max(0, -mOffset) / (float) rw) : 0;
        // the menus move a little behind the content, and fade in as they open
        mMenuHolder.setTranslationX(-(1 - leftOpen) * lw * mBehindScrollScale);
        mSecondaryMenuHolder.setTranslationX((1 - rightOpen) * rw * mBehindScrollScale);
        // The fade here lowers the menu holder's alpha. The library instead paints a black overlay
        // over the menu, and that overlay grows lighter as the menu opens.
        mMenuHolder.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - leftOpen) : 1);
        mSecondaryMenuHolder.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - rightOpen) : 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        mMenuHolder.getLayoutParams().width = Math.max(0, w - mBehindOffset);
        mSecondaryMenuHolder.getLayoutParams().width = mRightBehindWidth > 0 ? Math.min(mRightBehindWidth, w) : Math.max(0, w - mBehindOffset);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w = right - left, h = bottom - top;
        mMenuHolder.layout(0, 0, mMenuHolder.getMeasuredWidth(), h);
        mSecondaryMenuHolder.layout(w - mSecondaryMenuHolder.getMeasuredWidth(), 0, w, h);
        mContentHolder.layout(0, 0, w, h);
        if (changed && mTarget != 0 && (mAnimator == null || !mAnimator.isRunning())) {
            // keep an open menu open at the new size
            mTarget = mTarget > 0 ? leftWidth() : -rightWidth();
            setOffset(mTarget);
        } else {
            updateMenus();
        }
    }

    private boolean canDragFrom(float x) {
        if (mTarget != 0) {
            return true;
        }
        if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
            return true;
        }
        if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            int margin = (int) (48 * getResources().getDisplayMetrics().density);
            return x < margin || x > getWidth() - margin;
        }
        return false;
    }

    private boolean onContent(float x) {
        return x >= mOffset && x < mOffset + getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // while a menu is open, a touch on the visible part of the content closes it
                return mTarget != 0 && onContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX, dy = ev.getY() - mDownY;
                if (!mDragging && canDragFrom(mDownX) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                return mDragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mTarget != 0 || canDragFrom(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop && canDragFrom(mDownX)) {
                    mDragging = true;
                    mLastX = ev.getX();
                }
                if (mDragging) {
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    int min = mMode == LEFT ? 0 : -rightWidth();
                    int max = mMode == RIGHT ? 0 : leftWidth();
                    int offset = (int) Math.max(min, Math.min(max, mOffset + ev.getX() - mLastX));
                    mLastX = ev.getX();
                    setOffset(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A release settles by position alone, at half the menu's width. The library
                    // also weighs the fling velocity, so a quick flick there can open or close a
                    // menu.
                    if (mOffset > leftWidth() / 2) {
                        slideTo(leftWidth());
                    } else if (mOffset < -rightWidth() / 2) {
                        slideTo(-rightWidth());
                    } else {
                        mTarget = mOffset;
                        slideTo(0);
                    }
                } else if (mTarget != 0 && onContent(ev.getX())) {
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
