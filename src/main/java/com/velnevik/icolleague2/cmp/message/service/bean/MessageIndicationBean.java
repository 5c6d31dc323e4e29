package com.velnevik.icolleague2.cmp.message.service.bean;

import com.velnevik.icolleague2.cmp.message.model.SysInfoBean;

/**
 * The JSON content of a command or system-notice record, {id, chatId, userId, value, disp}
 * (read with Gson); the same shape as SysInfoBean, plus the text to show.
 */
public class MessageIndicationBean extends SysInfoBean {

	/**
	 * Null when the JSON has no disp key.
	 */
	private String disp;

	public String getDisp() {
		return disp;
	}

	/**
	 * id, chatId, userId and value are fields inherited from SysInfoBean; these getters only
	 * expose them.
	 */
	public String getId() {
		return id;
	}

	public String getChatId() {
		return chatId;
	}

	public String getUserId() {
		return userId;
	}

	public String getValue() {
		return value;
	}
}
