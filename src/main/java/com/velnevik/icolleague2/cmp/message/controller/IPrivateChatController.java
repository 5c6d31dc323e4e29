/*
 * Opens a private chat screen from a prepared intent, starting either from an unread message or
 * from a contact to chat with.
 */
package com.velnevik.icolleague2.cmp.message.controller;

import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.model.MessageVo;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;

public interface IPrivateChatController {

	void openPrivateChatActivity(Intent chatIntent, MessageVo unReadMessageVo);
	void openPrivateChatActivity(Intent chatIntent, ContactVo contactVo);
}
