/*
 * Adapter for group chats returned by a server search as protocol ChatForSearch objects, using the
 * search_item row layout. Each bind hides the time field, shows the member count in the tips field
 * (12 members gives "(12人)") and the description as content. It loads the avatar by chat id
 * through Universal Image Loader, with a default image for loading, empty and failed cases.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 服务器上搜到的同事群：头像、群名、人数和群介绍
 */
public class SearchColleagueAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * Kept as given; a null list counts as empty in getCount, but getItem and getView assume a
	 * non-null list.
	 */
	private final List<IcolleagueProtocol.ChatForSearch> chatList;
	private final DisplayImageOptions displayOption;

	public SearchColleagueAdapter(Context context, List<IcolleagueProtocol.ChatForSearch> chatList) {
		this.inflater = LayoutInflater.from(context);
		this.chatList = chatList;
		int listImgHead = R.drawable.list_img_selfish;
		displayOption = new DisplayImageOptions.Builder().showImageOnLoading(listImgHead).showImageForEmptyUri(listImgHead)
				.showImageOnFail(listImgHead).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return chatList == null ? 0 : chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_item, parent, false);
		}
		// Views are looked up on every bind, since this adapter keeps no view holder in the row's
		// tag.
		ImageView headImg = (ImageView) convertView.findViewById(R.id.search_headImg);
		TextView title = (TextView) convertView.findViewById(R.id.search_title);
		TextView tips = (TextView) convertView.findViewById(R.id.search_item_tips);
		TextView content = (TextView) convertView.findViewById(R.id.search_content);
		convertView.findViewById(R.id.search_time_tv).setVisibility(View.GONE);

		IcolleagueProtocol.ChatForSearch chat = chatList.get(position);
		title.setText(chat.getTitle());
		// Made visible on every bind, because this row layout is also used by SearchListAdapter,
		// where the tips field is shown or hidden per row.
		tips.setVisibility(View.VISIBLE);
		tips.setText("(" + chat.getMemberSize() + "人)");
		content.setText(chat.getDesc());
		// The chat id alone picks the avatar URL, whatever the group's type.
		ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chat.getChatId()), headImg, displayOption);
		return convertView;
	}
}
