/*
 * Holds the shared static DB util instances; reset() nulls all four and then resets the chat,
 * message, attach and chat-member managers.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

public class BaseDBUtil {

	protected static ChatDBUtil chatInstance;
	protected static ChatMemberDBUtil memberInstance;
	protected static MessageDBUtil msgInstance;
	protected static AttachDBUtil attachInstance;
	
	public static void reset(){
		chatInstance = null;
		memberInstance = null;
		msgInstance = null;
		attachInstance = null;
		ChatDBManager.reset();
		MessageDBManager.reset();
		AttachDBManager.reset();
		ChatMemberDBManager.reset();
	}
}
