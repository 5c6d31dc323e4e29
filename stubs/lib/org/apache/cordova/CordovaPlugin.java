/*
 * Stand-in for Cordova's CordovaPlugin (see CordovaInterface). A plugin is made by the
 * PluginManager, which sets cordova and webView, and is called as the JavaScript bridge calls it:
 * execute(action, rawArgs, callbackContext), the raw arguments being a JSON array. A plugin
 * overrides either form of execute; returning false means the action is unknown.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    final void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        // Empty or null rawArgs become [] here; Cordova passes rawArgs straight to new JSONArray,
        // which fails on them.
        return execute(action, new JSONArray(rawArgs == null || rawArgs.length() == 0 ? "[]" : rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onDestroy() {
    }
}
