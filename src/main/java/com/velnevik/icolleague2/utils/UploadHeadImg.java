/*
 * Uploads one local file as a multipart/form-data POST, adding an "id" field with chatId and a
 * "req" field with the ReqType value, and passes the decoded reply to a TaskResult. Set the
 * callback with setTaskResult before run, since run calls it in every outcome; setUrl is optional.
 * run builds the connection into a field that executeUpload then writes to and reads from.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadHeadImg implements Runnable {
	/**
	 * The file is copied into the request in chunks of this many bytes.
	 */
	private int bufferSize = 2048;
	private String chatId;
	private String filePath;
	private TaskResult taskResult;
	/**
	 * Body of the server reply; stays null when the upload fails before it is read, and taskResult
	 * then receives null.
	 */
	private String response;
	private boolean result;
	private ReqType reqType;
	private String mUrl;
	private HttpURLConnection httpURLConnection;
	
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	public UploadHeadImg(String chatId, String filePath, ReqType reqType) {
		this.chatId = chatId;
		this.filePath = filePath;
		this.reqType = reqType;
	}
	
	/**
	 * Builds a POST connection with no caching and with both a request body and a response
	 * enabled; nothing is sent until executeUpload writes to it.
	 */
	public HttpURLConnection buildConnection(String urlString) throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("POST");
		// 设置超时时间为60s
		urlConn.setReadTimeout(60 * 1000);
		urlConn.setConnectTimeout(60 * 1000);
		urlConn.setUseCaches(false);
		urlConn.setRequestProperty("Charset", "UTF-8");
		urlConn.setRequestProperty("Connection", "Keep-Alive");
		urlConn.setDoOutput(true);
		urlConn.setDoInput(true);// 允许输入流
		return urlConn;
	}
	
	@Override
	public void run() {
	    int statusCode = 0;
	    String reason = "";
	    boolean isOs = false, isFOS = false, isIs = false;
	    OutputStream os = null;
        FileOutputStream fos = null;
        InputStream is = null;
	    // An empty or null URL is replaced by the address ConfigUtil gives for chatId, and kept in
	    // the field for later runs.
	    if (TextUtils.isEmpty(mUrl)) {
	        mUrl = ConfigUtil.getInst().getUploadChatHeadUrl(chatId);
		}
	    try {
			httpURLConnection = buildConnection(mUrl);
			executeUpload(is);
			statusCode = httpURLConnection.getResponseCode();
			reason = httpURLConnection.getResponseMessage();
		} catch (Exception e) {
			e.printStackTrace();
			taskResult.taskResultFail(e);
		} finally{
			// Runs on success and on failure; after a failure it follows taskResultFail and
			// reports status 0 and an empty reason when the failure came before they were read.
			taskResult.taskResult(response, statusCode, reason);
			try {
				if (isOs) {
					os.close();
				}
				if (isFOS) {
					fos.close();
				}
				if (isIs) {
					is.close();
				}
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void executeUpload(InputStream is) throws IOException{
		String boundaryPrefix = "--";
        String boundary="ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";  
        String endLine = "\r\n";
        String filename = FileUtil.getFileName(filePath);
        // Request headers must be set before getOutputStream connects, because HttpURLConnection
        // rejects them afterwards.
        httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
        DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
        ds.writeBytes(boundaryPrefix + boundary + endLine);
        // The file part uses the file's own name both as the field name and as the filename.
        ds.writeBytes("Content-Disposition: form-data; name=\"" + filename +"\";filename=\"" + filename + "\"" + endLine);
        ds.writeBytes("Content-Type:" + FileUtil.getMIMEType(new File(filePath)) + endLine);
        ds.writeBytes("Content-Transfer-Encoding: binary" + endLine);
        ds.writeBytes(endLine);
        FileInputStream fStream = new FileInputStream(filePath);
        int length = -1;
        float total = fStream.available();
        int size = bufferSize;
        byte[] buffer =new byte[size];
        LogUtil.getInstance().info(LogLevel.DEBUG, "upTask上传头像任务进行中");
        while((length = fStream.read(buffer))!=-1){
        	ds.write(buffer,0,length); 
        }
        ds.writeBytes(endLine);
        
        //ID
        ds.writeBytes(boundaryPrefix + boundary + endLine);
        ds.writeBytes("Content-Disposition: form-data; name=\"id\"" + endLine);
        ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + endLine);
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + endLine);
        ds.writeBytes(endLine);
        // writeBytes keeps only the low byte of each char, matching the ISO-8859-1 charset
        // declared for these text parts.
        ds.writeBytes(chatId);
        ds.writeBytes(endLine);
        
        //REQ
        ds.writeBytes(boundaryPrefix + boundary + endLine);
        ds.writeBytes("Content-Disposition: form-data; name=\"req\"" + endLine);
        ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + endLine);
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + endLine);
        ds.writeBytes(endLine);
        ds.writeBytes(reqType.getVlaue());
        ds.writeBytes(endLine);
        
        // The boundary followed by "--" closes the multipart body.
        ds.writeBytes(boundaryPrefix + boundary + boundaryPrefix + endLine);   
        fStream.close();  
        ds.flush();
        // 读取服务器响应
		InputStream inputStream = httpURLConnection.getInputStream();
		int ch;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		while ((ch = inputStream.read()) != -1) {
			// Bytes are collected first and decoded as UTF-8 once the stream ends.
			b.write(ch);
		}
		response = b.toString("UTF-8");
        ds.close();
	}
	
	public void setTaskResult(TaskResult taskResult) {
		this.taskResult = taskResult;
	}
	
	/**
	 * Each value is the text sent in the "req" field: "usr" or "cht".
	 */
	public enum ReqType{
		USER("usr"), CHAT("cht");
		
		private String value;
		
		ReqType(String value) {
			this.value = value;
		}
		
		public String getVlaue() {
			return value;
		}
	}
}
