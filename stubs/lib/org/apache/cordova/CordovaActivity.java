/*
 * Stand-in for Cordova's CordovaActivity as the app's fork uses it (see CordovaInterface): the fork
 * extends SwipeBackActivity. The subclass makes its CordovaWebView (field appView) and calls
 * init(appView, makeWebViewClient(appView), makeChromeClient(appView, listener)), which puts the two
 * Cordova clients on the view and gives it its plugin manager. The back key goes back in the page
 * history first.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CordovaActivity extends SwipeBackActivity implements CordovaInterface {

    protected CordovaWebView appView;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private CordovaPlugin activityResultCallback;

    public void init(CordovaWebView webView, CordovaWebViewClient webViewClient, CordovaChromeClient webChromeClient) {
        appView = webView;
        appView.setClients(webViewClient, webChromeClient);
        appView.pluginManager = new PluginManager(appView, this);
    }

    protected CordovaWebViewClient makeWebViewClient(CordovaWebView webView) {
        return new CordovaWebViewClient(this, webView);
    }

    /** The chrome client, with a listener for load progress (may be null). */
    protected CordovaChromeClient makeChromeClient(CordovaWebView webView,
                                                   CordovaChromeClient.CordovaOnProgressChange onProgressChange) {
        CordovaChromeClient client = new CordovaChromeClient(this, webView);
        client.setCordovaOnProgressChange(onProgressChange);
        return client;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && appView != null && appView.canGoBack()) {
            appView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Plugins and the web view are not told of pause, resume or destroy here; Cordova's
        // activity passes these on.
        threadPool.shutdown();
        super.onDestroy();
    }
}
