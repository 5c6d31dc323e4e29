/*
 * Mutable holder for one row of the chat list, joining the chat's own settings (id, creator,
 * title, type, picture, introduction, visibility, pinning, order, menu, open target) with a
 * summary of its latest message (sender, content, time, id, type, MIME type, send state) and an
 * unread count. Its natural ordering reads only sendTime; no other field, including lastAction,
 * createTime, top or orderNumber, takes part in compareTo.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MessageType;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.message.model.SendStatus;

/**
 * A row of the chat list as the screens show it (chat room settings plus its latest message).
 * Sorted newest first.
 */
public class ChatRoomUiVo implements Comparable<ChatRoomUiVo> {

	private String chatId;
	private String createrId;
	private String title;
	private ChatType chatType;
	/**
	 * Kept apart from sendTime; it plays no part in ordering.
	 */
	private long lastAction;
	private boolean enabled;
	private String headPicPath;
	/**
	 * A primitive, so an unset count reads as 0.
	 */
	private int noticeCount;
	/**
	 * senderId, messageId, messageType, menu, openType, openUrl and bage have setters but no
	 * getters in this class.
	 */
	private String senderId;
	private String senderName;
	private String content;
	/**
	 * The only field compareTo reads; rows with the same sendTime compare equal even when their
	 * chats differ, and a stable sort such as List.sort then keeps their previous order.
	 */
	private long sendTime;
	private String messageId;
	private MessageType messageType;
	private String introduction;
	private boolean outerVisible;
	/**
	 * An int, not a boolean, though it is read through isTop; callers compare it with a number.
	 */
	private int top;
	private long createTime;
	private MimeType mimeType;
	private SendStatus sendStatus;
	private boolean visible;
	private String menu;
	/**
	 * Not used by compareTo; ordering by it must be done by the caller with its own comparator.
	 */
	private int orderNumber;
	private String openType;
	private String openUrl;
	private String bage;

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getCreaterId() {
		return createrId;
	}

	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public long getLastAction() {
		return lastAction;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHeadPicPath() {
		return headPicPath;
	}

	public void setHeadPicPath(String headPicPath) {
		this.headPicPath = headPicPath;
	}

	public int getNoticeCount() {
		return noticeCount;
	}

	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public boolean isOuterVisible() {
		return outerVisible;
	}

	public void setOuterVisible(boolean outerVisible) {
		this.outerVisible = outerVisible;
	}

	/**
	 * Returns the raw int flag as stored by setTop.
	 */
	public int isTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public SendStatus getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(SendStatus sendStatus) {
		this.sendStatus = sendStatus;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMenu(String menu) {
		this.menu = menu;
	}

	public int getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(int orderNumber) {
		this.orderNumber = orderNumber;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	public void setBage(String bage) {
		this.bage = bage;
	}

	@Override
	public int compareTo(ChatRoomUiVo another) {
		// The arguments are swapped (another first) to sort newest first: a row sent at 2000 comes
		// before one sent at 1000, since compare(1000, 2000) is negative. Long.compare avoids the
		// overflow that casting a difference of two longs to int could hit.
		return Long.compare(another.sendTime, sendTime);
	}
}
