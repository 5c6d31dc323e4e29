/*
 * Feeds a ViewPager one zoomable TouchImageView per address in the list, each filled
 * asynchronously through the shared ImageLoader instance. The pager creates and removes pages on
 * demand. The adapter remembers the page the pager marks as primary so that code in the same
 * package can reach the image now on screen.
 */
package com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnevik.icolleague2.message.R;

import java.util.List;

/**
 * 按地址加载图片的翻页适配器，每页一张可缩放的图片
 */
public class UrlPagerAdapter extends PagerAdapter {

	private final Context context;
	private final List<String> urls;
	private final DisplayImageOptions options;
	private View currentView;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		// Built once and reused for every page: the same drawable shows while loading and after a
		// failure, and results are kept in both the memory and disk caches.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading)
				.showImageOnFail(R.drawable.url_image_loading).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return urls == null ? 0 : urls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView imageView = new TouchImageView(context);
		imageView.setContentDescription(urls.get(position));
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Stays null until the pager first reports a primary page.
		currentView = (View) object;
	}

	View getCurrentView() {
		return currentView;
	}
}
