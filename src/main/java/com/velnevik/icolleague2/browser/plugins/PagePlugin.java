/*
 * Handles page-level calls from the web content: opening a URL, two menu actions that only return
 * true, and fetching the app menu from the server. openpage starts a new WebActivity with the URL
 * when the host is a WebActivity, and otherwise loads the URL into the current web view.
 * getAppMenu builds a GetAppMenuRequest from the first argument object and sends it through
 * NetWork. A progress dialog is shown while the request runs, and the reply is sent on the UI
 * thread.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browser.constant.BundleConstant;
import com.velnevik.icolleague2.cmp.appstore.service.request.GetAppMenuRequest;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面
 */
public class PagePlugin extends CordovaPlugin {
    public static final String TAG = "PagePlugin";

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext)
            throws JSONException {
        boolean result = false;
        if ("openpage".equals(action)) {
            JSONArray argsArr = new JSONArray(rawArgs);
            // toString lets a non-string first argument be used as text. An empty URL skips
            // navigation, but the action still returns true.
            String loadUrl = (argsArr.get(0)).toString();
            if (!TextUtils.isEmpty(loadUrl)) {
                Activity activity = this.cordova.getActivity();
                // Inside WebActivity, each openpage call starts a new WebActivity and passes the
                // URL under OA_URL.
                if (activity instanceof WebActivity) {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra(BundleConstant.OA_URL, loadUrl);
                    activity.startActivity(intent);
                } else {
                    webView.loadUrlIntoView(loadUrl, true);
                }
            }
            result = true;
        } else if ("showMenu".equals(action)) {
            // TODO 显示菜单按钮
            result = true;
        } else if ("hiddleMenu".equals(action)) {
            // TODO 隐藏菜单按钮
            result = true;
        } else if ("getAppMenu".equals(action)) {
            // Empty arguments or a parse failure send no request and leave the callback
            // unanswered, yet the action still returns true.
            if (!TextUtils.isEmpty(rawArgs)) {
                try {
                    JSONArray argsArr = new JSONArray(rawArgs);
                    JSONObject bizObject = argsArr.getJSONObject(0);
                    executeRequest(callbackContext, bizObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            result = true;
        }
        // Any other action returns false.
        return result;
    }

    /**
     * The progress dialog shown here is dismissed whether the request succeeds or fails. This
     * method answers the callback only on success, with the raw response text.
     */
    private void executeRequest(final CallbackContext callbackContext, JSONObject bizObject) {
        DialogUtil.getInstance().showProgressDialog(cordova.getActivity());
        GetAppMenuRequest request = new GetAppMenuRequest(bizObject);
        request.setWebCallBack(callbackContext);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object...
                    args) {
                // Dismissing the dialog and sending the reply are posted to the activity's UI
                // thread.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            DialogUtil.getInstance().cancelProgressDialog();
                            callbackContext.success(responseString);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String msg, Object... args) {
                // A failure only dismisses the dialog; this method does not pass the code or
                // message on.
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }
}
