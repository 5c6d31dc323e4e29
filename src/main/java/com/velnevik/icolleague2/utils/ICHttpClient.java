/*
 * Holds one process-wide OkHttp setup through a lazily created singleton. It builds clients with
 * 40-second connect, write and read timeouts, an optional custom SSL socket factory and an
 * in-memory cookie jar. The cookies live in a map owned by the singleton, not by the client, so
 * they survive each rebuild in getClient. A second map links URLs to Calls, so callers can
 * register a request and later cancel it by URL or cancel everything.
 */
package com.velnevik.icolleague2.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * OKHttpClient单例
 */
public class ICHttpClient {
    private OkHttpClient okHttpClient;
    private static final long SOCKET_OPERATION_TIMEOUT = 40;

    // 储存客户端cookie
    private HashMap<HttpUrl, List<Cookie>> cookieStore = new LinkedHashMap<>();

    /**
     * Holds at most 31 entries; see addOkHttpCall.
     */
    private HashMap<String, Call> mOkHttpCallMap = new HashMap<>();

    private static ICHttpClient instance;


    public static synchronized ICHttpClient getInstance() {
        if (instance == null) {
            instance = new ICHttpClient();
        }
        return instance;
    }

    private SSLSocketFactory sslSocketFactory;

    /**
     * Takes effect only at the next init, so set it before calling getClient.
     */
    public void setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void init() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (sslSocketFactory != null) {
                builder.sslSocketFactory(sslSocketFactory);
            }
            builder.connectTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.writeTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);
            builder.readTimeout(SOCKET_OPERATION_TIMEOUT, TimeUnit.SECONDS);

            builder.cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                    // Replaces the whole list stored for this origin with the response's cookies
                    // instead of merging them.
                    cookieStore.put(cookieKey(httpUrl), list);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                    // Never returns null: an origin with no stored cookies gets a new empty list.
                    List<Cookie> cookies = cookieStore.get(cookieKey(httpUrl));
                    return cookies != null ? cookies : new ArrayList<Cookie>();
                }
            });
            okHttpClient = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static HttpUrl cookieKey(HttpUrl url) {
        return new HttpUrl.Builder().scheme(url.scheme()).host(url.host()).port(url.port()).build();
    }

    public OkHttpClient getClient() {
        // init runs on every call, so each call returns a newly built client, while the cookie map
        // is shared across all of them.
        init();
        return okHttpClient;
    }

    public void addOkHttpCall(String url, Call call) {
        if (null == mOkHttpCallMap) {
            mOkHttpCallMap = new HashMap<>();
        }
        // With 31 entries already stored, the next add clears the map and leaves it with 1.
        // Cleared calls are dropped without being cancelled.
        if (mOkHttpCallMap.size() > 30) {
            mOkHttpCallMap.clear();
        }
        // A second call for the same URL replaces the first. The earlier one can then no longer be
        // cancelled through this map.
        mOkHttpCallMap.put(url, call);
    }

    // 取消对应的请求
    public void cancelRequestByUrl(String url) {
        try {
            if (null != mOkHttpCallMap) {
                // The call is removed before it is cancelled, so a given URL is cancelled at most
                // once through this map.
                Call call = mOkHttpCallMap.remove(url);
                if (null != call && !call.isCanceled()) {
                    call.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 取消所有请求
    public void cancelAllRequest() {
        try {
            if (null != mOkHttpCallMap) {
                for (Call call : mOkHttpCallMap.values()) {
                    if (null != call && !call.isCanceled()) {
                        call.cancel();
                    }
                }
                mOkHttpCallMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
