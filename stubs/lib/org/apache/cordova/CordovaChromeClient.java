/*
 * Stand-in for Cordova's CordovaChromeClient as the app's fork uses it (see CordovaInterface):
 * reports page load progress to the fork's CordovaOnProgressChange, and carries the JavaScript
 * bridge: a prompt whose default value is "gap:" + JSON [service, action, callbackId] and whose
 * message is the JSON array of arguments is a plugin call, handed to the plugin manager.
 */
package org.apache.cordova;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaChromeClient extends WebChromeClient {

    public interface CordovaOnProgressChange {
        void onProgressChanged(WebView view, int newProgress);
    }

    private final CordovaWebView appView;
    private CordovaOnProgressChange onProgressChange;

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
        this.appView = view;
    }

    public void setCordovaOnProgressChange(CordovaOnProgressChange onProgressChange) {
        this.onProgressChange = onProgressChange;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (onProgressChange != null) {
            onProgressChange.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Only "gap:" prompts are handled; Cordova's gap_bridge_mode:, gap_poll: and gap_init:
        // prompts fall to the default dialog here.
        if (defaultValue != null && defaultValue.startsWith("gap:") && appView.pluginManager != null) {
            try {
                JSONArray call = new JSONArray(defaultValue.substring(4));
                appView.pluginManager.exec(call.getString(0), call.getString(1), call.getString(2), message);
                result.confirm("");
            } catch (JSONException e) {
                result.cancel();
            }
            return true;
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }
}
