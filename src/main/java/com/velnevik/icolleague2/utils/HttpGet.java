/*
 * Performs one blocking HTTP GET when run and reports the outcome to a TaskResult listener. run
 * builds the connection with buildConnection, lets executeDownload read the body into the response
 * field, and then reads the status code and message. executeDownload stores the body only for
 * status 200. The listener from setTaskResult must be set before run, because both the failure
 * path and the finally block call it. On an exception, taskResultFail is called first, and
 * taskResult still follows with whatever response, code and message were gathered.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGet implements Runnable {
    /**
     * Chunk size for each read in InputStreamTOString.
     */
    private static final int BUFFER_SIZE = 4 * 1024;
    private int bufferSize = 2048;
    private String url ;
    private TaskResult taskResult;
    private HttpURLConnection httpURLConnection;
    private Context context;
    private boolean result;
    private String response;
    private String requestCode;

    private HttpGet() {
    }

    public HttpGet(String url) {
        super();
        this.url = url;

    }

    public HttpGet(String commonListUrl, Context activity) {
        this.url = commonListUrl;
        this.context = activity;
    }


    /**
     * 创建HttpURLConnection对象
     */
    public HttpURLConnection buildConnection(String url) throws IOException {
        // Both timeouts are 60 seconds, and caching is off so each run goes to the server. The
        // connection is only configured here; executeDownload opens it.
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setRequestMethod("GET");
        httpURLConnection.setReadTimeout(60000);
        httpURLConnection.setConnectTimeout(60000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Charset", "UTF-8");//设置编码
        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        return httpURLConnection;
    }


    @Override
    public void run() {
        OutputStream bos = null;
        FileOutputStream fos = null;
        InputStream bis = null;
        // The listener receives these defaults, code 0 and an empty message, if the request fails
        // before a status is read.
        int responseCode = 0;
        String responseMessage = "";
        try {
            httpURLConnection = buildConnection(url);
            executeDownload(bos, fos, bis);
            responseCode = httpURLConnection.getResponseCode();
            responseMessage = httpURLConnection.getResponseMessage();
        } catch (Exception e) {
            e.printStackTrace();
            taskResult.taskResultFail(e);
        } finally {
            // This runs after success and after failure alike. After an exception the listener
            // therefore hears twice: taskResultFail first, then this call.
            taskResult.taskResult(response, responseCode, responseMessage);
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (bos != null) {
                    bos.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }


    private void executeDownload(OutputStream bos, FileOutputStream fos,
                                 InputStream bis) throws Exception {
        httpURLConnection.connect();
        // Any other status leaves response untouched, which is null on a fresh instance, so the
        // listener gets that value together with the real code.
        if (httpURLConnection.getResponseCode() == 200) {
            response = InputStreamTOString(httpURLConnection.getInputStream(), "UTF-8");
        }
    }


    public String InputStreamTOString(InputStream in, String encoding)
            throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        while ((count = in.read(data, 0, BUFFER_SIZE)) != -1)
            outStream.write(data, 0, count);

        // All bytes are collected before decoding. A multibyte UTF-8 character split across two
        // 4096-byte reads still decodes correctly.
        return new String(outStream.toByteArray(), encoding);
    }

    public void setTaskResult(TaskResult taskResult) {
        this.taskResult = taskResult;
    }

}
