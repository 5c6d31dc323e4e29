/*
 * Binds a list of selector Image entries to grid cells, loading each picture from its local file
 * through Picasso and showing the add-picture drawable for an entry without a path. Cells become
 * square once setItemSize gives a positive size; until then the layout's own size and the
 * picture's full size are used.
 */
package com.velnevik.icolleague2.cmp.mine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnevik.icolleague2.cmp.mime.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

/**
 * 意见反馈-已选图片的网格适配器；path为空的一项是"添加"按钮
 */
public class ImageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Image> mDataList;
	/**
	 * Zero means not measured yet: cells keep their inflated size and pictures are not resized.
	 */
	private int mItemSize;

	public ImageListAdapter(Context context, List<Image> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	/**
	 * 每格的宽高（像素），由GridView测量后设置
	 */
	public void setItemSize(int itemSize) {
		mItemSize = itemSize;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the grid to redraw.
	 */
	public void setDataList(List<Image> dataList) {
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Image getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_item_feedback_image, parent, false);
		}
		// 只在尺寸变化时设置，否则每次布局都会再次请求布局，格子里的视图不停地被重新绑定
		if (mItemSize > 0 && convertView.getLayoutParams().height != mItemSize) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(mItemSize, mItemSize));
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.mine_feedback_image_iv);
		Image image = getItem(position);
		if (image.path == null) {
			// 复用的格子上可能还有未完成的图片加载，先取消，否则加载完成后会盖掉"添加"图
			Picasso.with(mContext).cancelRequest(imageView);
			imageView.setImageResource(R.drawable.mine_add_pic);
		} else {
			RequestCreator creator = Picasso.with(mContext).load(new File(image.path))
					.placeholder(R.drawable.mine_default_pic).error(R.drawable.mine_default_pic);
			if (mItemSize > 0) {
				// Decodes at cell size instead of the full photo; for example, 200 gives a 200×200
				// bitmap cropped from the centre.
				creator.resize(mItemSize, mItemSize).centerCrop();
			}
			creator.into(imageView);
		}
		return convertView;
	}
}
