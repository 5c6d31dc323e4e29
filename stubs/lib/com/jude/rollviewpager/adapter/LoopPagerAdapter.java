/*
 * Stand-in for LoopPagerAdapter of the RollViewPager library (not served by any registry). Written
 * from the app's calls: a PagerAdapter over getRealCount() pages that repeats them, so the banner
 * can roll on for ever; each shown page is made by getView(container, realPosition).
 */
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;

public abstract class LoopPagerAdapter extends PagerAdapter {

    /** How many times the real pages repeat on each side of the start page. */
    private static final int LOOPS = 500;

    private final RollPagerView mRollPagerView;

    public LoopPagerAdapter(RollPagerView viewPager) {
        mRollPagerView = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public int getCount() {
        int real = getRealCount();
        return real <= 1 ? Math.max(real, 0) : real * LOOPS * 2;
    }

    /** The page the banner starts on: the first real page, in the middle of the loop. */
    public int getStartPosition() {
        int real = getRealCount();
        return real <= 1 ? 0 : real * LOOPS;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mRollPagerView.getViewPager().getAdapter() == this) {
            mRollPagerView.getViewPager().setCurrentItem(getStartPosition(), false);
        }
    }
}
