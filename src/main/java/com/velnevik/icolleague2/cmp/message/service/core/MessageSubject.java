/*
 * Dispatches middleware messages to observers by message type. A map from each MSG type to a
 * vector of observers is created together with the singleton. Registration, removal and clearing
 * all run under the subject's lock. notifyObservers copies the vector for the message's type under
 * that lock, then calls each observer's receive outside it, so observers may register or
 * unregister from within receive without disturbing the loop.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 接收中间件消息之后，按消息类型分发给已注册的观察者
 */
public class MessageSubject {
    public static MessageSubject instance = null;

    // key:MSG type,value:观察者subject
    private HashMap<IcolleagueProtocol.MSG, Vector<IMessageObserver>> obsMap;

    private MessageSubject() {
    }

    public static synchronized MessageSubject getInstance() {
        if (instance == null) {
            instance = new MessageSubject();
            instance.init();
        }
        return instance;
    }

    private void init() {
        obsMap = new HashMap<IcolleagueProtocol.MSG, Vector<IMessageObserver>>();
    }

    /**
     * Observers are added and removed from the UI and the dispatcher thread: the map is changed under
     * the subject's lock, and each method works on its own vector.
     */
    public synchronized void clearAllObserver() {
        if(obsMap!=null){
        	obsMap.clear();
        }
    }

    /**
     * 注册观察者
     * @param observer 观察者
     * @param msgType 观察类型 -{@link com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG}
     */
    public synchronized void addObserver(IMessageObserver observer, IcolleagueProtocol.MSG msgType) {
        // Each observer is stored at most once per type; adding it again for the same type only
        // logs. One observer may be registered under several types.
        Vector<IMessageObserver> obsVector;
        if (obsMap.containsKey(msgType)) {
            obsVector = obsMap.get(msgType);
        } else {
            obsVector = new Vector<IMessageObserver>();
        }
        if(!obsVector.contains(observer)){
        	obsVector.add(observer);
            obsMap.put(msgType, obsVector);
        }
        LogUtil.getInstance().info(LogLevel.INFO,"注册观察者key:"+msgType.name());
        LogUtil.getInstance().info(LogLevel.INFO,"注册观察者Value:"+observer.getClass().getSimpleName());
    }

    public synchronized void removeObserver(IMessageObserver observer,
                               IcolleagueProtocol.MSG msgType) {
        Vector<IMessageObserver> obsVector;
        if (obsMap.containsKey(msgType)) {
            obsVector = obsMap.get(msgType);
            // Does nothing if the type has no vector or the observer is not in it. The put only
            // stores back the same vector.
            if(obsVector!=null&&obsVector.contains(observer)){
            	obsVector.remove(observer);
                obsMap.put(msgType, obsVector);
            }
        }
    }

    /**
    *
    * <p>描述：移除某个观察者，与消息类型无关</p>
    * @param observer
    */
    public synchronized void removeObserver(IMessageObserver observer) {
        // Scans every type, so an observer registered under three types is removed from all three
        // in one call. The map's keys stay in place.
        Vector<IMessageObserver> obsVector;
        Iterator<Map.Entry<IcolleagueProtocol.MSG, Vector<IMessageObserver>>> iterator = obsMap.entrySet().iterator();
        Map.Entry<IcolleagueProtocol.MSG, Vector<IMessageObserver>> entry;
        IcolleagueProtocol.MSG msgType;
        while(iterator.hasNext()){
            entry = iterator.next();
            obsVector = entry.getValue();
            msgType = entry.getKey();
            if(obsVector!=null&&obsVector.contains(observer)){
                obsVector.remove(observer);
                obsMap.put(msgType, obsVector);
            }
        }
    }

    /**
     *
    * <p>描述：通知观察者</p>
    * @param message 中间件回来的消息
     */
    public void notifyObservers(IcolleagueProtocol.Message message) {
        // One try wraps the whole loop, so an exception thrown by an observer is printed and the
        // remaining observers in the copy are not notified of this message.
        try{
            IcolleagueProtocol.MSG msgType = message.getType();
            Vector<IMessageObserver> obsVector = null;
            synchronized (this) {
                // a copy: an observer may remove itself, or others be added, while they are notified
                if (obsMap.containsKey(msgType)) {
                    obsVector = new Vector<IMessageObserver>(obsMap.get(msgType));
                }
            }
            if (obsVector != null) {
                if (!obsVector.isEmpty()) {
                    LogUtil.getInstance().info(LogLevel.INFO,"-------------------------");
                    LogUtil.getInstance().info(LogLevel.INFO,"通知观察者key:"+msgType.name());
                    for (IMessageObserver obs : obsVector) {
                        //通知观察者
                        obs.receive(message);
                        LogUtil.getInstance().info(LogLevel.INFO,"通知观察者Value:"+obs.getClass().getSimpleName());
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
       
    }

}
