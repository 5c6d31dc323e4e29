/*
 * Keeps listener lists keyed by a string, which callers set to a table name, and calls onChange on
 * every listener registered under a key when that key is notified. Adding and removing listeners
 * are synchronized on the one shared instance. notifyObserver copies the list for a key under the
 * same lock and then calls the listeners outside the lock, on the thread that made the database
 * change.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Vector;

/**
 * 数据库修改通知
 */
public class AppStoreDBObserver {

    private static AppStoreDBObserver instance;
    /**
     * Scratch field reassigned by every method to the list just looked up. It holds no state of
     * its own between calls.
     */
    private Vector<IAppStoreDBObserver> obsVector;
    /**
     * Maps each key to its listener list. A list is created the first time a listener is added
     * under that key.
     */
    private HashMap<String,Vector<IAppStoreDBObserver>> obsMap;

    private AppStoreDBObserver() {
    }

    public static synchronized AppStoreDBObserver getInstance() {
        if (instance == null) {
            instance = new AppStoreDBObserver();
            instance.init();
        }
        return instance;
    }

    private void init() {
        obsMap = new HashMap<String,Vector<IAppStoreDBObserver>>();
    }

    /**
     * The same listener is added to a given key's list only once, but it can be registered under
     * several keys and will then be told of each.
     */
    public synchronized void addObserver(IAppStoreDBObserver obs, String key) {
          if(obsMap.containsKey(key)){
              obsVector = obsMap.get(key);
          }else{
              obsVector=new Vector<IAppStoreDBObserver>();
          }
          if(!obsVector.contains(obs)){
              obsVector.add(obs);
              obsMap.put(key,obsVector);
          }
          LogUtil.getInstance().info(LogLevel.INFO,"注册观察者key:"+key);
          LogUtil.getInstance().info(LogLevel.INFO,"注册观察者Value:"+obs.getClass().getSimpleName());
    }


    /**
     * An emptied list stays in the map, so a later notify for that key finds a list but calls no
     * one.
     */
    public synchronized void removeObserver(IAppStoreDBObserver obs, String key) {
     if(obsMap.containsKey(key)){
      obsVector = obsMap.get(key);
         if(obsVector!=null&&obsVector.contains(obs)){
             obsVector.remove(obs);
             obsMap.put(key,obsVector);
         }
     }
    }

    /**
     * Only the lookup and copy hold the lock. Listeners that add or remove observers during
     * onChange change the map, not the copy being looped over, so the current round is unaffected.
     */
    public void notifyObserver(String key) {
        Vector<IAppStoreDBObserver> observers = null;
        synchronized (this) {
            if(obsMap.containsKey(key)){
                obsVector = obsMap.get(key);
                observers = new Vector<IAppStoreDBObserver>(obsVector);
            }
        }
        if(observers!=null){
          if(!observers.isEmpty()){
              LogUtil.getInstance().info(LogLevel.INFO,"-------------------------");
              LogUtil.getInstance().info(LogLevel.INFO,"通知观察者key:"+key);
              for(IAppStoreDBObserver obs:observers){
                  obs.onChange();
                  LogUtil.getInstance().info(LogLevel.INFO,"通知观察者Value:"+obs.getClass().getSimpleName());
              }
          }
        }
    }
}
