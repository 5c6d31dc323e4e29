/*
 * Runs HTTP requests as background tasks and reports each outcome to an optional
 * JqRequestCallback, either as a numeric error code or as a parsed JqResponse. Each sendRequest
 * takes the progress settings left by setProgressStyle, clears them and starts a RequestTask. The
 * task records itself in taskRecords before its background work and removes itself when it
 * finishes or is cancelled, so the cancel methods can find running work. In the background it
 * checks connectivity, gets a response from the connector and passes it to the handler; protected
 * hooks let subclasses replace each of these steps.
 */
package com.velnevik.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.velnevik.base.common.ParallelAsyncTask;
import com.velnevik.base.ui.ProgressMode;
import com.velnevik.base.util.JQEncrypt;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/** 请求代理器，在后台任务中发起网络请求，并通过JqRequestCallback回调结果。 */
public class JqRequestAgent {

	/**
	 * Codes passed to onRequestTaskError. 4003 is also compared with the code field of a decrypted
	 * 404 body.
	 */
	public static final int ERROR_CODE_CONNECTION_TIMEOUT = 11;
	public static final int ERROR_CODE_CLIENT_PROTOCOL = 13;
	public static final int ERROR_CODE_IO = 14;
	public static final int ERROR_CODE_TASK_CANCELED = 9;
	public static final int ERROR_CODE_UNSUPPORTED_ENCODING = 10;
	public static final int ERROR_CODE_SO_TIMEOUT = 12;
	public static final int ERROR_CODE_EXCEPTION = 15;
	public static final int ERROR_CODE_PARSER_RESULT = 16;
	public static final int ERROR_CODE_STATUS_LINE_NULL = 17;
	public static final int ERROR_CODE_NETWORK_UNAVAILABLE = 18;
	public static final int ERROR_CODE_HTTPSTATUS_ERROR = 19;
	public static final int ERROR_CODE_SESSION_NOT_FOUND = 4003;
	protected Context context;
	private RequestSettings requestSettings;
	/**
	 * Keyed through the request's equals and hashCode. Sending an equal request again replaces the
	 * entry, so cancel(request) reaches only the newest task, and whichever task ends first
	 * removes the shared entry.
	 */
	private final Map<JqRequest, RequestTask> taskRecords = new HashMap<JqRequest, JqRequestAgent.RequestTask>();
	private JqRequestCallback callback;

	/** 构造方法。 */
	public JqRequestAgent(Context context) {
		// Without a callback, no events are reported until setJqRequestCallback is called; every
		// use of callback checks for null.
		this(context, null);
	}
	
	public JqRequestAgent(Context context, JqRequestCallback jqRequestCallback) {
		this.context = context;
		this.callback = jqRequestCallback;
	}
	
	public void setJqRequestCallback(JqRequestCallback callback) {
		this.callback = callback;
	}

	/**
	 * 设置请求的样式。
	 * @param progressMode 任务进度的样式。
	 * @param msg 样式对应的文本信息。
	 */
	public void setProgressStyle(ProgressMode progressMode, String msg) {
		if(requestSettings == null)
			requestSettings = new RequestSettings();
		
		requestSettings.progressMode = progressMode;
		requestSettings.message = msg;
	}

	/**
	 * 发起请求。
	 * @param data 发送到服务器的数据。
	 * @param handler 请求请求结果的解析器。
	 */
	public void sendRequest(JqRequest data, JqResponseHandler handler) {
		sendRequest(data, data.getRequestUrl(), data.getCustomsHeaders(), data.getCustomsEntities(), handler);
	}

	/**
	 * 发起请求。
	 * @param data 发送到服务器的数据。
	 * @param handler 请求请求结果的解析器。
	 * @param verifySessoin 是否验证session过期
	 */
	public void sendRequest(JqRequest data, JqResponseHandler handler, boolean verifySessoin) {
		sendRequest(data, data.getRequestUrl(), data.getCustomsHeaders(), data.getCustomsEntities(), handler, verifySessoin);
	}
	
