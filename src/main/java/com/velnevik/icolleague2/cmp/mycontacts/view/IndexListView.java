/*
 * Builds a vertical index strip that steers a separate source list. Sliding along the strip maps
 * the finger's height to an index entry and scrolls the source list to that entry's position. It
 * also shows the entry's character in an optional overlay TextView, which appears on press,
 * follows moves and hides on release. setSourceListView and setIndexItemList must both run before
 * the strip is touched or tapped, since the touch and click handlers read both.
 */
package com.velnevik.icolleague2.cmp.mycontacts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.adapter.IndexAdaper;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：索引view
 */

public class IndexListView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private ListView indexListView;
	private IndexAdaper indexAdaper;
	/**
	 * Internal copy of the entries; the touch handler indexes it by section, so its order must
	 * match the strip's rows.
	 */
	private List<IndexItem> indexItemList;
	private TextView mTextDialog;
	private ListView sourceListView;

	public IndexListView(Context context) {
		super(context);
		initialView(context);
	}

	public IndexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialView(context);
	}

	public IndexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialView(context);
	}

	public void setmTextDialog(TextView textView) {
		this.mTextDialog = textView;
	}

	/**
	 * Clears and refills the internal copy, then rebinds the adapter; the adapter is handed the
	 * caller's list, not the copy.
	 */
	public void setIndexItemList(List<IndexItem> indexItemList) {
		if (this.indexItemList == null) {
			this.indexItemList = new ArrayList<IndexItem>();
		}
		this.indexItemList.clear();
		this.indexItemList.addAll(indexItemList);
		indexAdaper.setIndexItemList(indexItemList);
		indexListView.setAdapter(indexAdaper);
	}

	public void setSourceListView(ListView listView) {
		sourceListView = listView;
	}

	private void initialView(Context context) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.indexview_layout, IndexListView.this);
		indexListView = (ListView) findViewById(R.id.index_listView);
		indexAdaper = new IndexAdaper(context);
		indexListView.setOnItemClickListener(this);
		// Returns false in every case, so the ListView still handles the touch itself and item
		// clicks keep working.
		indexListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_MOVE: {
					float y1 = event.getY();
					int intY = (int) y1;
					int height = indexListView.getHeight();
					if (intY < 0 || intY > height) {
						return false;
					}
					// Each row gets an equal integer slice of the height: height 260 with 26
					// entries gives 10 px rows, so y 25 gives section 2 with remainder 5.
					int itemHeight = height / indexListView.getAdapter().getCount();
					int sectionValue = intY / itemHeight;
					int excess = intY % itemHeight;
					// A touch exactly on a row boundary goes to the row above: y 20 gives 2 with
					// remainder 0, so section 1; y 260 gives 26, moved to 25.
					if (sectionValue > 0 && excess == 0) {
						sectionValue = sectionValue - 1;
					}
					
					if (sectionValue<0) {
						sectionValue = 0;
					}
					
					// Integer rounding of itemHeight can push the quotient past the last row, so
					// it is clamped to count - 1.
					if (sectionValue >= indexListView.getAdapter().getCount()) {
						sectionValue = indexListView.getAdapter().getCount() - 1;
					}

					sourceListView
							.setSelection(indexItemList.get(sectionValue)
									.getPosition());
					if (mTextDialog != null) {
						mTextDialog.setText(indexItemList.get(sectionValue)
								.getCharactor());
					}
					break;
				}
				// The press repeats the move mapping only when an overlay is set, then makes the
				// overlay visible.
				case MotionEvent.ACTION_DOWN: {
					if (mTextDialog != null) {
						float y1 = event.getY();
						int intY = (int) y1;
						int height = indexListView.getHeight();
						if (intY >= 0 && intY <= height) {
							int itemHeight = height / indexListView.getAdapter().getCount();
							int sectionValue = intY / itemHeight;
							int excess = intY % itemHeight;
							if (sectionValue > 0 && excess == 0) {
								sectionValue = sectionValue - 1;
							}
							
							if (sectionValue < 0) {
								sectionValue = 0;
							}
							
							if (sectionValue >= indexListView.getAdapter().getCount()) {
								sectionValue = indexListView.getAdapter().getCount() - 1;
							}
							
							
							sourceListView
									.setSelection(indexItemList.get(sectionValue)
											.getPosition());
							if (mTextDialog != null) {
								mTextDialog.setText(indexItemList.get(sectionValue)
										.getCharactor());
							}
						}
						mTextDialog.setVisibility(View.VISIBLE);
					}
					break;
				}
				case MotionEvent.ACTION_UP:
					if (mTextDialog != null) {
						mTextDialog.setVisibility(View.GONE);
					}
					break;
				}
				return false;
			}
		});

	}

	/**
	 * Relies on each row view carrying its IndexItem under the tag_first key.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		IndexItem indexItem = (IndexItem) view.getTag(R.id.tag_first);
		sourceListView.setSelection(indexItem.getPosition());

	}

}
