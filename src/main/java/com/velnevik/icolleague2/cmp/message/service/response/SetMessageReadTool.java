/*
 * Marks one message read in the local message table when the bean's value is a positive integer.
 * An empty, zero or negative value is skipped, and for a non-numeric one only the stack trace is
 * printed.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.bean.SetMessageReadBean;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;

public class SetMessageReadTool {
	public static void setMessageRead(SetMessageReadBean setMessageReadBean) {
		try {
			String msgId = setMessageReadBean.id;
			String value = setMessageReadBean.value;
			if (!TextUtils.isEmpty(value) && Integer.valueOf(value) > 0) {
				MessageDBUtil.getInstance().updateMessageReadState(msgId);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

	}
}
