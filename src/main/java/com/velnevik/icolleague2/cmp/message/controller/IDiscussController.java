/*
 * Opens a discussion chat screen from a prepared intent and chat id.
 */
package com.velnevik.icolleague2.cmp.message.controller;

import android.content.Intent;

public interface IDiscussController {

	void openDiscussChatActivity(Intent chatIntent, String chatId);
}
