/*
 * Passes resource task messages to the observers of the ResourceMessageSubject singleton. The
 * finished and progress paths do exactly the same thing, so observers must tell the two cases
 * apart from the ResourceMessage itself.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;

/**
 * @Title: TaskMessageProcessor
 * @Description 负责处理任务的消息，并通知给相关观察者
 */
public class TaskMessageProcessor {


    /**
     * 任务完成后通知
     */
    public void processResourceTaskFinished(ResourceMessage resourceMessage) {
        ResourceMessageSubject.getInstance().notifyObservers(resourceMessage);
    }

    /**
     * 任务进度更新
     */
    public void processResourceTaskProgress(ResourceMessage resourceMessage) {
    	ResourceMessageSubject.getInstance().notifyObservers(resourceMessage);
    }
}