	@SuppressWarnings("unchecked")
	private void sendRequest(JqRequest data, String requestUrl, Map<String, String> headers,
			Map<String, Object> entities, JqResponseHandler handler, boolean verifySessoin) {
		try {
			if(requestSettings == null) {
				requestSettings = new RequestSettings();
				requestSettings.progressMode = ProgressMode.indeterminate;
			}
			
			// Handing the settings to the task and then clearing the field makes a style apply
			// only to the next request. A later request without setProgressStyle gets the
			// indeterminate default again.
			RequestSettings baseRequestSettings = requestSettings;
			requestSettings = null;
			
			RequestTask task = new RequestTask(baseRequestSettings, data);
			task.verifySessoin = verifySessoin;
			// doInBackground reads url, headers, entities and handler from params by position and
			// casts them, so this order must stay. The session flag is read from the task field,
			// not from params.
			task.execute(requestUrl, headers, entities, handler, verifySessoin);
		} catch (Exception e) {
			// An exception while creating or starting the task is reported at once as
			// ERROR_CODE_EXCEPTION with its message.
			if(callback != null) {
				callback.onRequestTaskError(data, ERROR_CODE_EXCEPTION, e.getMessage());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void sendRequest(JqRequest data, String requestUrl, Map<String, String> headers,
			Map<String, Object> entities, JqResponseHandler handler) {
		sendRequest(data, requestUrl, headers, entities, handler, true);
	}
	
	/** 创建HttpConnector，子类可重写。 */
	protected JqOkHttpConnector onCreateHttpConnector() throws Exception {
		// Called from doInBackground on every request; factory subclasses use it to load
		// certificates before returning the connector.
		return JqOkHttpConnector.getInstance();
	}
	
	/**
	 * 处理http的应答。此方法在后台线程中执行。
	 * @param response http的应答对象。
	 */
	protected JqResponse onHandleHttpResponse(Response response, JqResponseHandler handler) throws Exception {
		return handler.handleResponse(response);
	}
	
	/**
	 * 后台请求代码完成，获取到应答对象后的处理。<br>
	 * 默认代码直接调用JqRequestCallback.onRequestTaskSucceed(requestData, result)。
	 * @param result 解析后的应答对象。
	 */
	protected void onPostResponseResult (JqRequest requestData, JqResponse result, boolean verifySessoin) {
		// Reached only when no error code was set. result can still be null here, because a null
		// handler result, a 404 or a handler exception records an error only when a callback
		// exists.
		if(callback != null)
			callback.onRequestTaskSucceed(requestData, result);
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info == null ? false : info.isAvailable());
		
	}
	/**
	 * onPreGetResponse runs after the connectivity check and before the connector is created.
	 * onGetResponseResult runs only for a non-null result from a non-404 response.
	 */
	protected void onPreGetResponse(JqRequest requestData, String requestUrl, Map<String, String> headers,
			Map<String, Object> entities, boolean verifySessoin) {}
	protected void onGetResponseResult(JqResponse result, boolean verifySessoin) {}
	
	/** 取消所有任务。 */
	public void cancel() {
		synchronized (taskRecords) {
			for(RequestTask task : taskRecords.values()) {
				if(task != null && !task.isCancelled())
					task.cancelTask();
			}
		}
	}

	/** 取消指定的任务。 */
	public void cancel(JqRequest request) {
		synchronized (taskRecords) {
			RequestTask task = taskRecords.get(request);
			if(task != null && !task.isCancelled())
				task.cancelTask();
		}
	}

	private void removeTaskRecord(JqRequest request) {
		synchronized (taskRecords) {
			taskRecords.remove(request);
		}
	}

	private void addTaskRecord(JqRequest request, RequestTask requestTask) {
		synchronized (taskRecords) {
			taskRecords.put(request, requestTask);
		}
	}
	
	private class RequestSettings {
		public ProgressMode progressMode;
		public String message;
	}
	
	/** 发起异步请求的任务类。 */
	private class RequestTask extends ParallelAsyncTask<Object, Integer, JqResponse> {

		private JqRequest request;
		private RequestSettings settings;
		/**
		 * Zero means no error; onPostExecute reports an error only when this is non-zero and the
		 * result is null.
		 */
		private int errorCode;
		private String errorMessage;
		public boolean verifySessoin = true;
		
		public RequestTask(RequestSettings settings, JqRequest request) {
			this.settings = settings;
			this.request = request;
		}
		
		@Override
		protected void onCancelled() {
			if(callback != null)
				callback.onRequestTaskCanceled(request);
			
			// Drops the record so the map does not keep the cancelled task.
			removeTaskRecord(request);
		}
		
		@Override
		protected void onPostExecute(JqResponse result) {
			// Example: a 404 whose decrypted code is 4003 leaves result null and errorCode at
			// 4003, so onRequestTaskError gets 4003 and the decrypted text. A non-null handler
			// result goes to onPostResponseResult whatever errorCode holds.
			if(result == null && errorCode != 0) {
				if(callback != null)
					callback.onRequestTaskError(request, errorCode, errorMessage);
			}
			else
				onPostResponseResult(request, result, verifySessoin);
			
			removeTaskRecord(request);
		}
		
		@Override
		protected void onPreExecute() {
			if(callback != null)
				callback.onRequestTaskBefore(request);
			// Registered before the background work starts, so cancel() can reach the task while
			// it runs.
			addTaskRecord(request, this);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		/** 在后台线程中发起请求并处理应答。 */
		@SuppressWarnings("unchecked")
		@Override
		protected JqResponse doInBackground(Object... params) {
			JqResponse result = null;
			// With no network, no request is made and the task ends with ERROR_CODE_NETWORK_UNAVAILABLE.
			if(!isNetworkAvailable()) {
				setError(ERROR_CODE_NETWORK_UNAVAILABLE, "Network unavailable");
			} else {
				onPreGetResponse(request, (String)params[0], (Map<String, String>)params[1], (Map<String, Object>)params[2], verifySessoin);
				Response response = null;
				try {
					// A thrown exception leaves response null, so the finally block does nothing
					// and the task ends with ERROR_CODE_EXCEPTION and the exception message.
					response = onCreateHttpConnector().getResponse((String)params[0], (Map<String, String>)params[1], (Map<String, Object>)params[2]);
					if(response == null) {
						// No answer (the connection failed). The finally block still runs on this
						// return, but it does nothing because response is null.
						setError(ERROR_CODE_IO, "Error");
						return result;
					}
				} catch (Exception ioException) {
					ioException.printStackTrace();
					setError(ERROR_CODE_EXCEPTION, ioException.getMessage());
				} finally {
					if (response != null) {
						try {
							// Every status except 404, including other failures, goes to the
							// handler, which decides what it becomes.
							if(response.code() != 404) {
								// Errors are recorded here and reported from onPostExecute, on the UI
								// thread.
								result = onHandleHttpResponse(response, (JqResponseHandler)params[3]);
								if(result != null)
									onGetResponseResult(result, verifySessoin);
								else if(callback != null)
									setError(ERROR_CODE_IO, "Error");
							} else {
								if(callback != null) {
									// The 404 body is read whole, decrypted and parsed as JSON. A
									// code field of "4003" gives ERROR_CODE_SESSION_NOT_FOUND and
									// any other code gives ERROR_CODE_IO, both with the decrypted
									// text as the message. If decrypting or parsing fails, the raw
									// body becomes the message.
									String json = response.body().string();
									try {
										String text = JQEncrypt.decrypt(json);
										JSONObject obj = new JSONObject(text);
										String code = obj.getString("code");
										if(TextUtils.equals(code, String.valueOf(ERROR_CODE_SESSION_NOT_FOUND))) {
											setError(ERROR_CODE_SESSION_NOT_FOUND, text);
										} else {
											setError(ERROR_CODE_IO, text);
										}
									} catch (Exception e) {
										e.printStackTrace();
										setError(ERROR_CODE_IO, json);
									}
								}
							}
						} catch (Exception e) {
							// A handler or body-reading failure becomes ERROR_CODE_IO, recorded
							// only when a callback exists.
							e.printStackTrace();
							if(callback != null)
								setError(ERROR_CODE_IO, "Error");
						}
					}
				}
			}
			return result;
		}

		private void setError(int code, String message) {
			// A later call overwrites an earlier one, so the last recorded error is the one
			// reported.
			errorCode = code;
			errorMessage = message;
		}
		
		public void cancelTask() {
			cancel(true);
		}
	}
}
