/*
 * Wraps a single shared OkHttpClient behind a singleton. init builds a client with 15-second
 * connect, write and read timeouts, an optional custom SSL socket factory and an in-memory cookie
 * jar, and stores it in a static field; getHttpClient builds one lazily without custom SSL.
 * getResponse and getRequest turn a URL, a header map and an entity map into a POST. getResponse
 * runs it synchronously and remembers the Call so that cancelTask can cancel it. clear and
 * setSslContext rebuild the client, the first keeping the old socket factory and the second using
 * a supplied context and trust manager.
 */
package com.velnevik.base.network;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络连接访问类
 */
public class JqOkHttpConnector {
    private static JqOkHttpConnector instance;
    /**
     * Static, so every rebuild through init replaces the client seen by all callers.
     */
    private static OkHttpClient httpClient;
    //当前正在进行的网络任务
    private Call call = null;
    //参考初始化SSLContext类
    private SSLContext sslContext;
    //sslContext 所用的证书信任管理器
    private X509TrustManager trustManager;
    private OkHttpClient.Builder builder;
    /**
     * Cookies are keyed by the HttpUrl they came from, and each response replaces that URL's whole
     * list; a request is sent every stored cookie that matches its URL.
     */
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new LinkedHashMap<HttpUrl, List<Cookie>>();
    //访问网络超时时间(秒)
    private static final int SOCKET_OPERATION_TIMEOUT = 15;


    /**
     * 生成JqOkHttpConnector实例
     */
    public static synchronized JqOkHttpConnector getInstance() {
        if (instance == null) {
            instance = new JqOkHttpConnector();
        }

        return instance;
    }

