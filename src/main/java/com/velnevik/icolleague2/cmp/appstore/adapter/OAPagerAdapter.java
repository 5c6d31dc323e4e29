/*
 * Feeds a ViewPager from a prepared list of GridView pages, one page per position.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * OA 应用分页：每页一个应用网格
 */
public class OAPagerAdapter extends PagerAdapter {

    private ArrayList<GridView> mPages;

    public OAPagerAdapter(ArrayList<GridView> pages) {
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = mPages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view on destroy lets the same GridView be added again later, since a view
        // can have only one parent.
        container.removeView((View) object);
    }
}
