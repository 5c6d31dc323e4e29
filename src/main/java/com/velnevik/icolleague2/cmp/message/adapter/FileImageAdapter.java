/*
 * Grid adapter for image files. Each cell is a square FrameLayout built in code, holding a
 * centre-cropped thumbnail loaded by Picasso and a check box in the top-right corner. The adapter
 * keeps no selection state: cells ask the hosting FileManagerActivity through containItem and
 * toggle through addSelect or removeSelect. Under any other context, cells show no check mark and
 * clicks do nothing. The cell side comes from setItemSize, or from the image_size dimension while
 * that is 0.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.velnevik.icolleague2.cmp.message.activity.FileManagerActivity;
import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;
import com.velnevik.icolleague2.message.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件管理“图片”分组的九宫格：显示图片缩略图，可显示选择框，点击选中/取消选中要发送的图片
 */
public class FileImageAdapter extends BaseAdapter {

	private final Context context;
	private ArrayList<FileListItemUiVo> data = new ArrayList<FileListItemUiVo>();
	/**
	 * Read only in getView and changed without notifyDataSetChanged, so visible cells pick up a
	 * new value on their next bind.
	 */
	private boolean showSelectIndicator;
	private int itemSize;

	public FileImageAdapter(Context context) {
		this.context = context;
	}

	public void showSelectIndicator(boolean show) {
		this.showSelectIndicator = show;
	}

	public void setData(ArrayList<FileListItemUiVo> data) {
		// A null list becomes an empty one, so getCount and getItem never see null.
		this.data = data == null ? new ArrayList<FileListItemUiVo>() : data;
		notifyDataSetChanged();
	}

	/**
	 * 设置每一格的边长（像素）
	 */
	public void setItemSize(int itemSize) {
		// Skips the refresh for an unchanged size, so repeated calls while the grid lays out do
		// not rebind every cell.
		if (this.itemSize == itemSize) {
			return;
		}
		this.itemSize = itemSize;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FileListItemUiVo getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout cell;
		ImageView imageView;
		CheckBox indicator;
		// Child order matters: the reuse branch reads the image at index 0 and the check box at
		// index 1.
		if (convertView == null) {
			cell = new FrameLayout(context);
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			cell.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			indicator = new CheckBox(context);
			// Not clickable or focusable, so taps reach the cell's listener and the box only
			// mirrors state set in code.
			indicator.setClickable(false);
			indicator.setFocusable(false);
			cell.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		} else {
			cell = (FrameLayout) convertView;
			imageView = (ImageView) cell.getChildAt(0);
			indicator = (CheckBox) cell.getChildAt(1);
		}
		int size = itemSize > 0 ? itemSize : context.getResources().getDimensionPixelOffset(R.dimen.image_size);
		// Set only when the size changes: a tile measured before it is laid out keeps the grid's
		// mark to add it to the window, or it never gets its clicks.
		if (cell.getLayoutParams() == null || cell.getLayoutParams().height != size) {
			cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
		}

		final FileListItemUiVo item = data.get(position);
		imageView.setContentDescription(item.getTitle());
		// Decodes straight to the cell size. Tagging with the context groups these requests under
		// that screen for Picasso's pause, resume and cancel by tag.
		Picasso.with(context).load(new File(item.getFilePath())).placeholder(R.drawable.url_image_loading)
				.error(R.drawable.url_image_loading).resize(size, size).centerCrop().tag(context).into(imageView);

		indicator.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
		// Checked once per bind; under other contexts the box stays unchecked and the click
		// listener returns early.
		final boolean selectable = context instanceof FileManagerActivity;
		indicator.setChecked(selectable && ((FileManagerActivity) context).containItem(item));
		final CheckBox finalIndicator = indicator;
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!selectable) {
					return;
				}
				FileManagerActivity activity = (FileManagerActivity) context;
				if (activity.containItem(item)) {
					activity.removeSelect(item);
				} else {
					activity.addSelect(item);
				}
				// Reads the state back from the activity rather than flipping the box, so the mark
				// shows what the activity holds after the change.
				finalIndicator.setChecked(activity.containItem(item));
			}
		});
		return cell;
	}
}
