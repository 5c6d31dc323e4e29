/*
 * Synchronized lazy holder for the group local and net services. The first getInstance call
 * constructs the object and runs init inside the class lock, so callers never receive it with null
 * services. Later calls return the same object and the same pair of services.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

public class GroupControlBizService {
	private static GroupControlBizService instance;
	
	private  GroupControlLocalService groupControlLocalService;
	
	private GroupControlNetService groupControlNetService;
	
	private GroupControlBizService(){
		
	}
	
	public synchronized static GroupControlBizService getInstance(){
		if(instance==null){
			instance = new GroupControlBizService();
			instance.init();
		}
		return instance;
	}
	
	private void init(){
		groupControlLocalService = new GroupControlLocalService();
		groupControlNetService = new GroupControlNetService();
	}

	public GroupControlLocalService getGroupControlLocalService() {
		return groupControlLocalService;
	}

	public GroupControlNetService getGroupControlNetService() {
		return groupControlNetService;
	}
	
	
}
