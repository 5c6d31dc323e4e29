/*
 * Queues resource tasks per key and hands them to a fixed pool of two reusable workers from its
 * own run loop. init must be called before run or addTask, because it creates the task map and
 * fills the free-worker queue. addTask files tasks under a key. run repeatedly peeks the next
 * task, takes a free worker, removes the task and starts the worker on a new thread.
 * taskFinishedListen returns the worker and reports to the owning control. The task map is guarded
 * by this object's lock; the worker queue is concurrent and shared with worker threads.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 
 * 资源控制中心
 *
 */
public class ICResourceClient implements Runnable {

	/**
	 * key:chatid
	 */
	private HashMap<String, ResourceTaskSet> resourceTaskSetMap;
	/**
	 * Idle workers: run polls one for each dispatch and taskFinishedListen adds it back, so only
	 * the THREAD_COUNT workers made in init are ever handed out.
	 */
	private ConcurrentLinkedQueue<ResourceTaskWorker> freeResourceTaskWorkerQueue;

	/**
	 * When set, peekNextTask looks first at the set stored under this value, compared against the
	 * keys passed to addTask.
	 */
	private String firstTaskChatId;
	
	/**
	 * 加载线程数
	 */
	private static final int THREAD_COUNT = 2;
	
	/**
	 * volatile so that a close call from another thread is seen by the run loop, which stops after
	 * at most one more 100 ms wait.
	 */
	private volatile boolean isRunning;
	
	private ICResourceControl iCResourceControl;

	private String sessionKey;
	
	/**
	 * 新增一个任务
	 * @param task
	 */
	public synchronized void addTask(String sessionKey, ResourceTask task){
		ResourceTaskSet resourceTaskSet = resourceTaskSetMap.get(sessionKey);
		if(resourceTaskSet == null){
			resourceTaskSet = new ResourceTaskSet();
			resourceTaskSet.addTask(task);
			resourceTaskSetMap.put(sessionKey, resourceTaskSet);
		} else {
			resourceTaskSet.addTask(task);
			resourceTaskSetMap.put(sessionKey, resourceTaskSet);
		}
	}

	public void close(){
		isRunning = false;
	}

	public void finalize() throws Throwable {

	}

	/**
	 * Creates THREAD_COUNT workers, each holding this client so it can report progress and
	 * completion back here.
	 */
	public void init(){
		resourceTaskSetMap = new HashMap<String, ResourceTaskSet>();
		freeResourceTaskWorkerQueue = new ConcurrentLinkedQueue<ResourceTaskWorker>();
		
		for(int i = 0; i < THREAD_COUNT; i ++){
			freeResourceTaskWorkerQueue.add(new ResourceTaskWorker(this));
		}
	}

	/**
	 * Called by workers; setICResourceControl must have been called first, since this forwards
	 * without a check.
	 */
	public void notifyProgress(ResourceTask resourceTask, float progressValue){
		iCResourceControl.notifyProgress(resourceTask, progressValue);
	}

	/**
	 * 获取下一个任务，不从队列中移除
	 * @return
	 */
	private synchronized ResourceTask peekNextTask() {
		// Runs on the scheduler thread under the same lock that addTask holds.
		ResourceTask todoTask = null;
		
		// 如果存在指定的chatid,直接拉取
		if(firstTaskChatId != null){
			// A preferred key with no queued set falls through to the oldest-task search below.
			ResourceTaskSet firstResourceTaskSet = resourceTaskSetMap.get(firstTaskChatId);
			if(firstResourceTaskSet != null){
				todoTask = firstResourceTaskSet.getTaskQueue().peek();
			}
		}
		
		// 没有特定的chatid，拉取最早加入的一条任务
		if(todoTask == null){
			Iterator<Map.Entry<String, ResourceTaskSet>> iter = resourceTaskSetMap.entrySet().iterator();  
			// An oldTime of 0 means nothing is chosen yet, so the first entry is always taken, and
			// a later one replaces it only if it is strictly earlier. Example: heads added at 500,
			// 300 and 300 pick 500, then 300, and the second 300 is skipped, so ties go to
			// whichever entry HashMap iteration reaches first.
			long oldTime = 0;
			String taskKey = null;
			while (iter.hasNext()) {  
			    Map.Entry<String, ResourceTaskSet> entry = iter.next();  
			    ResourceTaskSet taskSet = entry.getValue();
			    ResourceTask resourceTask = taskSet.getTaskQueue().peek();
			    long time = resourceTask.getAdded().getTime();
			    if(oldTime != 0 && time >= oldTime) continue; 
			    oldTime = time;
			    taskKey = entry.getKey();
			}  
			
			// 拉取
			if(taskKey != null){
				ResourceTaskSet taskSet = resourceTaskSetMap.get(taskKey);
				todoTask = taskSet.getTaskQueue().peek();
			}
		}
		
		// null when no set is queued; the returned task stays in its queue until pullTodoTask
		// removes it.
		return todoTask;
	} 

	/**
	 * 拉取任务
	 * @param resourceTask
	 */
	private synchronized void pullTodoTask(ResourceTask resourceTask) {
		// Finds the set by the task's chat id, so this expects the chat id to be the key the task
		// was added under.
		ResourceTaskSet resourceTaskSet = resourceTaskSetMap.get(resourceTask.getChatId());
		resourceTaskSet.getTaskQueue().poll();

		// Drops empty sets so that the oldest-task scan only meets sets that have a head.
		if (resourceTaskSet.getTaskQueue().isEmpty()) {
			resourceTaskSetMap.remove(resourceTask.getChatId());
		}
	}

	public void removeFirstChatId(){
		firstTaskChatId = null;
	}
	
	public void run() {
		isRunning = true;
		while (isRunning){
			ResourceTask todoTask = peekNextTask();
			// Waits in 100 ms steps until there is both a task and a free worker, or until close is
			// called; a task is only dispatched when a worker can take it.
			while (isRunning && (todoTask == null || freeResourceTaskWorkerQueue.isEmpty())) {
				try {
					Thread.sleep(100);
					todoTask = peekNextTask();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// close can end the wait above without a task, so the loop must not dispatch in that
			// case.
			if (!isRunning) break;
			ResourceTaskWorker taskWorker = freeResourceTaskWorkerQueue.poll();
			pullTodoTask(todoTask);
			
			taskWorker.setResourceTask(todoTask);
			// Each dispatch starts a new thread; the worker object is reused, but its thread is
			// not.
			Thread t = new Thread(taskWorker);
			t.start();
		}
	}
	
	/**
	 * 设置最优先的ChatId
	 * @param chatId
	 */
	public void setFirstTaskChatId(String chatId){
		this.firstTaskChatId = chatId;
		Log.i("info", "firstTaskChatId: " + firstTaskChatId);
	}
	
	public String getFirstTaskChatId(){
		return firstTaskChatId;
	}

	public void setICResourceControl(ICResourceControl iCResourceControl) {
		this.iCResourceControl = iCResourceControl;
	}

	/**
	 * Called when a worker is done; the worker is returned before the finish notice so that the
	 * scheduler can reuse it at once.
	 */
	public void taskFinishedListen(ResourceTaskWorker taskWorker, ResourceTask task){
		// 回收worker
		freeResourceTaskWorkerQueue.add(taskWorker);
		iCResourceControl.notifyFinished(task);
	}
	
}
