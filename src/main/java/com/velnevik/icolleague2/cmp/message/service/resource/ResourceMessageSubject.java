/*
 * A lazily created singleton that routes ResourceMessage notices to observers registered by
 * attachment id and message id. Observers sit in a two-level map: attach id, then message id, then
 * a vector of observers. Every instance method is synchronized, so registration, removal and
 * delivery do not interleave. notifyObservers delivers to every observer under the message's temp
 * attach id. Once a finished, successful message goes out, it drops that attach id's whole entry.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 
 * 消息分发中心
 * 
 */
public class ResourceMessageSubject {

	/**
	 * Assigned by getInstance, which also calls init so that the map exists before any other
	 * method uses it.
	 */
	public static ResourceMessageSubject instance;

	private HashMap<String, HashMap<String, Vector<IResourceObserver>>> obsMap;

	private ResourceMessageSubject() {

	}

	/**
	 * Synchronized on the class so that two threads cannot each create an instance.
	 */
	public synchronized static ResourceMessageSubject getInstance() {
		if (instance == null) {
			instance = new ResourceMessageSubject();
			instance.init();
		}

		return instance;
	}

	private void init() {
		obsMap = new HashMap<String, HashMap<String, Vector<IResourceObserver>>>();
	}

	/**
	 * 清除所有监听器
	 */
	public synchronized void clearAllObserver() {
		if (obsMap != null) {
			obsMap.clear();
		}
	}

	/**
	 * 添加观察者
	 * 
	 * @param obs
	 */
	public synchronized void addObserver(IResourceObserver obs, String attachId,
			String messageId) {
		HashMap<String, Vector<IResourceObserver>> msgIdMap = null;
		Vector<IResourceObserver> vector = null;
		if (!obsMap.containsKey(attachId)) {
			msgIdMap = new HashMap<String, Vector<IResourceObserver>>();
			vector = new Vector<IResourceObserver>();
			vector.add(obs);
			msgIdMap.put(messageId, vector);
			obsMap.put(attachId, msgIdMap);
		} else {
			msgIdMap = obsMap.get(attachId);
			if (msgIdMap.containsKey(messageId)) {
				vector = msgIdMap.get(messageId);
				if (!vector.contains(obs)) {
					vector.add(obs);
					msgIdMap.put(messageId, vector);
					obsMap.put(attachId, msgIdMap);
				}
			} else {
				vector = new Vector<IResourceObserver>();
				vector.add(obs);
				msgIdMap.put(messageId, vector);
				obsMap.put(attachId, msgIdMap);
			}
		}
	}

	/**
	 * Removes every message id and observer under this attach id.
	 */
	public synchronized void removeObserver(String attachId) {
		obsMap.remove(attachId);
	}

	/**
	 * Missing ids are ignored, and the attach id entry is kept even when this leaves it empty.
	 */
	public synchronized void removeObserver(String attachId, String msgId) {
		HashMap<String, Vector<IResourceObserver>> msgIdMap = obsMap
				.get(attachId);
		if (msgIdMap != null && msgIdMap.containsKey(msgId)) {
			msgIdMap.remove(msgId);
			obsMap.put(attachId, msgIdMap);
		}
	}

	/**
	 * Removing the last observer leaves an empty vector in place under the message id.
	 */
	public synchronized void removeObserver(String attachId, String msgId,
			IResourceObserver obs) {
		HashMap<String, Vector<IResourceObserver>> msgIdMap = obsMap
				.get(attachId);
		if (msgIdMap != null && msgIdMap.containsKey(msgId)) {
			Vector<IResourceObserver> vector = msgIdMap.get(msgId);
			if (vector.contains(obs)) {
				vector.remove(obs);
				msgIdMap.put(msgId, vector);
				obsMap.put(attachId, msgIdMap);
			}
		}
	}

	/**
	 * 向观察者发送消息
	 * 
	 * @param message
	 */
	public synchronized void notifyObservers(ResourceMessage message) {
		try {
			String attachId = message.getTempAttachId();
			HashMap<String, Vector<IResourceObserver>> msgMap = obsMap
					.get(attachId);
			if (msgMap != null) {
				Iterator<Map.Entry<String, Vector<IResourceObserver>>> msgMapIter = msgMap
						.entrySet().iterator();
				while (msgMapIter != null && msgMapIter.hasNext()) {
					Map.Entry<String, Vector<IResourceObserver>> map = msgMapIter
							.next();
					Vector<IResourceObserver> vector = map.getValue();
					if (vector != null) {
						Iterator<IResourceObserver> i = vector.iterator();
						while (i.hasNext()) {
							IResourceObserver observer = i.next();
							observer.notifyMessage(message);
						}
					}
				}
			}

			// A finished notice that failed leaves the registrations in place.
			if (message.isFinish()) {
				if (message.isSuccess()) {
					removeObserver(attachId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
