/*
 * Shows the onboarding guide and records that it has been seen. onCreate loads the guide layout,
 * finds the ViewPager and builds image options that cache in memory and on disc. It then clears
 * the first-use flag in CacheUtil straight away, so the flag is cleared when the screen is
 * created, not when the user leaves it. makeGuidePage builds one page from the guide_page layout
 * and loads its image from a URL through ImageLoader.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.adapter.GuidePagerAdapter;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 引导页
 */
@SuppressLint("InflateParams")
public class GuideActivity extends Activity {
    private ViewPager mViewPager; // 引导页面的viewpager
    private GuidePagerAdapter mAdapter; // 引导页面的viewpager的adapter
    private ArrayList<RelativeLayout> mGuidePageList = new ArrayList<RelativeLayout>(); // 引导页面的数据
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        sendRequest();
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);

        // 设置imageloader加载图片的配置项
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // 已经做过引导页，下次不再
        CacheUtil.getInstance().setIsFirstUse(false);
    }

    public void sendRequest(){
    }

    /**
     * 生成引导页
     *
     */
    private RelativeLayout makeGuidePage(String url, boolean isShowBtn) {
        RelativeLayout guideRoot = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.guide_page, null);
        ImageView iv = (ImageView) guideRoot.findViewById(R.id.guide_iv);

        // options is only assigned in onCreate, so pages must be built after onCreate has run to
        // get the memory and disc caching.
        ImageLoader.getInstance().displayImage(url, iv, options);
        Button btn = (Button) guideRoot.findViewById(R.id.guide_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every page gets this listener, but it only matters on the page made with
                // isShowBtn true, since the others hide the button.
                Intent loginIntent = new Intent(GuideActivity.this, LoginActivity.class);
                startActivity(loginIntent);
                // finish() drops the guide, so pressing Back on the login screen does not come
                // back here.
                finish();
            }
        });
        if (isShowBtn) {
            btn.setVisibility(View.VISIBLE);
        } else {
            // GONE, unlike INVISIBLE, also takes the button out of the layout, so the image can
            // fill the page.
            btn.setVisibility(View.GONE);
        }
        return guideRoot;
    }
}
