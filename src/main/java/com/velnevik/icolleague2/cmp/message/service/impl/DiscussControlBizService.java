/*
 * Lazy holder for the discussion local and net services. The first getInstance call that finds no
 * instance constructs one and runs init right away, so both services exist before it is returned.
 * Later calls return the stored object and its two service instances.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

public class DiscussControlBizService {
	
	private static DiscussControlBizService instance;
	
	private DiscussControlLocalService discussControlLocalService;
	
	private DiscussControlNetService discussControlNetService;
	
	private DiscussControlBizService(){
		
	}
	
	public static DiscussControlBizService getInstance(){
		if(instance==null){
			instance = new DiscussControlBizService();
			instance.init();
		}
		return instance;
	}
	
	private void init(){
		discussControlLocalService = new DiscussControlLocalService();
		discussControlNetService = new DiscussControlNetService();
	}

	public DiscussControlLocalService getDiscussControlLocalService() {
		return discussControlLocalService;
	}

	public DiscussControlNetService getDiscussControlNetService() {
		return discussControlNetService;
	}
	
	
}
