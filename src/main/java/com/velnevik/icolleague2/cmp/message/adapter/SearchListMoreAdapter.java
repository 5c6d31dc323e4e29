/*
 * Feeds an ExpandableListView of search results: group headers come from groupArray and child rows
 * from childArray. Child lookups ignore groupPosition, so every expanded group shows the same full
 * childArray. A group row shows only its title. A child row shows a title, content and an avatar
 * whose URL is chosen by the chat type of the item's chat room. Both row kinds recycle views
 * through view holders kept in the view tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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

public class SearchListMoreAdapter extends BaseExpandableListAdapter{

	private Context context;
	private LayoutInflater inflater;
	private ExpandableListView expandableListView;
	/**
	 * These lists are package-visible and shared by all groups. The adapter keeps the caller's
	 * lists rather than copies.
	 */
	ArrayList<SearchListGroupUiVo> groupArray;
	ArrayList<SearchListItemUiVo> childArray;

	public SearchListMoreAdapter(ArrayList<SearchListGroupUiVo> groupArray, ArrayList<SearchListItemUiVo> childArray, Context context, ExpandableListView expandableListView) {
		this.groupArray = groupArray;
		this.childArray = childArray;
		
		this.context = context;
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.expandableListView = expandableListView;
	}

	@Override
	public int getGroupCount() {
		return this.groupArray != null ? this.groupArray.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// groupPosition is unused. With 2 groups and 3 children, each group expands to the same 3
		// rows.
		return this.childArray != null ? this.childArray.size() : 0;
	}

	@Override
	public SearchListGroupUiVo getGroup(int groupPosition) {
		// There is no null check here. A null groupArray reports zero groups, so the list requests
		// none.
		return this.groupArray.get(groupPosition);
	}

	@Override
	public SearchListItemUiVo getChild(int groupPosition, int childPosition) {
		// The child is chosen by childPosition alone, matching getChildrenCount.
		return this.childArray.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions. Because hasStableIds returns true, the list treats a position
		// as an item's identity while the arrays stay in the same order.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if(convertView==null){
			// A group view is inflated once and then rebound through its cached holder.
			convertView = inflater.inflate(R.layout.search_group, null,false);
			holder=GroupViewHolder.create(convertView);
			convertView.setTag(holder);
		}
		else{
			holder=(GroupViewHolder) convertView.getTag();
		}
		SearchListGroupUiVo groupVo = this.groupArray.get(groupPosition);
		holder.searchGroupTitle.setText(groupVo.getTitle());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.search_item, null,false);
			holder=ItemViewHolder.create(convertView);
			convertView.setTag(holder);
		}
		else{
			holder=(ItemViewHolder) convertView.getTag();
		}
		// Visibilities are set on every bind because a recycled row may carry state from another
		// row. The tips view is always hidden in this list.
		holder.searchHeadImg.setVisibility(View.VISIBLE);;
		holder.searchContent.setVisibility(View.VISIBLE);
		holder.searchTitle.setVisibility(View.VISIBLE);;
		holder.searchTips.setVisibility(View.GONE);
		SearchListItemUiVo searchListItemUiVo = this.childArray.get(childPosition);
		holder.searchTitle.setText(searchListItemUiVo.getTitle());
		holder.searchContent.setText(searchListItemUiVo.getContent());
		String headUrl;
		//如果是私聊
		if (searchListItemUiVo.getChatRoomVo().getChatType().equals(ChatType.PRIVATE)) {
			
			String createrId = searchListItemUiVo.getChatRoomVo().getCreaterId();
			
			headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(createrId);
		} 
		//如果是公众号
		else if (searchListItemUiVo.getChatRoomVo().getChatType().equals(ChatType.SUBSCRIBE)) {
			
			String creatorId = searchListItemUiVo.getChatRoomVo().getCreaterId();
			
			headUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(creatorId);
			
		} 
		//其他情况
		else {
			String chatId = searchListItemUiVo.getChatId();
			
			headUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(chatId);
		}
		
		// The placeholder covers loading, an empty URL and failure. Images are cached in memory
		// and on disk.
		int listImgHead = R.drawable.list_img_selfish;
		DisplayImageOptions displayOption = new DisplayImageOptions.Builder().showImageOnLoading(listImgHead).showImageForEmptyUri(listImgHead)
				.cacheInMemory(true).cacheOnDisk(true).showImageOnFail(listImgHead).build();
		ImageLoader.getInstance().displayImage(headUrl, holder.searchHeadImg, displayOption);
		
		return convertView;
	}
	/**
	 * Returns the numeric value of the group's chat entity type.
	 */
	private int getChatId(int groupPosition) {

		SearchListGroupUiVo data = this.groupArray.get(groupPosition);
		return data.getChatEntityType().getValue();
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets every child row receive click events.
		return true;
	}
	
	/**
	 * Holds only the title view of the search_group layout.
	 */
	private static class GroupViewHolder {
		public final TextView searchGroupTitle;
		private GroupViewHolder(TextView searchGroupTitle) {
			super();
			this.searchGroupTitle = searchGroupTitle;
		}
		
		public static GroupViewHolder create(View rootView) {
			TextView searchGroupTitle = (TextView) rootView.findViewById(R.id.search_group_title);
			return new GroupViewHolder(searchGroupTitle);
		}
	}
	
	/**
	 * Unlike the detail list's holder, this one has no time view, so child rows never show a send
	 * time.
	 */
	private static class ItemViewHolder {
		public final ImageView searchHeadImg;
		public final TextView searchTitle;
		public final TextView searchContent;
		public final TextView searchTips;

		private ItemViewHolder(ImageView searchHeadImg, TextView searchTitle,
				TextView searchContent, TextView searchTips) {
			super();
			this.searchHeadImg = searchHeadImg;
			this.searchTitle = searchTitle;
			this.searchContent = searchContent;
			this.searchTips = searchTips;
		}
		
		
		public static ItemViewHolder create(View rootView) {
			ImageView searchHeadImg = (ImageView) rootView.findViewById(R.id.search_headImg);
			TextView searchTitle = (TextView) rootView.findViewById(R.id.search_title);
			TextView searchTips  = (TextView) rootView.findViewById(R.id.search_item_tips);
			TextView searchContent  = (TextView) rootView.findViewById(R.id.search_content);
			return new ItemViewHolder(searchHeadImg, searchTitle, searchContent, searchTips);
		}
	}
}
