/*
 * Downloads one URL on a new thread into the attachment directory and reports through
 * BaseCallback, which is called on that background thread. A non-200 status or any exception leads
 * to fail. Otherwise the body is streamed to a file named from Content-Disposition or the URL
 * path, and success receives the local path. A file with the same name is overwritten.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载文件到附件目录（FileUtil.DIRPATH_FILE），在后台线程执行；成功时回调本地路径
 */
public class HttpUrlConnectDownload {

    /**
     * Captures the text after filename=, quoted or not, up to a quote or semicolon. Example:
     * attachment; filename="a b.pdf" gives a b.pdf.
     */
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    private final String url;
    private final BaseCallback callback;

    public HttpUrlConnectDownload(String url, BaseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void download() {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(60000);
                    connection.setReadTimeout(60000);
                    if (connection.getResponseCode() != 200) {
                        callback.fail();
                        return;
                    }
                    File dir = new File(FileUtil.DIRPATH_FILE);
                    // The return value is ignored. If the directory cannot be created,
                    // FileOutputStream throws and the catch reports fail.
                    dir.mkdirs();
                    File file = new File(dir, fileName(connection));
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                    callback.success(file.getPath(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Also covers a stream failure after the file was created, which likewise ends
                    // in fail.
                    callback.fail();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Content-Disposition中的文件名，没有时取URL路径的最后一段
     */
    private String fileName(HttpURLConnection connection) {
        String disposition = connection.getHeaderField("Content-Disposition");
        String name = null;
        if (disposition != null) {
            Matcher m = FILE_NAME.matcher(disposition);
            if (m.find()) {
                name = m.group(1);
            }
        }
        if (TextUtils.isEmpty(name)) {
            // getPath excludes the query string, so .../files/report.pdf?id=3 gives report.pdf.
            String path = connection.getURL().getPath();
            name = path.substring(path.lastIndexOf('/') + 1);
        }
        // Keeping only the last path element removes directory parts from a header name, e.g.
        // ../x.txt becomes x.txt, so the file stays in the attachment directory. An empty result
        // becomes "download".
        name = new File(name).getName();
        return TextUtils.isEmpty(name) ? "download" : name;
    }
}
