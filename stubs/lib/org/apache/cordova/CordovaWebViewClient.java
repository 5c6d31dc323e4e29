/*
 * Stand-in for Cordova's CordovaWebViewClient as the app's fork uses it (see CordovaInterface):
 * tells the web view's WebClientOption when a page has finished, the fork's CordovaOnLoadFail when
 * a page fails to load, and leaves link handling to CordovaUriHelper.
 */
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

    public interface CordovaOnLoadFail {
        void onFail();
    }

    private final CordovaWebView appView;
    private final CordovaUriHelper helper;
    private CordovaOnLoadFail onLoadFail;

    public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
        this.appView = view;
        this.helper = new CordovaUriHelper(cordova, view);
    }

    public void setCordovaOnLoadFail(CordovaOnLoadFail onLoadFail) {
        this.onLoadFail = onLoadFail;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return helper.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (appView.getWebClientOption() != null) {
            appView.getWebClientOption().onPageFinish();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (onLoadFail != null) {
            onLoadFail.onFail();
        }
    }
}
