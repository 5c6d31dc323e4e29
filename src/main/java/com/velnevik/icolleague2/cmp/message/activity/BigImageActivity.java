/*
 * Shows images full screen in a swipeable pager. It takes a list of URLs and a start index from
 * the intent, gives the list to a UrlPagerAdapter and opens the pager at that index.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

public class BigImageActivity extends BaseActivity {

    private GalleryViewPager mPager;
    private int pagerPosition;
    /**
     * Callers put the URL list and the start index in the intent under these keys.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        // The index defaults to 0, the first image, when no index extra is given.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        UrlPagerAdapter localArrayListURLPagerAdapter = new UrlPagerAdapter(this, urls);
        mPager = (GalleryViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(0);
        mPager.setAdapter(localArrayListURLPagerAdapter);
        mPager.setCurrentItem(pagerPosition);

    }
}
