/*
 * Hosts a Cordova web page inside a screen with a header bar of back, close and title views, plus
 * a loading overlay that hides once the page finishes or reaches full progress. onCreate builds
 * the views, creates the Cordova web view, and wires listeners and the first page load. A
 * broadcast receiver lets other code show or hide the header parts at runtime. The custom web view
 * client turns two special URL prefixes into a file download and the opening of an account chat
 * screen, and hands every other URL to Cordova's URI helper. Picked or captured photos come back
 * through onActivityResult to whatever camera callback was last set.
 */
package com.velnevik.icolleague2.browser.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.network.xmas.download.JqXmasDownloadHelper;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.browser.R;
import com.velnevik.icolleague2.browser.constant.BundleConstant;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.DownloadRequest;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaUriHelper;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

import pl.droidsonroids.gif.GifImageView;

public class WebActivity extends CordovaActivity {
    private RelativeLayout loadingLayout;
    private TextView mProgressTv;
    private GifImageView mGifImageView;

    /**
     * Registered in onCreate and unregistered in onDestroy, so both calls must stay paired.
     */
    private AppStoreBroadcastReceiver mAppStoreBroadcastReceiver;

    private TextView mCloseTv;
    private TextView mBackTv;
    private TextView mTitleTv;

    private String appId;

