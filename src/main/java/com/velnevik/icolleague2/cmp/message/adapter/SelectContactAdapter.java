/*
 * Lists OrganizeVo entries in a contact picker, with section headers driven by a SectionIndexer
 * and checkboxes driven by two maps keyed by organize id. Callers inject the indexer, the
 * selection map and the enabled map through setters. getView uses the indexer without a null
 * check, so setIndexer must be called before the first row is drawn. Type 2 entries are checkable
 * contacts with avatars. Type 1 entries show the name with a number and the launcher icon.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.model.OrganizeVo;
import com.velnevik.icolleague2.message.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * Description Select Contact Adapter
 */
public class SelectContactAdapter extends ArrayAdapter<OrganizeVo> {

	/**
	 * The loading placeholder is the default avatar. Images are cached in memory and on disc.
	 */
	DisplayImageOptions options;

	public SelectContactAdapter(Activity activity, int textViewResourceId, List<OrganizeVo> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		// This layout id is inflated for each new row and must contain every view id that getView
		// looks up.
		resource = textViewResourceId;
		
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_selfish)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	public Activity activity;

	private int resource;

	private SectionIndexer mIndexer;

	/**
	 * A null map, a missing entry or a false value all leave the checkbox unchecked.
	 */
	private Map<String, Boolean> mSelectMap;

	/**
	 * Read only for type 2 rows.
	 */
	private Map<String, Boolean> mEnabledMap;

	static class ViewHolder {
		LinearLayout sortKeyLayout;

		TextView sortKeyTv;

		CheckBox selectCb;

		ImageView iconIv;

		TextView nameTv;
		
	}

	public void setSelectMap(Map<String, Boolean> map) {
		mSelectMap = map;
	}
	
	public void setEnabledMap(Map<String, Boolean> map) {
		mEnabledMap = map;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		OrganizeVo vo = getItem(position);
		ViewHolder vh; 
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
			vh.sortKeyLayout = (LinearLayout) convertView.findViewById(R.id.sort_key_layout);
			vh.sortKeyTv = (TextView) convertView.findViewById(R.id.sort_key);
			vh.selectCb = (CheckBox) convertView.findViewById(R.id.cb_select);
			vh.iconIv = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.nameTv = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();

		// Types other than 1 and 2 change nothing, so a recycled row keeps the checkbox, name and
		// icon of whatever it showed before.
		int type = vo.getType();
		if (type == 2) {
			vh.selectCb.setVisibility(View.VISIBLE);
			// The checked state is written in both branches so a recycled row never keeps another
			// contact's tick. For example, an entry mapped to false gives an unchecked box.
			if (null != mSelectMap
					&& null != mSelectMap.get(vo.getOrganizeId())
					&& mSelectMap.get(vo.getOrganizeId()).booleanValue())
				vh.selectCb.setChecked(true);
			else {
				vh.selectCb.setChecked(false);
			}
			// 只有明确标记为不可用的联系人才禁用勾选
			if ((null == mEnabledMap || null == mEnabledMap.get(vo.getOrganizeId()) || mEnabledMap.get(vo.getOrganizeId()))	) {
				vh.selectCb.setEnabled(true);
			} else {
				vh.selectCb.setEnabled(false);
			}
			
			vh.nameTv.setText(vo.getName());
			
			String headImgPath = "";
			
			ImageLoader.getInstance().displayImage(headImgPath, vh.iconIv, options); 
		} else if (type == 1) {	
			// For a name "Sales" with number 12, the row reads "Sales(12)". Its checkbox is
			// hidden.
			vh.selectCb.setVisibility(View.GONE);
			vh.nameTv.setText(vo.getName() + "(" + vo.getNumber() + ")");
			vh.iconIv.setImageResource(R.drawable.ic_launcher);
		}

		// The header shows only on the first row of its section. If a section starts at position
		// 5, row 5 shows the sort key and row 6 hides the header layout.
		int section = mIndexer.getSectionForPosition(position);
		if (position == mIndexer.getPositionForSection(section)) {
			vh.sortKeyTv.setText(vo.getSortKey());
			vh.sortKeyLayout.setVisibility(View.VISIBLE);
		} else
			vh.sortKeyLayout.setVisibility(View.GONE);

		return convertView;
	}

	public void setIndexer(SectionIndexer indexer) {
		mIndexer = indexer;
	}

}
