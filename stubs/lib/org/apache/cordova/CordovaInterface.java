/*
 * Stand-in for Cordova's CordovaInterface (the app runs on a modified Cordova whose classes no
 * registry serves in a fitting version): what a plugin asks of the activity that hosts it.
 * Written from the app's calls.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** Starts an activity whose result goes to the plugin's onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    Activity getActivity();

    /** The pool plugins run long work on, off the UI thread. */
    ExecutorService getThreadPool();
}
