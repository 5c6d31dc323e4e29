/*
 * Bridges web page calls to HTTP requests for three actions: "request" and "upload" send a request
 * and return the decrypted reply text, and "download" streams the reply body into a file under
 * FileUtil.DIRPATH_FILE. Both execute overloads split args[0].url into a base path and a method
 * name and turn args[1] into string parameters on a BaseRequest, adding the cached session as the
 * "xmas-session" header. Requests and uploads run through OkHttp enqueue, while downloads run a
 * blocking call on their own thread. Results reach the JavaScript side through callBackResult,
 * which answers on the UI thread. On a 404 whose decrypted "code" is "4003", getSSO refreshes the
 * login and, on code "1000", replays the action saved in maction, mbizObject and mCallbackContext
 * through the five-argument execute. Each execute call overwrites these fields.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.xmas.download.JqXmasDownloadHelper;
import com.velnevik.base.util.FileUtils;
import com.velnevik.base.util.JQEncrypt;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.net.BaseRequest;
import com.velnevik.icolleague2.net.XmasRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One plugin instance serves every call. Its fields hold the most recent call, so a later call
 * replaces what an SSO replay would resend.
 */
public class RequestPlugin extends CordovaPlugin {
    /**
     * The action strings the web side passes to execute. Any other action makes execute return
     * false.
     */
    public static final String DOWNLOAD_ACTION = "download";
    public static final String REQUEST_ACTION = "request";
    public static final String UPLOAD_ACTION = "upload";
    /**
     * Request codes stored on each BaseRequest. paraseOkHttpResponse switches on them to choose
     * how a successful body is read and which failure text is used.
     */
    private static final int XMAS_HTTP_REQUEST = 1010;
    private static final int UPLOAD_IMAGE_REQUEST_CODE = 1011;
    private static final int DOWNLOAD_REQUEST_CODE = 1012;

    /**
     * Set again from cordova on every execute. callBackResult sends nothing while it is still
     * null.
     */
    private Activity mActivity;
    /**
     * One object is shared by every error callback. Each failure overwrites its "message" key
     * before it is serialised.
     */
    private JSONObject jsonObject = new JSONObject();


