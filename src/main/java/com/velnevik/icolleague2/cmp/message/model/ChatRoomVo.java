/*
 * Mutable data holder for one chat room, with no logic beyond storing values. Most fields are
 * private with getter and setter pairs. The last five are public and are read and written
 * directly, with no accessors. An unset field holds the Java default: 0, false or null.
 */
package com.velnevik.icolleague2.cmp.message.model;

/**
 * A chat room as the contact and group screens read it from chatroomtbl (ChatFactory.setChatRoomVo).
 */
public class ChatRoomVo {

	private String chatId;
	private String createrId;
	private String title;
	private ChatType chatType;
	private long lastAction;
	private boolean enabled;
	private String headPicPath;
	private int noticeCount;
	private String senderId;
	private String senderName;
	private String introduction;
	private boolean outerVisible;
	/**
	 * Kept as an int rather than a boolean and returned unchanged by isTop, so callers compare it
	 * to a value.
	 */
	private int top;
	private boolean visible;
	private long createTime;
	private String menu;
	private int orderNumber;
	/**
	 * This field and the four below have no accessors; callers use them directly.
	 */
	public String content;
	public long sendTime;
	public MimeType mimeType;
	public String sortKey;
	public boolean showIndex;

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

	/**
	 * Stores into senderId; the underscore name differs from the other setters.
	 */
	public void setSender_id(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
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
	 * Named like a boolean getter but returns the stored int as is.
	 */
	public int isTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getMenu() {
		return menu;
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
}
