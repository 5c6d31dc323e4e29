/*
 * Sends one form-encoded POST and reports the outcome to an optional TaskResult. run executes
 * synchronously on the calling thread. Parameters are URL-encoded in map insertion order, and
 * APPSTORE requests add session and token headers from CacheUtil. Only a 200 response has its body
 * read, as UTF-8. setTaskResult must be called before run for any outcome to be delivered.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表单POST请求（在调用者开的线程中执行），结果交给TaskResult；应用商店类请求带上会话头
 */
public class HttpPost implements Runnable {

    public enum RequestType {
        /** 应用商店等业务请求：带auth_token/access_token */
        APPSTORE
    }

    private final LinkedHashMap<String, String> params;
    private final String url;
    private final RequestType type;
    /**
     * Optional: when null the request still runs but its outcome is discarded.
     */
    private TaskResult taskResult;

    public HttpPost(LinkedHashMap<String, String> params, String url, RequestType type) {
        this.params = params;
        this.url = url;
        this.type = type;
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

    @Override
    public void run() {
        String response = null;
        int responseCode = 0;
        String responseMessage = "";
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            // Keys and values are encoded as UTF-8, and a null value becomes empty. Example: {a=1,
            // b=null} gives "a=1&b=".
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // Both timeouts are 60 s, so a stalled server can block the calling thread for up to a
            // minute in each phase.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            if (type == RequestType.APPSTORE) {
                String session = CacheUtil.getInstance().getSession();
                // Each header is added only when its value is non-empty, so a missing session or
                // token sends no header rather than an empty one.
                if (!TextUtils.isEmpty(session)) {
                    connection.setRequestProperty("auth_token", session);
                }
                String token = CacheUtil.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    connection.setRequestProperty("access_token", token);
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            // Any other status leaves response null but still reports the code and message.
            if (responseCode == 200) {
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    response = new String(bytes.toByteArray(), "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After taskResultFail here, the taskResult call below still follows, with whatever
            // code and message were gathered before the exception.
            if (taskResult != null) {
                taskResult.taskResultFail(e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on every path where run returns normally. response is non-null only when a 200
        // body was fully read.
        if (taskResult != null) {
            taskResult.taskResult(response, responseCode, responseMessage);
        }
    }
}
