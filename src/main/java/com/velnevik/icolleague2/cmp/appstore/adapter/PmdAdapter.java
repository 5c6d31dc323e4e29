/*
 * Feeds a looping banner pager from a JSON list cached by CacheUtil. init parses the cache into
 * three parallel lists of image URLs, titles and target URLs, and sets count to their length.
 * getRealCount reports count, which add and minus move within bounds, so the pager can show fewer
 * pages than there are loaded entries. Each page shows the image and title at its position and
 * forwards clicks with that position's target URL and title.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.PmdDataBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PmdAdapter extends LoopPagerAdapter {

	private LayoutInflater mInflater;
	/**
	 * imgs, titles and tags are filled together by init, so index i in each refers to the same
	 * banner entry.
	 */
	public List<String> imgs = new ArrayList<String>();
	public List<String> titles = new ArrayList<String>();
	public List<String> tags = new ArrayList<String>();
	private RollPagerView.RollPagerOnItemClick mOnItemClick;
	/**
	 * Number of pages reported to the pager. init sets it to the entry count, and add and minus
	 * then move it up or down by one.
	 */
	private int count;

	public PmdAdapter(RollPagerView viewPager) {
		super(viewPager);
		init();
	}
	
	public void setmOnItemClick(RollPagerView.RollPagerOnItemClick mOnItemClick) {
		this.mOnItemClick = mOnItemClick;
	}

	/**
	 * Raises the shown count by one, capped at imgs.size(). For example, with 3 images and count
	 * 3, count stays 3.
	 */
	public void add() {
		++count;
		if (count > imgs.size()) {
			count = imgs.size();
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Lowers the shown count by one but never below 1, or 0 when there are no images.
	 */
	public void minus() {
		--count;
		if (count < 1) {
			count = Math.min(1, imgs.size());
		}
		
		notifyDataSetChanged();
	}

	/**
	 * An empty or missing cache leaves the lists and count unchanged; a non-empty cache clears the
	 * lists first, then refills them. Any exception, such as from malformed JSON, is caught and
	 * printed, so init never throws.
	 */
	public void init() {
		try {
			String data = CacheUtil.getInstance().getPmdMd5Data();
			if (!TextUtils.isEmpty(data)) {
				imgs.clear();
				titles.clear();
				tags.clear();
				PmdDataBean ben = new Gson().fromJson(data, PmdDataBean.class);
				if (ben != null && ben.getData() != null) {

					int len = ben.getData().size();
					for (int i = 0; i < len; ++i) {
						imgs.add(ben.getData().get(i).getImgUrl());
						titles.add(ben.getData().get(i).getSummary());
						tags.add(ben.getData().get(i).getTargetUrl());
					}
					count = len;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取图片
	 *
	 * @param container
	 * @param position
	 *            ViewPager的position
	 */
	@Override
	public View getView(ViewGroup container, final int position) {
		// Each call inflates a fresh page view; nothing is reused between positions.
		mInflater = LayoutInflater.from(container.getContext());
		View view = mInflater.inflate(R.layout.rollview_item, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.rollview_iv);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.work_banner_img_default)
				.showImageOnFail(R.drawable.work_banner_img_default)
				.showImageOnLoading(R.drawable.work_banner_img_default)
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoader.getInstance().displayImage(imgs.get(position), imageView, options);

		Picasso.with(container.getContext())
				.load(imgs.get(position))
				.placeholder(R.drawable.work_banner_img_default)
				.error(R.drawable.work_banner_img_default)
				.into(imageView);

		TextView textView = (TextView) view.findViewById(R.id.rollview_tv);
		textView.setText(titles.get(position));

		// The listener captures this page's position but reads tags and titles only when clicked,
		// so it sees the lists as they are at click time. Any exception from the lookup or the
		// callback is caught and printed.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mOnItemClick!=null){
					try {
						mOnItemClick.onItemClick(position, tags.get(position), titles.get(position));
					}catch (Exception e){
						e.printStackTrace();
					}
				}

			}
		});
		return view;
	}

	/**
	 * 获取数据的真实数量
	 *
	 * @return 数据的真实数量
	 */
	@Override
	public int getRealCount() {
		// Returns count rather than imgs.size(), so add and minus decide how many banners the loop
		// pager cycles through.
		return count;
	}

}
