/*
 * Serves a fixed list of prebuilt pages to a ViewPager and uses each page view itself as the page
 * key.
 */
package com.velnevik.icolleague2.icinit.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 引导页ViewPager的适配器，每页一个已生成的页面
 */
public class GuidePagerAdapter extends PagerAdapter {

    private final ArrayList<RelativeLayout> mPages;

    public GuidePagerAdapter(ArrayList<RelativeLayout> pages) {
        this.mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Because instantiateItem returns the page view as the key, an identity comparison is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mPages.get(position);
        // A page is attached when the pager asks for it and detached in destroyItem, so the same
        // view can be added again later.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
