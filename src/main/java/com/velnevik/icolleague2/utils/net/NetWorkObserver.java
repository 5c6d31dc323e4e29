/*
 * Keeps, for each request class, a list of NetWorkCallback observers and passes success and
 * failure results to all of them. NetWork notifies with request.getClass(), so an observer must
 * register under the concrete request class, such as GetSsoRequst.class. init creates the map, so
 * every method works on it once getInstance has run. obsVector is a shared working reference that
 * each add, remove and notify call points at the list it is handling.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Vector;

import okhttp3.Response;

public class NetWorkObserver {

    private static NetWorkObserver instance;
    private HashMap<Class, Vector<NetWorkCallback>> obsMap;
    /**
     * Not a list of its own: it refers to whichever class's list was last touched, so
     * clearAllObserver also empties that list.
     */
    private Vector<NetWorkCallback> obsVector;

    private NetWorkObserver() {

    }

    public static synchronized NetWorkObserver getInstance() {
        if (instance == null) {
            instance = new NetWorkObserver();
            instance.init();
        }
        return instance;
    }

    private void init() {
        obsMap = new HashMap<>();
    }

    public void clearAllObserver(){
        if(null != obsMap) {
            obsMap.clear();
        }
        if(null != obsVector){
            obsVector.clear();
        }
    }

    /**
     * Observers are compared with equals, so adding the same one twice for a class keeps one
     * entry; the map is written only when the list gains an observer.
     */
    public void addObserver(NetWorkCallback observer, Class requsrtClass) {
        if (obsMap.containsKey(requsrtClass)) {
            obsVector = obsMap.get(requsrtClass);
        } else {
            obsVector = new Vector<>();
        }
        if (!obsVector.contains(observer)) {
            obsVector.add(observer);
            obsMap.put(requsrtClass, obsVector);
        }
    }

    /**
     * A class without a list, or an observer not in the list, leaves the map unchanged.
     */
    public void removeObserver(NetWorkCallback observer, Class requsrtClass) {
        if (obsMap.containsKey(requsrtClass)) {
            obsVector = obsMap.get(requsrtClass);
            if (obsVector != null && obsVector.contains(observer)) {
                obsVector.remove(observer);
                obsMap.put(requsrtClass, obsVector);
            }
        }
    }

    public void successNotifyObserver(Class requestTool, String result, Response request, Object... args) {
        if (obsMap.containsKey(requestTool)) {
            obsVector = obsMap.get(requestTool);
            if (!obsVector.isEmpty()) {
                // An observer must not add or remove observers of the same class from inside
                // success, because the Vector's iterator is fail-fast and would throw
                // ConcurrentModificationException.
                for (NetWorkCallback observer : obsVector) {
                    observer.success(result, request, args);
                }
            }
        }
    }

    public void failNotifyObserver(Class requestTool, int errorCode, String errorMsg, Object... args) {
        if (obsMap.containsKey(requestTool)) {
            obsVector = obsMap.get(requestTool);
            if (!obsVector.isEmpty()) {
                // Logs a separator line at INFO before the fail calls, only when the class has at
                // least one observer.
                LogUtil.getInstance().info(LogLevel.INFO, "-------------------------");
                for (NetWorkCallback observer : obsVector) {
                    observer.fail(errorCode, errorMsg, args);
                }
            }
        }
    }

}
