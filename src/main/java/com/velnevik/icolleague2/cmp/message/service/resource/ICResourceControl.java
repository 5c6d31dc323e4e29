/*
 * Owns one ICResourceClient and turns its callbacks into ResourceMessage notices for
 * MessageBizControl. Each instance starts its own scheduler thread in the constructor, and that
 * thread runs until stop. download and upload both queue the task under the session key and differ
 * only in the log line. notifyFinished and notifyProgress copy the task fields into a new message
 * on each call.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 * 
 * 资源控制中心
 *
 */
public class ICResourceControl{

	private ICResourceClient iCResourceClient;
	public ICResourceIndexService iCResourceIndexService;

	/**
	 * Order matters: init runs before the thread starts, because run uses the map and worker
	 * queue, and the control is set before any worker can report.
	 */
	public ICResourceControl(){
		iCResourceClient = new ICResourceClient();
		iCResourceClient.init();
		iCResourceClient.setICResourceControl(this);
		new Thread(iCResourceClient).start();
	}

	public void finalize() throws Throwable {
	}

	/**
	 * Only flags the scheduler loop to stop; worker threads already started are not touched.
	 */
	public void stop(){
		iCResourceClient.close();
	}

	public void setFirstTaskChatId(String fastChatId){
		iCResourceClient.setFirstTaskChatId(fastChatId);
	}
	
	public void removeFirstTaskChatId(){
		iCResourceClient.removeFirstChatId();
	}
	
	public String getFirstTaskChatId(){
		return iCResourceClient.getFirstTaskChatId();
	}
	
	public void download(String sessionKey, ResourceTask task) {
		iCResourceClient.addTask(sessionKey, task);
		LogUtil.getInstance().info(LogLevel.DEBUG, "downTask 新增下载任务  ： attachID:" + task.getTempAttachId());
	}

	public void upload(String sessionKey, ResourceTask task) {
		iCResourceClient.addTask(sessionKey, task);
		LogUtil.getInstance().info(LogLevel.DEBUG, "upTask 新增上传任务  ： attachID:" + task.getTempAttachId());
	}

	/**
	 * The success flag comes from the task result. On success the progress is forced to 100; on
	 * failure it stays at 0, but isFinish is still true.
	 */
	public void notifyFinished(ResourceTask resourceTask){
		ResourceMessage message = new ResourceMessage();
		message.setAttachId(resourceTask.getAttachId());
		message.setTempAttachId(resourceTask.getTempAttachId());
		message.setMessageId(resourceTask.getMessageId());
		message.setChatId(resourceTask.getChatId());
		message.setMethod(resourceTask.getMethod());
		message.setIsRetry(resourceTask.getIsRetry());
		message.setContent(resourceTask.getCont());
		message.setSuccess(resourceTask.getResult().isResult());
		message.setSourceFilePath(resourceTask.getSourceFilePath());
		message.setIsFinish(true);
		
		if(resourceTask.getResult().isResult()){
			message.setProgress(100);
			message.setIsSuccess(true);
		}
		
		MessageBizControl.getInstance().notifyResourceTaskFinished(message);
	}
	
	/**
	 * Progress notices set neither the success nor the finish flag, so ResourceMessageSubject
	 * keeps their observers registered.
	 */
	public void notifyProgress(ResourceTask resourceTask, float progressValue){
		ResourceMessage message = new ResourceMessage();
		message.setAttachId(resourceTask.getAttachId());
		message.setTempAttachId(resourceTask.getTempAttachId());
		message.setMessageId(resourceTask.getMessageId());
		message.setChatId(resourceTask.getChatId());
		message.setMethod(resourceTask.getMethod());
		message.setProgress(progressValue);
		message.setContent(resourceTask.getCont());		
		MessageBizControl.getInstance().notifyResourceTaskProgress(message);
	}
}
