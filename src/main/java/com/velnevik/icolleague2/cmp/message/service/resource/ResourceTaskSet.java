/*
 * A FIFO queue of tasks for one key in ICResourceClient. Each added task gets the current time as
 * its add time, which the scheduler compares across sets.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ResourceTaskSet {
	private String chatId;
	private Date lastAdded;
	private ConcurrentLinkedQueue<ResourceTask> taskQueue = new ConcurrentLinkedQueue<ResourceTask>();

	public void finalize() throws Throwable {

	}

	/**
	 * A new Date on each add is also kept as lastAdded; tasks added in the same millisecond tie
	 * when the scheduler compares queue heads.
	 */
	public void addTask(ResourceTask task) {
		lastAdded = new Date();
		task.setAdded(lastAdded);
		taskQueue.offer(task);
	}

	public ConcurrentLinkedQueue<ResourceTask> getTaskQueue() {
		return taskQueue;
	}

	public void setTaskQueue(ConcurrentLinkedQueue<ResourceTask> taskQueue) {
		this.taskQueue = taskQueue;
	}

	public String getChatId() {
		return chatId;
	}

	public Date getLastAdded() {
		return lastAdded;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public void setLastAdded(Date lastAdded) {
		this.lastAdded = lastAdded;
	}
}