    /**
     * Limits the SSO refresh to one attempt per call. The four-argument execute clears it, and the
     * replay through the five-argument execute sets it to true, so a second "4003" is reported as
     * a failure and no further refresh is started.
     */
    private boolean hasGetSSO;
    /**
     * Holds the whole args array, not just the biz object, so the replay can rebuild URL,
     * parameters and file list.
     */
    private JSONArray mbizObject;
    private CallbackContext mCallbackContext;
    private String maction;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // A fresh call from the page is always allowed one SSO refresh.
        hasGetSSO = false;
        boolean isValid = false;
        try {
            this.maction = action;
            this.mCallbackContext = callbackContext;
            this.mbizObject = args;
            mActivity = cordova.getActivity();
            // args[0] must be an object with a "url" string. If it is missing, a JSONException is
            // thrown and caught below, and the method returns false.
            JSONObject paramsObject = (JSONObject) args.getJSONObject(0);
            String baseUrl = getUrlHost(paramsObject.getString("url"));
            String xmasMethod = getUrlMethod(paramsObject.getString("url"));
            boolean progress = true;
            try {
            	// On an org.json JSONObject, get throws JSONException when the key is absent. The
            	// catch then leaves progress at its default of true.
            	if(paramsObject.get("progress") != null) {
		            	progress = paramsObject.getBoolean("progress");
		            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // args[1] must be an object for every action. It becomes the request's parameters.
            JSONObject bizObject = (JSONObject) args.getJSONObject(1);
            Log.i("info", "request Plugin = " + action + "  ;  param = " + args.toString());
            if (REQUEST_ACTION.equals(action)) {
                //request请求
                executeRequest(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;

            } else if (DOWNLOAD_ACTION.equals(action)) {
                //下载文件
                executeDownload(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;

            } else if (UPLOAD_ACTION.equals(action)) {

                //上传图片/文件
                JSONArray jsonArr = (JSONArray) args.get(2);
                if (jsonArr != null && jsonArr.length() > 0) {
                    ArrayList<String> imgPathList = new ArrayList<>();
                    for (int index = 0, length = jsonArr.length(); index < length; index++) {
                        imgPathList.add(jsonArr.getString(index));
                    }
                    // args.get(1) is the same object as bizObject.
                    uploadImgs(baseUrl, xmasMethod, (JSONObject) args.get(1), imgPathList, callbackContext, progress);
                }
                isValid = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    /**
     * Returns the text after the last '/'. For "a/b/", or for a URL that is empty or has no slash,
     * it returns "".
     */
    private String getUrlMethod(String url) {
        String uploadUrl = "";
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            uploadUrl = url.substring(url.lastIndexOf("/") + 1, url.length());
        }
        return uploadUrl;
    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved first. The
     * separator is appended so that a sibling directory whose name starts with the same text, such
     * as ".../files2" next to ".../files", does not pass the prefix test. An IOException counts as
     * outside.
     */
    private static boolean isInDownloadDir(File file) {
        try {
            String base = new File(FileUtil.DIRPATH_FILE, ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns everything up to and including the last '/'. If the URL is empty or has no slash, it
     * returns "".
     */
    private String getUrlHost(String url) {
        String uploadUrl = "";
        if (!TextUtils.isEmpty(url) && url.contains("/")) {
            uploadUrl = url.substring(0, url.lastIndexOf("/") + 1);
        }
        return uploadUrl;
    }


    /**
     * Copies each top-level key of biz into the request as a string, and attaches the Cordova
     * callback so callBackResult can later find where to answer. A key whose value cannot be read
     * as a string is logged and left out, and the rest are still added.
     */
    private BaseRequest makeRequest(String baseUrl, String method, JSONObject biz, CallbackContext callbackContext) {
        BaseRequest request = new BaseRequest(baseUrl, method);
        request.setWebCallBack(callbackContext);
        Iterator<String> keys = biz.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                String value = biz.getString(key);
                request.addBizParam(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return request;
    }

    /**
     * 发送请求
     *
     * @param method
     * @param callbackContext
     */
    public void executeRequest(String baseUrl, CallbackContext callbackContext, String method, JSONObject biz, boolean progress) {
        BaseRequest request = makeRequest(baseUrl, method, biz, callbackContext);
        // The header is added only when a session is cached. Without it, the request goes out with
        // no session header.
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        // Makes paraseOkHttpResponse read the body as decrypted text and use "数据格式错误" on a decode
        // failure.
        request.setRequestCode(XMAS_HTTP_REQUEST);
        excuteOkhttpRequest(request, progress);
    }


    /**
     * 上传文件
     *
     * @param method
     * @param biz
     */
    private void uploadImgs(String baseUrl, String method, JSONObject biz, ArrayList<String> imgPathList, CallbackContext callbackContext, boolean progress) {
        BaseRequest request = makeRequest(baseUrl, method, biz, callbackContext);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        // Each path becomes a File as given. Nothing here checks that the file exists.
        File[] files = new File[imgPathList.size()];
        for (int i = 0; i < imgPathList.size(); i++) {
            files[i] = new File(imgPathList.get(i));
        }
        // The files go under the "upload-filenames" entity, and URL encoding is turned off for
        // this request only.
        request.addCustomsEntity("upload-filenames", files);
        request.setNeedUrlEncode(false);
        // Selects the upload branch, whose failure text is "上传失败".
        request.setRequestCode(UPLOAD_IMAGE_REQUEST_CODE);
        excuteOkhttpRequest(request, progress);
    }

    /**
     * 下载文件
     */
    public void executeDownload(String baseUrl, CallbackContext callbackContext, String xmasMethod, JSONObject bizObj, boolean progress) {
        // Downloads skip excuteOkhttpRequest and go straight to downloadTask, so their reply is
        // handled in downloadTask itself.
        BaseRequest request = makeRequest(baseUrl, xmasMethod, bizObj, callbackContext);
        request.setRequestCode(DOWNLOAD_REQUEST_CODE);
        String session = CacheUtil.getInstance().getSession();
        if (!TextUtils.isEmpty(session)) {
            request.addCustomsHeader("xmas-session", session);
        }
        downloadTask(request, progress);
    }


    /**
     * okHttp 请求方式
     * @param request
     */
    private void downloadTask(final BaseRequest request, boolean progress) {
        // When offline, only a toast is shown. No dialog is opened and the web callback is not
        // invoked.
        if (NetWorkUtil.isNetworkConnected(this.mActivity)) {
            if (progress) {
                DialogUtil.getInstance().showProgressDialog(mActivity);
            }
            // OkHttp's execute() blocks, so the call runs on a new thread. UI work is then sent
            // back with runOnUiThread.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Reported only if the call throws an IOException.
                    String responseString = "下载失败";
                    try {
                        XmasRequest mRequest = new XmasRequest(request);
                        Response response = ICHttpClient.getInstance().getClient().newCall(mRequest.getOkHttpRequest())
                                .execute();
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            if (response.isSuccessful()) {
                                // contentLength is -1 when the server sends no length. The value
                                // is passed on unchanged.
                                final long lenght = responseBody.contentLength();
                                final InputStream inputStream = responseBody.byteStream();
                                // The file name is chosen on the UI thread. The open stream is
                                // handed to JqXmasDownloadHelper there, and this thread does not
                                // close it.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        // attName is the caller's preferred file name, and attUrl
                                        // is used only to derive a name when attName is empty.
                                        String url = (String) request.getBizParam("attUrl");
                                        String fileName = (String) request.getBizParam("attName");
                                        if (TextUtils.isEmpty(fileName)) {
                                            try {
                                                // Example: attUrl ".../doc/report.pdf" gives the MD5
                                                // name of the URL plus ".pdf". If attUrl is null or
                                                // has no '.', the exception is logged and fileName
                                                // stays empty.
                                                Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                                                fileName = md5.generate(url);
                                                String suffix = url.substring(url.lastIndexOf("."), url.length());
                                                fileName = fileName + suffix;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // A caller-supplied attName such as "../x" could resolve
                                        // outside the download directory. Such a target is
                                        // refused, its stream is closed, and the failure goes back
                                        // to the page.
                                        File targetFile = new File(FileUtil.DIRPATH_FILE, fileName);
                                        if (!isInDownloadDir(targetFile)) {
                                            try {
                                                inputStream.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            callBackResult(request, "下载失败", false);
                                            return;
                                        }
                                        // This success path does not call callBackResult. The
                                        // progress dialog was already cancelled above.
                                        JqXmasDownloadHelper.download(mActivity, inputStream, lenght, targetFile);
                                    }
                                });
                            } else {
                                // The server marks a missing SSO login with HTTP 404 and an
                                // encrypted JSON body whose "code" is "4003".
                                if (response.code() == 404) {
                                    try {
                                        responseString = response.body().string();
                                        response.body().close();
                                        responseString = JQEncrypt.decrypt(responseString);
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        String status = jsonObject.getString("code");
                                        if (TextUtils.equals(status, "4003") && !hasGetSSO) {//没获取到sso
                                            // Set before getSSO so that, if the replayed download
                                            // gets "4003" again, it ends in the failure callback.
                                            hasGetSSO = true;
                                            // Returning here sends no callback, because the replay
                                            // after a successful refresh will answer the page.
                                            getSSO(progress);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Reached for non-404 errors, for a 404 with another code, for an
                                // unreadable 404 body, and after a refresh was already tried.
                                callBackResult(request, "下载失败", false);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callBackResult(request, responseString, false);
                    }
                }
            }.start();
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "网络连接有问题", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Uses enqueue, so the reply is handled on an OkHttp worker thread. The progress dialog is
     * shown first, on the calling thread.
     */
    private void excuteOkhttpRequest(final BaseRequest request, final boolean progress) {
        if (NetWorkUtil.isNetworkConnected(mActivity)) {
            // Used only if building or enqueuing the call throws.
            String responseString = "请求失败";
            try {
                if (progress) {
                    DialogUtil.getInstance().showProgressDialog(mActivity);
                }
                XmasRequest mRequest = new XmasRequest(request);
                ICHttpClient.getInstance().getClient().newCall(mRequest.getOkHttpRequest()).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        try {
                            String msg = e.getMessage();
                            Log.i("info", "http request plugin exception = " + msg);
                            // The exception message becomes the "message" of the error JSON sent
                            // to the page.
                            callBackResult(request, e.getMessage(), false);
                            call.cancel();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        // Reading the reply, including any SSO retry, happens on this OkHttp
                        // thread.
                        paraseOkHttpResponse(request, response, progress);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callBackResult(request, responseString, false);
            }
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "网络连接有问题", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 解析okhttp相应
     *
     * @param request
     * @param response
     */
    private void paraseOkHttpResponse(BaseRequest request, final Response response, boolean progress) {
        // Stays false unless a body was read and decrypted. Every path that reaches the end
        // reports through one callBackResult call.
        boolean isSucess = false;
        String valueString = "";
        try {
            // isSuccessful covers HTTP codes 200 to 299.
            if (response.isSuccessful()) {
                try {
                    switch (request.getRequestCode()) {
                        case XMAS_HTTP_REQUEST:
                            try {
                                valueString = response.body().string();
                                response.body().close();
                                // The page receives the decrypted text as the success message, not
                                // a parsed object.
                                valueString = JQEncrypt.decrypt(valueString);
                                isSucess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                valueString = "数据格式错误";
                            }
                            break;
                        case UPLOAD_IMAGE_REQUEST_CODE:
                            try {
                                valueString = response.body().string();
                                response.body().close();
                                // Uploads are read exactly like requests, but a decode failure
                                // reports "上传失败".
                                valueString = JQEncrypt.decrypt(valueString);
                                isSucess = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                                valueString = "上传失败";
                            }

                            break;
                        case DOWNLOAD_REQUEST_CODE:
                            LockCache.setIsSysApp(mActivity, LockCache.getLockUserId(mActivity), true);
                            try {
                                String url = (String) request.getBizParam("attUrl");
                                String suffix = url.substring(url.lastIndexOf("."), url.length());
                                try {
                                    Md5FileNameGenerator md5 = new Md5FileNameGenerator();
                                    String generate = md5.generate(url);
                                    url = generate.substring(generate.length() - 10, generate.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //前边的长生MD5加密
                                url = url + suffix;
                                if (!isInDownloadDir(new File(FileUtil.DIRPATH_FILE, url))) {
                                    valueString = "下载失败";
                                    break;
                                }
                                File outputFile = FileUtils.createFile(FileUtil.DIRPATH_FILE,
                                        url);
                                FileOutputStream fos = new FileOutputStream(outputFile);

                                ResponseBody body = response.body();
                                final long lenght = body.contentLength();
                                if (body != null) {
                                    final InputStream is = body.byteStream();
                                    JqXmasDownloadHelper.download(mActivity, is, lenght, new File(FileUtil.DIRPATH_FILE, url));
                                    return;
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    valueString = "数据格式错误";
                }
            } else {
                // A 404 carrying code "4003" starts a single SSO refresh. A 404 with any other
                // readable code is reported with its decrypted body as the message.
                if (response.code() == 404) {
                    try {
                        valueString = response.body().string();
                        response.body().close();
                        valueString = JQEncrypt.decrypt(valueString);
                        JSONObject jsonObject = new JSONObject(valueString);
                        String status = jsonObject.getString("code");
                        if (TextUtils.equals(status, "4003")) {//没获取到sso
                            // The first time, control leaves without a callback, and the replay
                            // answers later. Once hasGetSSO is true, the page receives "请求失败".
                            if (!hasGetSSO) {
                                getSSO(progress);
                                return;
                            }
                            valueString = "请求失败";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        valueString = "请求失败";
                    }
                } else {
                    // Any non-2xx status other than 404.
                    valueString = "服务器连接错误";
                }

            }
        } catch (Exception e) {
            // Catches anything the inner handlers let through, for example a null body.
            e.printStackTrace();
            valueString = "未知错误";
        }

        // For example, a 200 reply that decrypts to "{...}" sends that string as success, while a
        // 500 reply sends {"message":"服务器连接错误"} as the error.
        callBackResult(request, valueString, isSucess);


    }

    /**
     * Closes the progress dialog and answers on the UI thread. Success passes the message text
     * directly, and failure passes a JSON string with a "message" key. Only a BaseRequest carries
     * the web callback, so any other JqRequest closes the dialog without answering.
     */
    private void callBackResult(final JqRequest request, final String message, final boolean isSuccess) {
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    try {
                        if (request instanceof BaseRequest) {

                            Object callBack = ((BaseRequest) request).getWebCallBack();
                            if (isSuccess) {
                                ((CallbackContext) callBack).success(message);
                            } else {
                                ((CallbackContext) callBack).error(jsonObject.put("message", message).toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * 重新获取sso
     */
    private void getSSO(final boolean progress) {
        // Called from network worker threads, so every UI step below goes through runOnUiThread.
        if (NetWorkUtil.isNetworkConnected(this.mActivity)) {
            if (progress) {
                // called from the request's worker thread: the dialog is made on the UI thread
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().showProgressDialog(mActivity);
                    }
                });
            }
            // Sends a fresh SSO request. Its callback decides whether the saved action is replayed
            // or the user is logged out.
            NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
                @Override
                public void success(final String responseString, final Response response, final Object... args) {

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            // An empty reply is ignored without a callback to the page, and the
                            // dialog is already closed.
                            if (!TextUtils.isEmpty(responseString)) {
                                String status = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    status = (String) jsonObject.get("code");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                //重新获取sso成功
                                if (status.equals("1000")) {
                                    // This progress shadows the method argument. It comes from the
                                    // first extra value passed by SsoCallback and defaults to true
                                    // when none is given.
                                    boolean progress = true;
                                    if (args != null && args.length > 0) {
                                        progress = (boolean) args[0];
                                    }
                                    try {
                                        // Replays whatever action, args and callback were saved
                                        // last, with tryAgain true so that only one refresh is
                                        // allowed.
                                        RequestPlugin.this.execute(RequestPlugin.this.maction
                                                , RequestPlugin.this.mbizObject
                                                , RequestPlugin.this.mCallbackContext, true, progress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else if (status.equals("7002") || TextUtils.equals(status, "1010") || TextUtils.equals(status, "1011")) {
                                    //登陆失效需要退出是否
                                    if (NetWorkUtil.isNetworkConnected(RequestPlugin.this.mActivity)) {
                                        ICContext.getInstance().getMessageController().logoutIC_SSO(mActivity);
                                    }
                                }
                            }
                        }
                    });


                }

                @Override
                public void fail() {
                    // A failed refresh only closes the dialog and logs. The page's callback is not
                    // invoked.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                    Log.i("info", "request Plugin getSSO fail ");
                }
            });
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, "网络连接有问题", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * 重新获取sso后再次执行请求
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext, boolean tryAgrain, boolean progress) throws JSONException {
        // getSSO passes true, which stops a second "4003" from starting another refresh.
        hasGetSSO = tryAgrain;
        boolean isValid = false;
        try {
            this.maction = action;
            this.mCallbackContext = callbackContext;
            this.mbizObject = args;
            mActivity = cordova.getActivity();
            JSONObject paramsObject = (JSONObject) args.getJSONObject(0);
            String baseUrl = getUrlHost(paramsObject.getString("url"));
            String xmasMethod = getUrlMethod(paramsObject.getString("url"));
            JSONObject bizObject = (JSONObject) args.getJSONObject(1);
            Log.i("info", "request Plugin = " + action + "  ;  param = " + args.toString());
            if (REQUEST_ACTION.equals(action)) {
                //request请求
                executeRequest(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;

            } else if (DOWNLOAD_ACTION.equals(action)) {
                //下载文件
                executeDownload(baseUrl, callbackContext, xmasMethod, bizObject, progress);
                isValid = true;

            } else if (UPLOAD_ACTION.equals(action)) {

                //上传图片/文件
                JSONArray jsonArr = (JSONArray) args.get(2);
                if (jsonArr != null && jsonArr.length() > 0) {
                    ArrayList<String> imgPathList = new ArrayList<>();
                    for (int index = 0, length = jsonArr.length(); index < length; index++) {
                        imgPathList.add(jsonArr.getString(index));
                    }
                    uploadImgs(baseUrl, xmasMethod, (JSONObject) args.get(1), imgPathList, callbackContext, progress);
                }
                isValid = true;
            }

        } catch (Exception e) {
            // As in the first overload, a malformed args array is only logged and gives false.
            e.printStackTrace();
        }

        return isValid;
    }

}
