/*
 * Serializable, mutable holder for one chat room. It keeps the room's identity, title and type,
 * state flags, and the fields of the latest message: sender, content, id, time, and message, mime
 * and send types. It also keeps the member list and ordering data. Every field has a plain getter
 * and setter with no checks, so nulls and any int or long pass through unchanged. The enum-typed
 * fields use the entity enums of this package.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.Serializable;
import java.util.List;

public class ChatRoomEntity implements Serializable{

	/**
	 * Fixed stream version id. Changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -5095816294242946734L;

	private String chatId;// 会话Id
	private String createrId;// 创建者Id
	private String title;// 会话的标题
	private ChatEntityType chatType; // 会话类型
	private boolean enabled; // 当前会话是否允许用户进入或者是有效的 false：表示已解散的讨论组 true：表示可以正常使用
	/**
	 * Plain int counter; the setter stores any value as given, negatives included.
	 */
	private int noticeCount;
	private long sendTime;
	private String senderId;
	private String content;
	private String messageId;
	private MessageEntityType messageType;
	private String senderName;
	private String introduction;
	private boolean isOuterVisible;
	/**
	 * Kept as an int rather than a boolean, and isTop() returns the raw int, so callers compare it
	 * against numbers, not true/false.
	 */
	private int isTop;
	private String headPicPath;
	private long createTime;
	private MimeEntityType mimeType;
	private SendEntityStatus sendStatus;
	private boolean isVisible;
	/**
	 * Members as protocol ChatMember objects. The setter keeps the caller's list reference, so
	 * later changes to that list show through this entity.
	 */
	private List<IcolleagueProtocol.ChatMember> member;
	private long lastAction;
	private String menu;
	private int orderNumber;
	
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
	public ChatEntityType getChatType() {
		return chatType;
	}
	public void setChatType(ChatEntityType chatType) {
		this.chatType = chatType;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public int getNoticeCount() {
		return noticeCount;
	}
	public void setNoticeCount(int noticeCount) {
		this.noticeCount = noticeCount;
	}
	/**
	 * Static accessor for the serial version constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public String getSenderId() {
		return senderId;
	}
	public String getSenderName() {
		return senderName;
	}
	public String getContent() {
		return content;
	}
	public long getSendTime() {
		return sendTime;
	}
	public String getMessageId() {
		return messageId;
	}
	public MessageEntityType getMessageType() {
		return messageType;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setMessageType(MessageEntityType messageType) {
		this.messageType = messageType;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public boolean isOuterVisible() {
		return isOuterVisible;
	}
	public void setOuterVisible(boolean isOuterVisible) {
		this.isOuterVisible = isOuterVisible;
	}
	/**
	 * Named like a boolean getter but returns int. JavaBeans introspection accepts the is-prefix
	 * only for boolean, so bean tools will not pair this with setTop as a property.
	 */
	public int isTop() {
		return isTop;
	}
	public void setTop(int isTop) {
		this.isTop = isTop;
	}
	public String getHeadPicPath() {
		return headPicPath;
	}
	public void setHeadPicPath(String headPicPath) {
		this.headPicPath = headPicPath;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public MimeEntityType getMimeType() {
		return mimeType;
	}
	public void setMimeType(MimeEntityType mimeType) {
		this.mimeType = mimeType;
	}
	public SendEntityStatus getSendStatus() {
		return sendStatus;
	}
	public void setSendStatus(SendEntityStatus sendStatus) {
		this.sendStatus = sendStatus;
	}
	public boolean isVisible() {
		return isVisible;
	}
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}
	public long getLastAction() {
		return lastAction;
	}
	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}
	/**
	 * Returns the stored list reference itself, which is null if setMember was never called.
	 */
	public List<IcolleagueProtocol.ChatMember> getMember() {
		return member;
	}
	public void setMember(List<IcolleagueProtocol.ChatMember> member) {
		this.member = member;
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
