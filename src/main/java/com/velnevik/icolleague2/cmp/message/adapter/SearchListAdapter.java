/*
 * Expandable adapter for local search results. Groups come from groupArray. Each group's children
 * are looked up in childArray by the integer value of the group's chat entity type, and a missing
 * key gives an empty group. A group shows at most four child rows: three results, with position 3
 * always drawn as a "more" row titled from the group, whatever result sits there. Rows reuse
 * search_item, so getChildView resets the visibility of every field on each bind.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地消息搜索结果：按会话类型分组，每组的子项按分组的类型值从 childArray 中取；
 * 每组最多 4 行，第 4 行（位置 3）显示为“更多”，点击后由搜索页打开该组的全部结果
 */
public class SearchListAdapter extends BaseExpandableListAdapter {

	/** 每组预览的行数，超过时最后一行为“更多” */
	private static final int MORE_POSITION = 3;

	private final LayoutInflater inflater;
	private final ArrayList<SearchListGroupUiVo> groupArray;
	/**
	 * Keyed by ChatEntityType value; several groups with the same type would show the same
	 * children.
	 */
	private final HashMap<Integer, ArrayList<SearchListItemUiVo>> childArray;
	private final DisplayImageOptions displayOption;

	public SearchListAdapter(ArrayList<SearchListGroupUiVo> groupArray, HashMap<Integer, ArrayList<SearchListItemUiVo>> childArray, Context context) {
		this.groupArray = groupArray;
		this.childArray = childArray;
		this.inflater = LayoutInflater.from(context);
		int listImgHead = R.drawable.list_img_selfish;
		displayOption = new DisplayImageOptions.Builder().showImageOnLoading(listImgHead).showImageForEmptyUri(listImgHead)
				.showImageOnFail(listImgHead).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Returns a fresh empty list for a missing key, so callers need no null check.
	 */
	private ArrayList<SearchListItemUiVo> children(int groupPosition) {
		ArrayList<SearchListItemUiVo> list = childArray.get(groupArray.get(groupPosition).getChatEntityType().getValue());
		return list == null ? new ArrayList<SearchListItemUiVo>() : list;
	}

	@Override
	public int getGroupCount() {
		return groupArray == null ? 0 : groupArray.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Examples: 10 results give 4 rows (3 results and "more"), 3 results give 3 rows with no
		// "more", and exactly 4 results give 4 rows whose fourth is shown as "more".
		return Math.min(children(groupPosition).size(), MORE_POSITION + 1);
	}

	@Override
	public SearchListGroupUiVo getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public SearchListItemUiVo getChild(int groupPosition, int childPosition) {
		return children(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only unique within a group; hasStableIds returns false, so the list does not
		// rely on it.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_group, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.search_group_title);
		title.setText(groupArray.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, parent, false);
		}
		ImageView headImg = (ImageView) convertView.findViewById(R.id.search_headImg);
		TextView title = (TextView) convertView.findViewById(R.id.search_title);
		TextView tips = (TextView) convertView.findViewById(R.id.search_item_tips);
		TextView content = (TextView) convertView.findViewById(R.id.search_content);
		TextView time = (TextView) convertView.findViewById(R.id.search_time_tv);
		time.setVisibility(View.GONE);

		// A recycled view may have been either kind of row, so each branch sets the visibility of
		// all four fields.
		if (childPosition == MORE_POSITION) {
			headImg.setVisibility(View.GONE);
			content.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			tips.setVisibility(View.VISIBLE);
			tips.setText("更多相关" + groupArray.get(groupPosition).getTitle());
			return convertView;
		}
		headImg.setVisibility(View.VISIBLE);
		content.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		tips.setVisibility(View.GONE);

		SearchListItemUiVo item = getChild(groupPosition, childPosition);
		title.setText(item.getTitle());
		content.setText(item.getContent());
		String headUrl;
		// The avatar depends on chat type: the contact head by creator id for private chats, the
		// public-number head by creator id for subscriptions, otherwise the chat head by chat id.
		ChatType chatType = item.getChatRoomVo().getChatType();
		if (ChatType.PRIVATE.equals(chatType)) {
			headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getChatRoomVo().getCreaterId());
		} else if (ChatType.SUBSCRIBE.equals(chatType)) {
			headUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(item.getChatRoomVo().getCreaterId());
		} else {
			headUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(item.getChatId());
		}
		ImageLoader.getInstance().displayImage(headUrl, headImg, displayOption);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every row reports selectable, including "more", so the list delivers child clicks for
		// all of them.
		return true;
	}
}
