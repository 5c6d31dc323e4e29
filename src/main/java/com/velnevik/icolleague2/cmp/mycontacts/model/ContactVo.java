/*
 * Serializable pair of a user id and a user name for one selected contact, with nothing beyond
 * getters and setters.
 */
package com.velnevik.icolleague2.cmp.mycontacts.model;

import java.io.Serializable;

/**
 * 选中的联系人：选人界面返回给沟通模块（NAME_LIST），建群、加成员、发起单聊时使用
 */
public class ContactVo implements Serializable {

	/**
	 * Fixed at 1, so serialized forms of this class always carry the same version id.
	 */
	private static final long serialVersionUID = 1L;
	private String contactId;		//用户id
	private String contactName;		//用户名称

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
}
