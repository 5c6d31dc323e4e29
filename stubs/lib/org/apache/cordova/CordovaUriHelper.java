/*
 * Stand-in for Cordova's CordovaUriHelper as the app's fork uses it (public, see CordovaInterface):
 * decides whether a link is loaded in the web view (web, file and data pages) or handed to another
 * app (tel:, mailto:, market: ... through ACTION_VIEW).
 */
package org.apache.cordova;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

public class CordovaUriHelper {

    private final CordovaInterface cordova;

    public CordovaUriHelper(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
    }

    /** False: the web view loads the url itself; true: it was handed to another app (or dropped). */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return true;
        }
        String lower = url.toLowerCase();
        if (lower.startsWith("http:") || lower.startsWith("https:") || lower.startsWith("file:")
                || lower.startsWith("data:") || lower.startsWith("about:") || lower.startsWith("javascript:")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            cordova.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
