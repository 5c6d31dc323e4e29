/*
 * Serializable holder for one chat member. It pairs member and chat ids with a contact's id and
 * name, a MemberLevel role, an ActiveStatus and a last-action time, all reached only through
 * getters and setters.
 */
package com.velnevik.icolleague2.cmp.message.model;

import java.io.Serializable;

/**
 * 群成员对象
 *
 */
public class ChatMemberVo implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 6972908759188775694L;
	private String memberId;		//组员id
	private String chatId;			//chatid
	private String contactId;		//用户id
	private String contactName;	//用户名称
	private MemberLevel level;		//组员角色
	/**
	 * Stored as the enum; its integer code comes from ActiveStatus.getVlaue.
	 */
	private ActiveStatus activeStatus;	//当前用户状态
	private long lastAction;			//用户最后活跃时间
	private boolean isOuter;			//是否为外部用户

	public String getMemberId() {
		return memberId;
	}
	
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	
	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getContactId() {
		return contactId;
	}
	
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
	
	public MemberLevel getLevel() {
		return level;
	}
	
	public void setLevel(MemberLevel level) {
		this.level = level;
	}
	
	public ActiveStatus getActiveStatus() {
		return activeStatus;
	}
	
	public void setActiveStatus(ActiveStatus activeStatus) {
		this.activeStatus = activeStatus;
	}
	
	public long getLastAction() {
		return lastAction;
	}
	
	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public boolean isOuter() {
		return isOuter;
	}

	/**
	 * isOuter and setOuter follow the bean convention for a boolean property named outer.
	 */
	public void setOuter(boolean outer) {
		isOuter = outer;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
