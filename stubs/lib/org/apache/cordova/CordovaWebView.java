/*
 * Stand-in for Cordova's CordovaWebView as the app's fork uses it (see CordovaInterface): a WebView
 * with the plugin manager (public field pluginManager, made by CordovaActivity.init), the two
 * Cordova clients, and the fork's WebClientOption that hears when a page has finished loading.
 */
package org.apache.cordova;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CordovaWebView extends WebView {

    public interface WebClientOption {
        void onPageFinish();
    }

    public PluginManager pluginManager;

    private CordovaWebViewClient viewClient;
    private CordovaChromeClient chromeClient;
    private WebClientOption webClientOption;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setClients(CordovaWebViewClient viewClient, CordovaChromeClient chromeClient) {
        this.viewClient = viewClient;
        this.chromeClient = chromeClient;
        setWebViewClient(viewClient);
        setWebChromeClient(chromeClient);
    }

    public CordovaWebViewClient getViewClient() {
        return viewClient;
    }

    public CordovaChromeClient getWebChromeClient_2() {
        return chromeClient;
    }

    public void setWebClientOption(WebClientOption option) {
        webClientOption = option;
    }

    WebClientOption getWebClientOption() {
        return webClientOption;
    }

    /** Loads the url in this view; recreatePlugins gives the new page fresh plugin instances. */
    public void loadUrlIntoView(String url, boolean recreatePlugins) {
        if (recreatePlugins && pluginManager != null) {
            pluginManager.onDestroy();
        }
        loadUrl(url);
    }

    /** Runs script in the page, on the UI thread. */
    public void sendJavascript(final String script) {
        // Runs the script through a javascript: url here; Cordova instead queues it on the
        // bridge's message queue.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:" + script);
            }
        });
    }
}
