package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 
 * 观察者接口
 *
 */
public interface IResourceObserver {

	/**
	 * 接受消息
	 * @param resourceMessage
	 */
	public void notifyMessage(ResourceMessage resourceMessage);
}
