/*
 * Synchronized lazy holder for the chat room local and net services. The first getInstance call
 * constructs the object and runs init inside the class lock, so no caller gets it before both
 * services exist. Later calls return the same object, so all callers share the same two service
 * instances.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

public class ChatRoomControlBizService {
	
	private static ChatRoomControlBizService instance;
	
	private ChatRoomControlLocalService chatRoomControlLocalService;
	
	private ChatRoomControlNetService chatRoomControlNetService;
	
	private ChatRoomControlBizService(){
		
	}
	
	public static synchronized ChatRoomControlBizService getInstance(){
		if(instance==null){
			instance = new ChatRoomControlBizService();
			instance.init();
		}
		return instance;
	}
	
	private void init(){
		chatRoomControlLocalService = new ChatRoomControlLocalService();
		chatRoomControlNetService = new ChatRoomControlNetService();
	}

	public ChatRoomControlLocalService getChatRoomControlLocalService() {
		return chatRoomControlLocalService;
	}

	public ChatRoomControlNetService getChatRoomControlNetService() {
		return chatRoomControlNetService;
	}
	
	
}
