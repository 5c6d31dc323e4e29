/*
 * Adapter for the conversation list. It binds one ChatRoomUiVo per row through a ViewHolder cached
 * in the row's tag. Each bind sets the title, a chat-time string, a summary line from
 * getContentText, a background for pinned rows, an unread badge and an avatar. System and app
 * conversations use fixed drawables. Other conversations load a URL through the shared Universal
 * Image Loader, with a default avatar for the loading, empty and failed cases. setChatRoomList
 * swaps in a new list and refreshes, turning null into an empty list.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 沟通列表适配器：每个会话一行，显示头像、标题、最后一条消息、时间和未读数；
 * 系统消息和应用消息两行使用各自的图标，置顶的会话底色不同
 */
public class MessageAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private List<ChatRoomUiVo> chatRoomList;
	/**
	 * Built once and shared by every row, with memory and disk caching so scrolling back reuses
	 * loaded avatars.
	 */
	private final DisplayImageOptions options;

	public MessageAdapter(Context context, List<ChatRoomUiVo> chatRoomList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_selfish)
				.showImageForEmptyUri(R.drawable.list_img_selfish).showImageOnFail(R.drawable.list_img_selfish)
				.cacheInMemory(true).cacheOnDisk(true).build();
		setChatRoomList(chatRoomList);
	}

	public void setChatRoomList(List<ChatRoomUiVo> chatRoomList) {
		if (chatRoomList == null) {
			this.chatRoomList = new ArrayList<ChatRoomUiVo>();
		} else {
			this.chatRoomList = chatRoomList;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return chatRoomList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatRoomList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_list_item, parent, false);
			holder = new ViewHolder();
			holder.headIv = (ImageView) convertView.findViewById(R.id.message_fragment_head_iv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.message_fragment_title_tv);
			holder.contentTv = (TextView) convertView.findViewById(R.id.message_fragment_content_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
			holder.badgeTv = (TextView) convertView.findViewById(R.id.message_fragment_badge_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ChatRoomUiVo vo = chatRoomList.get(position);
		ChatType chatType = vo.getChatType();

		holder.titleTv.setText(vo.getTitle() == null ? "" : vo.getTitle());
		// A send time of 0 or less shows no time at all, rather than a formatted epoch.
		holder.timeTv.setText(vo.getSendTime() > 0 ? TimeUtil.getChatTime(vo.getSendTime()) : "");
		holder.contentTv.setText(getContentText(vo));
		// isTop returns an int, and only 1 counts as pinned. The background is set on every bind
		// because recycled rows keep their old one.
		convertView.setBackgroundResource(vo.isTop() == 1 ? R.color.message_list_top_bg : R.color.message_list_bg);

		// 未读数：应用消息只有红点，其他会话显示数字
		int count = vo.getNoticeCount();
		// Examples: 0 hides the badge, 5 shows "5" and 150 shows "99+". An APP row with any
		// positive count shows an empty badge.
		if (count <= 0) {
			holder.badgeTv.setVisibility(View.GONE);
		} else {
			holder.badgeTv.setVisibility(View.VISIBLE);
			holder.badgeTv.setText(ChatType.APP.equals(chatType) ? "" : (count > 99 ? "99+" : String.valueOf(count)));
		}

		if (ChatType.SYS.equals(chatType)) {
			// Cancels any load still pending for this recycled view, so a late avatar from an
			// earlier row cannot replace the fixed icon.
			ImageLoader.getInstance().cancelDisplayTask(holder.headIv);
			holder.headIv.setImageResource(R.drawable.list_img_sysmsg);
		} else if (ChatType.APP.equals(chatType)) {
			ImageLoader.getInstance().cancelDisplayTask(holder.headIv);
			holder.headIv.setImageResource(R.drawable.list_img_appmsg);
		} else {
			String url;
			// Avatar source in order: an explicit head picture path, then the contact head by
			// creator id for private chats, otherwise the chat head by chat id.
			if (!TextUtils.isEmpty(vo.getHeadPicPath())) {
				url = vo.getHeadPicPath();
			} else if (ChatType.PRIVATE.equals(chatType)) {
				url = ConfigUtil.getInst().getDownloadContactHeadUrl(vo.getCreaterId());
			} else {
				url = ConfigUtil.getInst().getDownloadChatHeadUrl(vo.getChatId());
			}
			ImageLoader.getInstance().displayImage(url, holder.headIv, options);
		}
		return convertView;
	}

	/**
	 * 最后一条消息的摘要：附件显示类型，群聊前面加发送人，发送失败的前面加标记
	 */
	private String getContentText(ChatRoomUiVo vo) {
		String text;
		MimeType mimeType = vo.getMimeType();
		// Attachment types are checked first, so an image message shows "[图片]" even when its
		// content is set.
		if (MimeType.AUDIO.equals(mimeType)) {
			text = "[语音]";
		} else if (MimeType.IMAGE.equals(mimeType)) {
			text = "[图片]";
		} else if (MimeType.APPLICATION.equals(mimeType)) {
			text = "[文件]";
		} else if (MimeType.VIDEO.equals(mimeType)) {
			text = "[视频]";
		} else if (ChatType.SYS.equals(vo.getChatType()) && !TextUtils.isEmpty(vo.getContent())) {
			// 系统消息的内容是 JSON，只显示其中的 disp 文字（与通知栏一致）
			text = new Gson().fromJson(vo.getContent(), MessageIndicationBean.class).getDisp();
		} else {
			text = vo.getContent() == null ? "" : vo.getContent();
		}
		// The sender prefix needs a sender name, non-empty text and a COLLEAGUE or DISCUSS chat.
		// Example: sender "A" and text "hi" give "A:hi".
		ChatType chatType = vo.getChatType();
		if (!TextUtils.isEmpty(vo.getSenderName()) && !TextUtils.isEmpty(text)
				&& (ChatType.COLLEAGUE.equals(chatType) || ChatType.DISCUSS.equals(chatType))) {
			text = vo.getSenderName() + ":" + text;
		}
		// Applied last, so the marker comes before any sender prefix: "[发送失败]A:hi".
		if (SendStatus.SEND_FAIL.equals(vo.getSendStatus())) {
			text = "[发送失败]" + text;
		}
		return text;
	}

	static class ViewHolder {
		ImageView headIv;
		TextView titleTv;
		TextView contentTv;
		TextView timeTv;
		TextView badgeTv;
	}
}
