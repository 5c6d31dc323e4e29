/*
 * Opens a group chat screen from a prepared intent and chat id.
 */
package com.velnevik.icolleague2.cmp.message.controller;

import android.content.Intent;

public interface IGroupController {

	void openGroupChatActivity(Intent chatIntent, String chatId);
}