    /**
     * 初始化
     * @param ssl ssl
     */
    public void init(SSLSocketFactory ssl) {
        // A fresh builder each time, so no setting from an earlier client carries over except what
        // is reapplied below.
        builder = new OkHttpClient.Builder();
        // The trust manager is present only after setSslContext; otherwise the single-argument
        // overload is used.
        if (ssl != null && trustManager != null){
            builder.sslSocketFactory(ssl, trustManager);
        } else if (ssl != null){
            builder.sslSocketFactory(ssl);
        }
        builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);//设置连接超时时间
        builder.writeTimeout(SOCKET_OPERATION_TIMEOUT,TimeUnit.SECONDS);
        builder.readTimeout(SOCKET_OPERATION_TIMEOUT,TimeUnit.SECONDS);//设置读取超时时间
        builder.cookieJar(new CookieJar(){
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // Replaces whatever list was stored for this exact URL with the response's
                // cookies.
                cookieStore.put(url, cookies);
            }
            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = new ArrayList<Cookie>();
                // Scans every stored URL's list, so a cookie set by one URL is sent to any other
                // URL that Cookie.matches accepts by domain, path and secure flag.
                for (List<Cookie> stored : cookieStore.values()) {
                    for (Cookie cookie : stored) {
                        if (cookie.matches(url)) {
                            cookies.add(cookie);
                        }
                    }
                }
                return cookies;
            }
        });

        httpClient = builder.build();
    }

    /**
     * 获取OkHttpClient
     */
    public OkHttpClient getHttpClient()  {
        if (httpClient == null) {
            init(null);
        }
        return httpClient;
    }

    /**
     * 返回Post Response（okhttp3）
     *
     * @param requestUrl URL
     * @param mheaders   消息头
     * @param entities   消息体
     */
    public Response getResponse(String requestUrl,Map<String, String> mheaders,Map<String, Object> entities) throws IOException {
        // Stays null when an IOException occurs, so callers must check for null.
        Response response = null;
        try {
            Request.Builder requstBuiler = new Request.Builder();
            if (mheaders != null ){
                for (Map.Entry<String, String> entry : mheaders.entrySet()) {
                    requstBuiler.addHeader(entry.getKey(), entry.getValue());
                }
            }
            requstBuiler.url(requestUrl);
            //1.entities只有一个String时
            if (entities.size() == 1 && entities.values().iterator().next() instanceof String){
                FormBody.Builder builder = new FormBody.Builder();
                for (Map.Entry<String, Object> entry : entities.entrySet()) {
                    //只支持String类型
                    builder.add(entry.getKey(), (String) entry.getValue());
                }
                requstBuiler.post(builder.build());
            }else {//2.entities不为1时
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // In multipart, values that are neither String nor File[] are skipped without
                // error.
                for (Map.Entry<String, Object> entry : entities.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof String){
                        String key = entry.getKey();
                        String object = (String) entry.getValue();
                        builder.addFormDataPart(key,object);
                    }else if (value instanceof File[]){
                        String key = entry.getKey();
                        File [] upfiles = (File[])entry.getValue();
                        for (File file : upfiles) {
                            // Each file becomes its own part under the same key, with its file
                            // name and a generic binary type.
                            RequestBody fileBody = RequestBody.create(
                                    MediaType.parse("application/octet-stream"), file);
                            builder.addFormDataPart(key, file.getName(), fileBody);
                        }
                    }
                }
                requstBuiler.post(builder.build());
            }
            // The URL is used as the tag, which lets callers find or cancel calls by URL.
            requstBuiler.tag(requestUrl);
            call = getHttpClient().newCall(requstBuiler.build());
            // Blocks the calling thread until the response headers arrive; the caller owns the
            // Response and must close it.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            // Cancels the stored call before returning null.
            cancelTask();
        }
        return response;
    }

    /**
     * 构建Post Request
     */
    public Request getRequest(String requestUrl,Map<String, String> mheaders,Map<String, Object> entities){
        Request.Builder requstBuiler = new Request.Builder();
        if (mheaders != null ){
            for (Map.Entry<String, String> entry : mheaders.entrySet()) {
                requstBuiler.addHeader(entry.getKey(), entry.getValue());
            }
        }
        requstBuiler.url(requestUrl);
        //1.entities只有一个String时
        if (entities.size() == 1 && entities.values().iterator().next() instanceof String){
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : entities.entrySet()) {
                //只支持String类型
                builder.add(entry.getKey(), (String) entry.getValue());
            }
            requstBuiler.post(builder.build());
        }else
            //2.entities不为1时
        {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : entities.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof String){
                    String key = entry.getKey();
                    String object = (String) entry.getValue();
                    builder.addFormDataPart(key,object);
                }else if (value instanceof File[]){
                    String key = entry.getKey();
                    File [] upfiles = (File[])entry.getValue();
                    for (File file : upfiles) {
                        RequestBody fileBody = RequestBody.create(
                                MediaType.parse("application/octet-stream"), file);
                        builder.addFormDataPart(key, file.getName(), fileBody);
                    }
                }
            }
            requstBuiler.post(builder.build());
        }
        requstBuiler.tag(requestUrl);
        return requstBuiler.build();
    }
    /**
     * 清理Cookie和当前任务并重新初始化
     */
    public void clear(){
        try {
            // The cookies are emptied and every running or queued call is cancelled before the
            // rebuild, so no in-flight request uses the old session.
            if (httpClient != null){
                cookieStore.clear();
                httpClient.dispatcher().cancelAll();
                httpClient.connectionPool().evictAll();
                // The existing client reports the socket factory it uses, whether custom or
                // default, so the rebuilt client keeps that SSL setup, and the stored trust
                // manager is reapplied in init.
                init(httpClient.sslSocketFactory());//沿用原有的SSLSocketFactory重新初始化
            }else {
                init(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel current task
     */
    public void cancelTask() {
        try {
            // Cancels only the last call from getResponse; calls made through getRequest or
            // getHttpClient are not tracked.
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用证书的SSLContext（及其信任管理器）重新初始化连接
     */
    public void setSslContext(SSLContext sslContext, X509TrustManager trustManager) {
        this.sslContext = sslContext;
        this.trustManager = trustManager;
        // The rebuild applies the new SSL setup to later calls, while calls already running keep
        // the previous client.
        init(sslContext.getSocketFactory());
    }
}
