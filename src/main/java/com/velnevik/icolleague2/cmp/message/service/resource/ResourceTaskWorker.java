/*
 * Moves one resource task's file over HTTP. run() builds a connection with buildConnection, then
 * either streams the response body into the task's source file path or writes a hand-built
 * multipart/form-data body and parses the JSON reply for an attachment id. Both transfers report
 * progress to the ICResourceClient through notifyProgress, and run() records success or the
 * exception message in the task's ResourceTaskResult. Whatever the outcome of the transfer, run()
 * hands the task back to the client through taskFinishedListen. A worker needs its task and client
 * set before run() is called.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadResponseBean;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadV1ResponseBean;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ResourceTaskWorker implements Runnable {
    /**
     * Read and written throughout run(); it must be set through setResourceTask before run(),
     * which dereferences it at once.
     */
    private ResourceTask resourceTask;
    private String sessionKey;
    /**
     * Shared between run() and the execute methods, which read it instead of taking it as a
     * parameter; buildConnection sets it anew on each run.
     */
    private HttpURLConnection httpURLConnection;
    /**
     * Receives progress updates and the finished task; run() calls it in its finally block, so a
     * null client throws there after the transfer.
     */
    private ICResourceClient iCResourceClient;
    /**
     * Byte size of the copy buffer for both directions; the task's own buffer size replaces it
     * only when positive, e.g. 8192 replaces 2048 but 0 keeps 2048.
     */
    private int bufferSize = 2 * 1024;

    public ResourceTaskWorker() {

    }

    public ResourceTaskWorker(ICResourceClient iCResourceClient) {
        this.iCResourceClient = iCResourceClient;
    }

    @Override
    public void finalize() throws Throwable {
    }

    public void setICResourceClient(ICResourceClient iCResourceClient) {
        this.iCResourceClient = iCResourceClient;
    }


    public void setResourceTask(ResourceTask resourceTask) {
        this.resourceTask = resourceTask;
    }

    /**
     * Any exception from building or using the connection ends in the catch block: the result is
     * marked failed with the exception message, and the finally block still passes the task back
     * to the client. A method other than DOWNLOAD or UPLOAD opens the connection but transfers
     * nothing, leaving the result as the task held it.
     */
    @Override
    public void run() {
        InputStream is = null;
        boolean isSet = false;
        FileOutputStream fos = null;
        boolean fosSet = false;
        OutputStream os = null;
        boolean osSet = false;
        ResourceTaskResult result = resourceTask.getResult();
        ResourceTaskMethod taskMethod = resourceTask.getMethod();
        String url = resourceTask.getUrl();
        if (resourceTask.getBufferSize() > 0) {
            bufferSize = resourceTask.getBufferSize();
        }
        try {
            httpURLConnection = buildConnection(url, taskMethod);
            if (ResourceTaskMethod.DOWNLOAD.equals(taskMethod)) {
                executeDownload(os, fos, is, result);
            } else if (ResourceTaskMethod.UPLOAD.equals(taskMethod)) {
                executeUpload(is, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ResourceTaskMethod.DOWNLOAD.equals(taskMethod)) {
                LogUtil.getInstance().info(LogLevel.DEBUG, resourceTask.getTempAttachId() + "下载失败");
            } else if (ResourceTaskMethod.UPLOAD.equals(taskMethod)) {
                LogUtil.getInstance().info(LogLevel.DEBUG, resourceTask.getTempAttachId() + "上传失败");
            }
            result.setResult(false);
            result.setExceptionInfo(e.getMessage());
        } finally {
            try {
                if (osSet) {
                    os.close();
                }
                if (fosSet) {
                    fos.close();
                }
                if (isSet) {
                    is.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is the same object taken from the task at the start, so this stores
            // whatever the execute methods or the catch block changed.
            resourceTask.setResult(result);
            // Called on success and on failure alike, after the connection is released.
            iCResourceClient.taskFinishedListen(this, resourceTask);
        }
    }

    /**
     * 以 multipart/form-data 形式上传文件或富文本内容，并解析服务器返回的附件 id
     *
     * @param is
     * @param result
     * @throws IOException
     */
    private void executeUpload(InputStream is, ResourceTaskResult result) throws IOException {
        // Multipart framing: each part opens with "--" plus the boundary and CRLF, its headers
        // follow, a blank CRLF line separates them from the body, and the closing delimiter
        // carries a trailing "--".
        String boundaryStart = "--";
        String boundary = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";
        String boundaryEnd = "\r\n";
        // Replaces the urlencoded Content-Type that buildConnection set, so the server splits the
        // body on this boundary.
        httpURLConnection.setRequestProperty(
                "Content-Type",
                "multipart/form-data;" + "boundary=" + boundary);
        OutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
        ds.write((boundaryStart + boundary + boundaryEnd).getBytes());
        String fileName = resourceTask.getSourceFileName();
        String filePath = resourceTask.getSourceFilePath();
        // Anything other than rich text is sent as a file part read from the source file path;
        // rich text sends its content as a text field instead.
        if (resourceTask.getMimeType() == null || !resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
            // The name is URL-encoded as UTF-8 before it goes into the header, e.g. "a b.jpg"
            // becomes "a+b.jpg".
            fileName = URLEncoder.encode(fileName, "utf-8");
            ds.write(("Content-Disposition: form-data; "
                            + "name=\"" + fileName + "\";"
                            + "filename=\"" + fileName + "\"" + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Type:application/octet-stream" + boundaryEnd)
                            .getBytes()
            );

            ds.write(("Content-Transfer-Encoding: binary" + boundaryEnd)
                            .getBytes()
            );
            ds.write(boundaryEnd.getBytes());
            FileInputStream fStream = new FileInputStream(filePath);
            // available() on a freshly opened file stream gives the remaining byte count, which
            // serves as the total for progress.
            float fileLen = fStream.available();
            float current = 0;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            //读取文件
            LogUtil.getInstance().info(LogLevel.DEBUG, "upTask上传任务进行中 ： attachID : " + resourceTask.getTempAttachId());
            int lastPercent = 0;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
                current += length;
                int percent = (int) (current / fileLen * 100);
                // Progress is sent only when the whole percent has grown by 2 or more since the
                // last report: with a 1000-byte file, 30 bytes gives 3 and notifies, then 40 bytes
                // gives 4, only 1 more, and is skipped.
                if (percent - lastPercent > 1) {
                    notifyProgress(current, fileLen);
                    lastPercent = percent;
                }
            }
            // Ends the file body with CRLF before the next part's delimiter.
            ds.write(boundaryEnd.getBytes());
            ds.write((boundaryStart + boundary + boundaryEnd).getBytes());
            ds.write(("Content-Disposition: form-data; " +
                            "name=\"type\"" + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Type: text/plain; charset=ISO-8859-1"
                            + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Transfer-Encoding: 8bit" + boundaryEnd)
                            .getBytes()
            );
            ds.write(boundaryEnd.getBytes());
            // The "type" field carries the attachment type's protocol number as decimal text.
            ds.write((resourceTask.getMimeType().getNumber() + "").getBytes());
            ds.write(boundaryEnd.getBytes());

            // Audio uploads add a "time" field holding the task's audio length string before the
            // closing delimiter.
            if (resourceTask.getMimeType() == null || resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {
                ds.write((boundaryStart + boundary + boundaryEnd).getBytes());
                ds.write(("Content-Disposition: form-data; " +
                                "name=\"time\"" + boundaryEnd)
                                .getBytes()
                );
                ds.write(("Content-Type: text/plain; charset=ISO-8859-1"
                                + boundaryEnd)
                                .getBytes()
                );
                ds.write(("Content-Transfer-Encoding: 8bit" + boundaryEnd)
                                .getBytes()
                );
                ds.write(boundaryEnd.getBytes());
                ds.write((resourceTask.getAudioLenght()).getBytes());
                ds.write(boundaryEnd.getBytes());

                // The closing delimiter, "--" plus boundary plus "--", marks the end of the form.
                ds.write((boundaryStart + boundary + boundaryStart + boundaryEnd).getBytes());
            } else {
                ds.write((boundaryStart + boundary + boundaryStart + boundaryEnd).getBytes());
            }
            fStream.close();

        } else {
            // Rich text sends two text fields: "type" with the type number and "cont" with the
            // task's content, declared as UTF-8.
            ds.write((boundaryStart + boundary + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Disposition: form-data; " +
                            "name=\"" + "type" + "\"" + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Type: text/plain; charset=ISO-8859-1"
                            + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Transfer-Encoding: 8bit"
                            + boundaryEnd)
                            .getBytes()
            );
            ds.write(boundaryEnd.getBytes());
            ds.write((resourceTask.getMimeType().getNumber() + "").getBytes());
            ds.write(boundaryEnd.getBytes());


            ds.write((boundaryStart + boundary + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Disposition: form-data; " +
                            "name=\"" + "cont" + "\"" + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Type: text/plain; charset=UTF-8"
                            + boundaryEnd)
                            .getBytes()
            );
            ds.write(("Content-Transfer-Encoding: 8bit"
                            + boundaryEnd)
                            .getBytes()
            );
            ds.write(boundaryEnd.getBytes());
            ds.write(resourceTask.getCont().getBytes());
            ds.write(boundaryEnd.getBytes());

            ds.write((boundaryStart + boundary + boundaryStart + boundaryEnd).getBytes());
        }

        // Flushing first ensures the whole body is written; getInputStream then sends the request
        // and waits for the reply.
        ds.flush();
        is = httpURLConnection.getInputStream();
        int ch;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads one byte at a time until the server ends the body.
        while ((ch = is.read()) != -1) {
            // Bytes are collected first and decoded as UTF-8 once the stream ends.
            b.write(ch);
        }
        String attachId = "";
        boolean flag = false;
        String message = "";
        // The reply format is chosen by the URL's ending: "upload" and "upload-v1" use different
        // beans, and any other ending leaves the flag false and the attach id empty.
        if (resourceTask.getUrl().endsWith("upload")) {
            try {
                Gson gson = new Gson();
                UploadResponseBean uploadRes = gson.fromJson(b.toString("UTF-8"), UploadResponseBean.class);
                // The older format counts as success when either its success flag is true or its
                // code is "1000".
                if (uploadRes.success || TextUtils.equals(uploadRes.code, "1000")) {
                    flag = true;
                } else {
                    flag = false;
                }
                attachId = uploadRes.data;
                message = uploadRes.message;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (resourceTask.getUrl().endsWith("upload-v1")) {
            try {
                Gson gson = new Gson();
                UploadV1ResponseBean uploadV1Res = gson.fromJson(b.toString("UTF-8"), UploadV1ResponseBean.class);
                // The v1 format counts as success only on code "1000" and reads the id from the
                // nested data object.
                flag = TextUtils.equals(uploadV1Res.code, "1000");
                attachId = uploadV1Res.data.attachId;
                message = uploadV1Res.message;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The info first gets the server message, then the full decoded response body replaces it,
        // so callers see the raw reply text.
        result.setResult(flag);
        result.setInfo(message);
        resourceTask.setSourceFilePath(filePath);
        resourceTask.setAttachId(attachId);
        result.setInfo(b.toString("UTF-8"));
        ds.close();
    }

    /**
     * 下载文件到任务的源文件路径
     *
     * @param os
     * @param fos
     * @param is
     * @param result
     * @throws IOException
     */
    private void executeDownload(OutputStream os, FileOutputStream fos, InputStream is, ResourceTaskResult result) throws IOException {
        // The connection was opened with output enabled, so getting and flushing the output stream
        // sends the request with an empty body before the response code is read.
        os = httpURLConnection.getOutputStream();
        os.flush();
        // Only status 200 writes the file; any other status marks the result failed without
        // touching the target path.
        if (httpURLConnection.getResponseCode() == 200) {
            LogUtil.getInstance().info(LogLevel.DEBUG, "downTask attachId:" + resourceTask.getTempAttachId() + "下载服务器连接成功，ResponseCode() == 200");
            httpURLConnection.getContentType();
            //服务器数据要靠流来获取
            is = httpURLConnection.getInputStream();
            //与临时文件之间建立输出流连接
            fos = new FileOutputStream(resourceTask.getSourceFilePath());
            LogUtil.getInstance().info(LogLevel.DEBUG, "downTask attachId:" + resourceTask.getTempAttachId() + "文件下载中");
            // getContentLength is -1 when the server sends no length; the percent then goes
            // negative and no progress is reported.
            float fileLen = httpURLConnection.getContentLength();
            float current = 0;
            byte[] buffer = new byte[bufferSize];
            int len = -1;
            int lastPercent = 0;
            //根据字节长度将服务器数据写入文件中
            try {
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    current += len;
                    int percent = (int) (current / fileLen * 100);
                    if (percent - lastPercent > 1) {
                        notifyProgress(current, fileLen);
                        lastPercent = percent;
                    }
                }
            } finally {
                // Closes the file even if reading fails, so the partial file is released before
                // the exception reaches run().
                fos.close();
            }
            LogUtil.getInstance().info(LogLevel.DEBUG, "downTask attachId:" + resourceTask.getTempAttachId() + "文件下载成功");
            StringBuffer b = new StringBuffer();
            b.append("文件下载成功");
            // Success is recorded only after the whole stream has been written and the file
            // closed.
            result.setResult(true);
            result.setInfo(b.toString());
            resourceTask.setSourceFilePath(resourceTask.getSourceFilePath());
        } else {
            StringBuffer b = new StringBuffer();
            b.append("文件下载失败");
            result.setResult(false);
            result.setInfo(b.toString());
        }
    }

    /**
     * Configures without connecting: the request method comes from the task method's attribute,
     * both timeouts are 60 seconds, caching is off, and input and output are enabled. The
     * urlencoded Content-Type is a default that executeUpload overrides.
     */
    public HttpURLConnection buildConnection(String urlString, ResourceTaskMethod method) throws IOException {
        HttpURLConnection urlConn;
        URL url = new URL(urlString);
        //得到url的连接
        urlConn = (HttpURLConnection) url.openConnection();
        String methodAttr = method.getAttr();
        //设置请求的方式
        urlConn.setRequestMethod(methodAttr);
        urlConn.setReadTimeout(1000 * 60);// 设置读取超时为1分钟
        urlConn.setConnectTimeout(1000 * 60);// 设置连接超时为1分钟
        urlConn.setUseCaches(false);
        urlConn.setRequestProperty("Charset", "UTF-8");
        urlConn.setRequestProperty("Connection", "Keep-Alive");
        urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConn.setDoOutput(true);
        urlConn.setDoInput(true);
        return urlConn;

    }

    /**
     * 将当前进度百分比通知给资源客户端
     *
     * @param current
     * @param length
     */
    private void notifyProgress(float current, float length) {
        // Progress is dropped while the client's first task chat id is null.
        if (iCResourceClient.getFirstTaskChatId() != null) {
            // The percent is truncated to a whole number, e.g. 1536 of 2048 bytes gives 75.
            iCResourceClient.notifyProgress(resourceTask, (int) (current / length * 100));
        }
    }
}
