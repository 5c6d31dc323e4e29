/*
 * Stand-in for Cordova's PluginManager (see CordovaInterface): maps the service names of
 * res/xml/config.xml (<feature name="..."><param name="android-package" value="class"/></feature>)
 * to plugin classes, makes each plugin once, and runs a call as the JavaScript bridge does:
 * exec(service, action, callbackId, rawArgs) calls the plugin's execute(action, rawArgs, callback).
 * An unknown service or action, or bad arguments, answer the call with an error.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, String> serviceClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        loadConfig(cordova.getActivity());
    }

    private void loadConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            Log.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String service = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "feature".equals(xml.getName())) {
                    service = xml.getAttributeValue(null, "name");
                } else if (event == XmlPullParser.START_TAG && "param".equals(xml.getName()) && service != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    serviceClasses.put(service, xml.getAttributeValue(null, "value"));
                } else if (event == XmlPullParser.END_TAG && "feature".equals(xml.getName())) {
                    service = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "bad res/xml/config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** The plugin for a service of config.xml, made on first use; null for an unknown service. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && serviceClasses.containsKey(service)) {
            try {
                plugin = (CordovaPlugin) Class.forName(serviceClasses.get(service)).newInstance();
                plugin.initialize(cordova, webView);
                plugins.put(service, plugin);
            } catch (Exception e) {
                Log.e(TAG, "can't make plugin " + service, e);
            }
        }
        return plugin;
    }

    /**
     * Failures are answered with plain error strings here; Cordova sends the PluginResult statuses
     * CLASS_NOT_FOUND_EXCEPTION, INVALID_ACTION or JSON_EXCEPTION instead.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("Class not found: " + service);
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.error("Invalid action: " + action);
            }
        } catch (JSONException e) {
            callbackContext.error("JSON error: " + e.getMessage());
        }
    }

    /** Tells every plugin the page is going away; the next call makes fresh plugins. */
    public synchronized void onDestroy() {
        // Clearing the map makes later calls build new plugins; Cordova's onDestroy only notifies
        // the plugins and keeps the instances.
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
    }
}
