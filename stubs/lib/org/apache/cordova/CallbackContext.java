/*
 * Stand-in for Cordova's CallbackContext (see CordovaInterface): hands a plugin's answer to one
 * JavaScript call back to the page, once, as the bridge does: the web view runs
 * cordova.callbackFromNative(callbackId, success, message, keepCallback) on the UI thread.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public boolean isFinished() {
        return finished;
    }

    public void success() {
        send(true, "null");
    }

    public void success(String message) {
        send(true, message == null ? "null" : JSONObject.quote(message));
    }

    public void success(JSONArray message) {
        send(true, message == null ? "null" : message.toString());
    }

    public void error(String message) {
        send(false, message == null ? "null" : JSONObject.quote(message));
    }

    public void error(int message) {
        send(false, String.valueOf(message));
    }

    private void send(boolean success, String jsonMessage) {
        synchronized (this) {
            // A second answer is dropped silently; Cordova drops it too but logs a warning.
            if (finished) {
                return;
            }
            finished = true;
        }
        webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + success + "," + jsonMessage + ",false);");
    }
}
