/*
 * Binds message search results to a flat list, one row per MessageUiVo, showing a shared title, a
 * preview built from the message's MIME type, the send time and the sender's avatar. getView
 * inflates search_item only when no recycled view is passed, and stores an ItemViewHolder as the
 * view's tag so later binds skip the id lookups. The title is one field for the whole adapter and
 * is read at bind time. setTitle does not notify the list, so a new title appears only on rows
 * bound afterwards.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.service.util.MessageUtil;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchListDetailAdapter extends BaseAdapter{
	private ArrayList<MessageUiVo> messageUiVos;
	private Context context;
	private LayoutInflater inflater;
	private String title;
	
	public SearchListDetailAdapter(ArrayList<MessageUiVo> messageUiVos, Context context) {
		this.messageUiVos = messageUiVos;

		this.context = context;
		
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getItem or getView for it.
		return this.messageUiVos != null ? this.messageUiVos.size() : 0;
	}

	@Override
	public MessageUiVo getItem(int position) {
		// A position past the end throws from ArrayList.get. getView calls this inside its try
		// block, so the exception is absorbed there.
		return this.messageUiVos != null ?
				this.messageUiVos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView == null) {  
			convertView = inflater.inflate(R.layout.search_item, null,false);  
			holder = ItemViewHolder.create(convertView);
			convertView.setTag(holder);
	    } else {  
			holder = (ItemViewHolder) convertView.getTag();
	    }
		// Any exception while binding is printed and swallowed. The row is still returned and
		// keeps whatever the recycled view showed before.
		try {
			MessageUiVo messageUiVo = this.getItem(position);
			if (messageUiVo != null) {
				// Every row gets the same title. It is null until setTitle is called.
				holder.searchTitle.setText(this.title);
				StringBuffer msg = new StringBuffer();
				String msgStr = messageUiVo.getContent();
				MimeType mimeType = messageUiVo.getMimeType();
				// Audio, image, file and video messages show a fixed bracketed label instead of
				// their raw content.
				if (mimeType == MimeType.AUDIO) {
					msg.append("[语音]");
				} else if (mimeType == MimeType.IMAGE) {
					msg.append("[图片]");
				} else if (mimeType == MimeType.APPLICATION) {
					msg.append("[文件]");
				} else if (mimeType == MimeType.VIDEO) {
					msg.append("[视频]");
				} else if (mimeType == MimeType.EXPANDTEXT) {
					// For EXPANDTEXT the content is JSON, and its "type" key picks the preview. A
					// null type would make the String switch throw NullPointerException, which the
					// catch below absorbs.
					String expandContent = MessageUtil.getStringFromJson(msgStr, "type");
					switch (expandContent) {
					case "wcShare":
						// The share title sits one level down: it is read from the JSON string
						// held in the "data" key.
						String data = MessageUtil.getStringFromJson(msgStr, "data");		
						msg.append("[分享]" + MessageUtil.getStringFromJson(data, "title"));
						break;

					case "news":
						String data_news = MessageUtil.getStringFromJson(msgStr, "data");
						// News previews use the "summary" found through the array helper on the
						// nested "data" JSON.
						String newMsg = MessageUtil.getStringFromJsonArray(data_news, "summary");
						msg.append(newMsg);
						break;
						
					case "xiaoyu":
						
						msg.append("[视频会议]");
						
						break;
					// Unknown expand types leave the preview empty.
					default:

						break;
					}
				} else {
					// Without this guard, StringBuffer.append(null) would display the four
					// characters "null".
					if (msgStr == null) {
						msgStr = "";
					}
					msg.append(msgStr);
				}
				holder.searchContent.setText(msg.toString());
				holder.searchTimetv.setText(TimeUtil.getChatTime(messageUiVo.getSendTime()));
				//发送者头像
				String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(messageUiVo.getSenderId());
				// One drawable serves for loading, for an empty URL and for failure. The options
				// are rebuilt on every bind, with memory and disk caching on.
				int listImgHead = R.drawable.list_img_selfish;
				DisplayImageOptions displayOption = new DisplayImageOptions.Builder().showImageOnLoading(listImgHead).showImageForEmptyUri(listImgHead)
						.cacheInMemory(true).cacheOnDisk(true).showImageOnFail(listImgHead).build();
				ImageLoader.getInstance().displayImage(headUrl, holder.searchHeadImg, displayOption);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * Caches the row's child views. searchTips is looked up but never written by this adapter.
	 */
	private static class ItemViewHolder {
		public final ImageView searchHeadImg;
		public final TextView searchTitle;
		//文本显示的是聊天消息
		public final TextView searchContent;
		public final TextView searchTips;
		//文本显示消息发送时间
		public final TextView searchTimetv;

		private ItemViewHolder(ImageView searchHeadImg, TextView searchTitle,
				TextView searchContent, TextView searchTips,
				TextView searchTimetv) {
			super();
			this.searchHeadImg = searchHeadImg;
			this.searchTitle = searchTitle;
			this.searchContent = searchContent;
			this.searchTips = searchTips;
			this.searchTimetv = searchTimetv;
		}
		
		
		/**
		 * Each field is whatever findViewById returns for its id, so a layout without that id
		 * leaves the field null.
		 */
		public static ItemViewHolder create(View rootView) {
			ImageView searchHeadImg = (ImageView) rootView.findViewById(R.id.search_headImg);
			TextView searchTitle = (TextView) rootView.findViewById(R.id.search_title);
			TextView searchTips  = (TextView) rootView.findViewById(R.id.search_item_tips);
			TextView searchContent  = (TextView) rootView.findViewById(R.id.search_content);
			TextView searchTimetv = (TextView) rootView.findViewById(R.id.search_time_tv);
			return new ItemViewHolder(searchHeadImg, searchTitle, searchContent, searchTips, searchTimetv);
		}
	}
}