    /**
     * Set from outside through setCameraCallBack; onActivityResult only delivers a path once this
     * has been set.
     */
    private ICameraCallBack mCameraCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before initView looks up views, and initView
        // creates appView, which initListeners and initData then use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_activity_web);
        setSwipeBackEnable(false);
        // Passes the application-wide window manager to the reflective hook; onDestroy passes null
        // to the same hook.
        setConfigCallback( (WindowManager) getApplicationContext()
                .getSystemService("window"));
        mAppStoreBroadcastReceiver = new AppStoreBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.getAppstoreWebActivityAction(this));
        registerReceiver(mAppStoreBroadcastReceiver, intentFilter);
        initView();
        initListeners();
        initData();
    }

    // 摄影选照片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Stays empty unless a branch finds a path, and an empty path means no callback runs.
        String filePath = "";
        switch (requestCode) {
            // Request code 6 is the camera capture; its photo path is read from CacheUtil, not
            // from the result intent.
            case 6:// 表示摄影
                if (mCameraCallBack != null) {
                    filePath = CacheUtil.getInstance().getCameraPhotoPath();
                }
                break;
            case BundleConstant.SELECT_PIC:
                if (intent != null) {
                    ArrayList<String> select = intent.getStringArrayListExtra("select_result");

                    // Only the first selected item is used, and only when the list is present,
                    // non-empty and its first entry is not blank.
                    if (select != null && (!select.isEmpty()) && (!TextUtils.isEmpty(select.get(0)))) {
                        filePath = select.get(0);
                    }
                }
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(filePath)) {
            File photoFile = new File(filePath);
            // The callback only runs when the file really exists on disk, so a cancelled capture
            // that left no file is ignored.
            if (photoFile.exists()) {
                mCameraCallBack.onCameraCallBack(filePath);
            }
        }
    }

    public void setCameraCallBack(ICameraCallBack cameraCallBack) {
        mCameraCallBack = cameraCallBack;
    }

    /**
     * Walks back through the web view's history first and closes the activity only when there is
     * no earlier page.
     */
    private void onBackClick() {
        if (appView != null && appView.canGoBack()) {
            appView.goBack();
        } else {
            finish();
        }
    }

    private void initListeners() {
        mCloseTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebActivity.this.onBackClick();
            }
        });

        // Page-finish and progress-100 (set in initView) both hide the overlay, so whichever fires
        // first wins.
        appView.setWebClientOption(new CordovaWebView.WebClientOption() {
            @Override
            public void onPageFinish() {
                loadingLayout.setVisibility(View.GONE);
                try {
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayoutClick();
            }
        });
    }

    /**
     * 点击加载页：先给出提示，再次点击则停止加载并退出页面
     */
    private void loadingLayoutClick() {
        // The first tap swaps the text to a second message and restores the first after 3000 ms; a
        // tap while any other text is shown stops loading and closes the page. After a load
        // failure the text is already different, so the next tap exits at once.
        if (TextUtils.equals(mProgressTv.getText().toString(), getString(R.string.browser_web_loading1))) {
            mProgressTv.setText(R.string.browser_web_loading2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressTv.setText(R.string.browser_web_loading1);
                }
            }, 3000);
        } else {
            appView.stopLoading();
            finish();
        }
    }

    private void initData() {
        // The header bar is only shown here when the config value is exactly "0"; any other value
        // leaves the layout's default visibility.
        if (TextUtils.equals(InitConfig.getInstance().appStoreBrowserNavHidden, "0")) {
            findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
            mBackTv.setVisibility(View.VISIBLE);
            mBackTv.setText(R.string.browser_main_back_text);
            mBackTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 5));
            mCloseTv.setVisibility(View.VISIBLE);
            mCloseTv.setText(R.string.browser_main_close_text);
        }
        Intent intent = getIntent();
        String name = intent.getStringExtra("OA_NAME");
        String url = intent.getStringExtra("OA_URL");
        String installUrl = intent.getStringExtra("OA_INSTALL_URL");
        // An install URL is saved with "index.html" removed, so "a/b/index.html" becomes "a/b/",
        // together with the title; later launches that carry only a relative URL or no name can
        // reuse both.
        if (!TextUtils.isEmpty(installUrl)) {
            installUrl = installUrl.replace("index.html", "");
            CacheUtil.getInstance().saveAppData("appstore_web_installUrl", installUrl);
            CacheUtil.getInstance().saveAppData("appstore_web_title_name", name);
        }
        if (TextUtils.isEmpty(name)) {
            name = CacheUtil.getInstance().getAppData("appstore_web_title_name");
        }
        appId = intent.getStringExtra("OA_APPID");
        loadingLayout.setVisibility(View.VISIBLE);
        mTitleTv.setText(name);
        if (!TextUtils.isEmpty(url)) {
            url = url.trim();
            // A relative URL such as "page.html" with the saved base "a/b/" loads as
            // "a/b/page.html"; any URL starting with "http" is left as is.
            if (!url.startsWith("http")) {// 相对路径则拼接已保存的安装地址
                url = CacheUtil.getInstance().getAppData("appstore_web_installUrl") + url;
            }
        }
        appView.getSettings().setJavaScriptEnabled(true);
        appView.getSettings().setBlockNetworkImage(false);
        appView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mode 0 is WebSettings' always-allow value, letting secure pages load insecure
            // sub-resources.
            appView.getSettings().setMixedContentMode(0);
        }

        String userAgent = appView.getSettings().getUserAgentString();
        String token = CacheUtil.getInstance().getToken();
        // Prefixes the user agent with "icolleague(<token>)" so the loaded page receives the
        // current token in every request header.
        userAgent = "icolleague(" + token + ")" + userAgent;
        appView.getSettings().setUserAgentString(userAgent);
        appView.loadUrl(url);
        // Title width is computed after a short delay because it depends on header view widths
        // that are only known after layout.
        initTitleWidth();
    }

    private void initView() {
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        mGifImageView = (GifImageView) findViewById(R.id.gifView);
        mGifImageView.setImageResource(R.drawable.animate_loading);
        mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        // The Cordova web view is created in code and added to the content layout to fill it,
        // before super.init wires the Cordova clients.
        appView = new CordovaWebView(this);
        RelativeLayout.LayoutParams layoutParamsAppView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        appView.setLayoutParams(layoutParamsAppView);
        contentLayout.addView(appView);
        mProgressTv = (TextView) findViewById(R.id.browser_progress_tv);
        // The web view client passed here is replaced at the end of this method by
        // MyWebViewClient; the load-fail hook is set on the Cordova client before that
        // replacement.
        super.init(appView, makeWebViewClient(appView), makeChromeClient(appView, null));
        CordovaChromeClient mCordovaChromeClient = appView.getWebChromeClient_2();
        mCordovaChromeClient.setCordovaOnProgressChange(new CordovaChromeClient.CordovaOnProgressChange() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        mGifImageView.destroyDrawingCache();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        appView.getViewClient().setCordovaOnLoadFail(new CordovaWebViewClient.CordovaOnLoadFail() {
            @Override
            public void onFail() {
                // On failure the overlay stays visible with this text, which makes the next
                // overlay tap close the page.
                mProgressTv.setText("加载失败");
                try {
                    mGifImageView.destroyDrawingCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // From here on URL handling and SSL errors go through MyWebViewClient.
        appView.setWebViewClient(new MyWebViewClient(this, appView));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        int location[] = new int[2];
        mCloseTv.getLocationOnScreen(location);
        int widthPx = DisplayUtil.getWidthPixel(this);
        // The title is centred by subtracting the close view's left offset plus 36 dp from both
        // sides; for a 1080 px screen, close view at x = 30 and 36 dp = 108 px, the width is 1080
        // − (30 + 108) × 2 = 804.
        int width = widthPx - (location[0] + DisplayUtil.dip2px(this, 36)) * 2;
        mTitleTv.getLayoutParams().width = width;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = false;
        // Once loading is done, a back press calls the page's jqClickBackBtnHandle function and
        // returns false; while the overlay is visible, and for other keys, normal handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && loadingLayout.getVisibility() == View.GONE) {//页面加载完成时，返回键交给前端处理
            appView.loadUrl("javascript:jqClickBackBtnHandle()");
        }else {
            value = super.onKeyDown(keyCode, event);
        }
        return value;
    }

    /**
     * Handles the two special URL prefixes and cancels SSL errors; other URLs go to Cordova's URI
     * helper, which only the two-argument constructor creates.
     */
    public class MyWebViewClient extends WebViewClient {
        CordovaInterface cordova;
        CordovaWebView appView;
        CordovaUriHelper helper;

        public MyWebViewClient(CordovaInterface cordova) {
            this.cordova = cordova;
        }

        public MyWebViewClient(CordovaInterface cordova, CordovaWebView view) {
            this.cordova = cordova;
            this.appView = view;
            this.helper = new CordovaUriHelper(cordova, view);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load instead of proceeding.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("jqdownloadfile")) {
                    // Everything after the first colon is the target, so "jqdownloadfile:abc"
                    // downloads "abc".
                    int index = url.indexOf(":");
                    url = url.substring(index + 1);
                    downloadFile(url);
                    return flag;
                } else if (url.startsWith("jqenterofficilaccount")) {
                    int index = url.indexOf(":");
                    final String ownerId = url.substring(index + 1);
                    // The chat screen is opened only when a message controller is registered;
                    // either way the URL counts as handled.
                    if (ICContext.getInstance().getMessageController() != null) {
                        Intent intent = ICContext.getInstance().getMessageController().getOfficeAccountChatInfoIntent(appView.getContext());
                        intent.putExtra("id", ownerId);
                        WebActivity.this.startActivity(intent);
                    }
                    return flag;
                }
            }
            // Returning the helper's result keeps Cordova's normal handling for ordinary URLs.
            return helper.shouldOverrideUrlLoading(view, url);
        }
    }


    /**
     * Runs 100 ms later so the back and close views have measured widths. The title width is the
     * screen width minus twice the sum of 11 dp, the back view width and, when close is visible,
     * the close width plus 12 dp; for example 1080 − (33 + 200 + 150 + 36) × 2 = 242.
     */
    private void initTitleWidth() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTv.getLayoutParams();
                int dis;
                if (mCloseTv.getVisibility() == View.VISIBLE) {
                    dis = mCloseTv.getWidth() + DisplayUtil.dip2px(WebActivity.this, 12);
                    layoutParams.width = DisplayUtil.getWidthPixel(WebActivity.this) - (DisplayUtil.dip2px(WebActivity.this, 11) + mBackTv.getWidth() + dis) * 2;
                } else {
                    dis = 0;
                    layoutParams.width = DisplayUtil.getWidthPixel(WebActivity.this) - (DisplayUtil.dip2px(WebActivity.this, 11) + mBackTv.getWidth() + dis) * 2;

                }
                mTitleTv.setLayoutParams(layoutParams);


            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        setConfigCallback(null);
        if (appView != null) {
            // The plugin manager is told first so plugins can finish before the web view they use
            // is destroyed.
            if (appView.pluginManager != null) {
                appView.pluginManager.onDestroy();
            }
            appView.destroyDrawingCache();
            appView.removeAllViews();
            appView.destroy();
        }
        // Cleared so that later calls can see the web view is gone through the null checks that
        // guard it.
        appView = null;
        if (mGifImageView != null) {
            mGifImageView = null;
        }
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mAppStoreBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Follows private fields by reflection from WebView to its core, then to the browser frame's
     * static config callback, and replaces that callback's window manager. It returns early when
     * the callback is null, and any exception, such as a missing field, is ignored, leaving the
     * call with no effect.
     */
    public void setConfigCallback(WindowManager windowManager) {
        Field field = null;
        try {
            Field webViewClassField = WebView.class.getDeclaredField("mWebViewCore");
            Object webViewCoreObj = webViewClassField.getType();
            Field browserFrameField = ((Class) webViewCoreObj).getDeclaredField("mBrowserFrame");
            Object browserFrameObj = browserFrameField.getType();
            field = ((Class) browserFrameObj).getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    /**
     * Runs only when a network is connected. A background thread makes the OkHttp call; on success
     * the URL-decoded "filename" header names the file, which is saved under FileUtil.DIRPATH_FILE
     * by JqXmasDownloadHelper on the UI thread. A 404 or an IOException shows a toast.
     */
    private void downloadFile2(final String url) {
        if (NetWorkUtil.isNetworkConnected(appView.getContext())) {
            DialogUtil.getInstance().showProgressDialog(appView.getContext());
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        DownloadRequest downloadRequest = new DownloadRequest(url);
                        Response response = ICHttpClient.getInstance().getClient().newCall(downloadRequest.getRequest()).execute();
                        final ResponseBody responseBody = response.body();
                        responseBody.string();
                        if (responseBody != null) {
                            if (response.isSuccessful()) {
                                final String fileName = URLDecoder.decode(response.header("filename"), "utf-8");
                                final long lenght = responseBody.contentLength();
                                final InputStream inputStream = responseBody.byteStream();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtil.getInstance().cancelProgressDialog();
                                        try {
                                            // A name that fails the check stops the save and shows
                                            // the failure toast instead.
                                            if (!isPlainFileName(fileName)) {
                                                Toast.makeText(appView.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            File saveFileName = new File(FileUtil.DIRPATH_FILE, fileName);
                                            JqXmasDownloadHelper.download(appView.getContext(), inputStream,
                                                    lenght, saveFileName);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (response.code() == 404) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(appView.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(appView.getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Rejects a null or empty name, any name containing '/', '\\' or a NUL character, and the
     * names "." and "..", so the result can only be one plain entry inside the target directory.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name)
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0
                && !".".equals(name)
                && !"..".equals(name);
    }

    /**
     * The progress dialog is shown before the download starts, and both callbacks close it on the
     * UI thread. On success the callback's string is treated as the local file path and opened; on
     * failure a toast is shown.
     */
    private void downloadFile(String url) {
        HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(url, new BaseCallback() {
            @Override
            public void success(final String responseString, Response response, Object... object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        try {
                            JQFileOpenHelper.open(WebActivity.this, new File(responseString));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void fail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(WebActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        DialogUtil.getInstance().showProgressDialog(this);
        httpUrlConnectDownload.download();
    }

    /**
     * A type of 1 toggles only the close view, and any other type toggles the whole top bar. A
     * missing "show" extra counts as false and hides the view. The title width is recomputed after
     * either change.
     */
    class AppStoreBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(Constants.getAppstoreWebActivityAction(context), action)) {
                boolean show = intent.getBooleanExtra("show", false);
                int type = intent.getIntExtra("type", 0);
                if (type == 1) {
                    if (show) {
                        mCloseTv.setVisibility(View.VISIBLE);
                    } else {
                        mCloseTv.setVisibility(View.GONE);
                    }
                } else if (show) {
                    findViewById(R.id.topLayout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.topLayout).setVisibility(View.GONE);
                }
                initTitleWidth();
            }
        }
    }
}
