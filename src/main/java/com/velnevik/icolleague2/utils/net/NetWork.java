/*
 * Sends NetWorkRequest objects through one shared OkHttp client and routes each result to a
 * per-call callback and to the observers NetWorkObserver keeps for the request's class.
 * sendRequest attaches the cached session and token headers. sendRequest2 then enqueues the call,
 * registers it with ICHttpClient by URL and handles the asynchronous reply. A reply is dropped
 * when a login happened after the request was sent, or when the body signals an expired IC
 * session. Otherwise a GetSsoRequst reply stores its auth_token as the session before observers
 * and the callback run. sendSSORequest is a lighter path without the headers, checks and
 * observers.
 */
package com.velnevik.icolleague2.utils.net;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class NetWork {

	protected static NetWork instance;
	/**
	 * Within this class only ERROR_CODE_FAIL is passed on, for transport failures;
	 * checkedICSessionTimeOut compares the body code with "1011", the value of
	 * ERROR_CODE_IC_SESSION_NOT_FOUND.
	 */
	public static final int ERROR_CODE_ACCOUNT_ERROR = 7002;
	public static final int ERROR_CODE_XMAS_TIMEOUT = 7001;
	public static final int ERROR_CODE_PARAM_ERROR = 1001;
	public static final int ERROR_CODE_DATA_NOT_FOUND = 1006;
	public static final int ERROR_CODE_NEWDATA_NOT_FOUND = 1007;
	public static final int ERROR_CODE_NUKNOWN_ERROR = 1005;
	public static final int ERROR_CODE_ACCOUNT_PWD_ERROR = 1010;
	public static final int ERROR_CODE_IC_SESSION_NOT_FOUND = 1011;
	public static final int ERROR_CODE_SESSION_NOT_FOUND = 4003;
	public static final int ERROR_CODE_FAIL = 404;

	public static final int ERROR_CODE_WC_HAS_VERIFY = 6027;
	public static final int ERROR_CODE_WC_NOT_MATCH = 6030;
	
	/**
	 * 生成验证码错误
	 */
	public static final int ERROR_CODE_CREATE_VERIFI_CODE_ERROR = 1100;

	/**
	 * 验证码错误
	 */
	public static final  int ERROR_CODE_VALIDATION_ERROR = 1101;
	
	public static final int SUCCESS_CODE_SUCCESS = 1000;
	/**
	 * Protected, so code outside the package and outside subclasses obtains the instance through
	 * getInstance.
	 */
	protected NetWork() {

	}

	/**
	 * Lazily creates the singleton on the first call; synchronized so two threads cannot both
	 * create it and run init twice.
	 */
	public static synchronized NetWork getInstance() {
		if (instance == null) {
			instance = new NetWork();
			instance.init();
		}
		return instance;
	}

	/**
	 * Stores the client ICHttpClient returns at creation; every call this class makes goes through
	 * that stored client.
	 */
	protected void init() {
		okHttpClient = ICHttpClient.getInstance().getClient();
	}

	public OkHttpClient okHttpClient;

	public void sendRequest(final NetWorkRequest request) {
		// With no callback, only observers registered for the request's class hear the result.
		sendRequest(request, null);
	}

	public void sendRequest(final NetWorkRequest request,
			final NetWorkCallback callback, Object... args) {
		// Each header is added only when its cached value is non-empty, and it goes onto the
		// request's builder, so every later getRequest build carries it.
		if (!TextUtils.isEmpty(CacheUtil.getInstance().getSession())) {
			request.addHeader("auth_token", CacheUtil.getInstance()
					.getSession());
		}
		if (!TextUtils.isEmpty(CacheUtil.getInstance().getToken())) {
			request.addHeader("access_token", CacheUtil.getInstance()
					.getToken());
		}
		sendRequest2(request, callback, args);
	}

	public void sendRequest2(final NetWorkRequest request,
			final NetWorkCallback callback, final Object... args) {
		// getRequest builds a fresh Request from the builder on each call, but every build shares
		// the same URL, which serves as the key below.
		Call call = okHttpClient.newCall(request.getRequest());
		// Registering under the URL string lets onFailure later call cancelRequestByUrl with the
		// same key.
		ICHttpClient.getInstance().addOkHttpCall(
				request.getRequest().url().toString(), call);
		// Compared with the stored last login time to ignore replies to requests sent before a
		// newer login.
		final long requestTime = System.currentTimeMillis();
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException error) {
				LogUtil.getInstance().info(LogLevel.WARN,
						" userName="
								+ CacheUtil.getInstance().getUserName()
								+ "  ;\n"
								+ "auto_token = ***"
								+ "  ;\n" + "token = ***"
								+ "  ;\n"
								+ "url = "
								+ request.getRequest().url().toString()
								+ "  ;\n" + "header = "
								+ request.getRequest().headers().names().toString()
								+ "   ;\n" + "http request fail :  =  "
								+ error.getMessage());
                // Observers for the concrete request class are notified before the per-call
                // callback, both with ERROR_CODE_FAIL (404) and the IOException message.
                NetWorkObserver.getInstance().failNotifyObserver(request.getClass(), ERROR_CODE_FAIL, error.getMessage());
				if (callback != null) {
					callback.fail(ERROR_CODE_FAIL, error.getMessage());
				}
				error.printStackTrace();
				ICHttpClient.getInstance().cancelRequestByUrl(
						request.getRequest().url().toString());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// 请求发出后又重新登录过,则忽略该旧请求的响应
					String sTime = CacheUtil.getInstance().getAppData(
							"ic_last_login_time");
					// Example: a request sent at 1000 ms with a login recorded at 1500 ms gives
					// 1500 > 1000, so the reply is ignored; a missing or non-numeric value throws,
					// is caught, and handling continues.
					long time = Long.parseLong(sTime);
					if (time > requestTime) {
						return;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String responseStr = null;
				try {
					// An OkHttp body can be read only once; if reading fails, responseStr stays
					// null and the checks below receive null.
					responseStr = response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// A true result ends handling here: no SSO session update, observer or callback
				// runs for this reply.
				if (checkedICSessionTimeOut(responseStr)
						|| checkedSessionTimeOut(responseStr)) {
					return;
				} else {
					try {
						if (response.request().tag().equals("GetSsoRequst")) {
                            // Headers.get ignores case and returns the last auth_token value, or
                            // null when absent, and that value becomes the session.
                            String xmas_sso = response.headers().get("auth_token");
							CacheUtil.getInstance().setSession(xmas_sso);
                            CacheUtil.getInstance().setXmasLastLoginTime(System.currentTimeMillis());
						}

						StringBuffer params = new StringBuffer();

						LogUtil.getInstance().info(LogLevel.WARN,
								" userName="
										+ CacheUtil.getInstance().getUserName()
										+ "  ;\n"
										+ "auto_token = ***"
										+ "  ;\n"
										+ "token = ***"
										+ "  ;\n"
										+ "url = "
										+ request.getRequest().url().toString()
										+ "  ;\n"
										+ "header = "
										+ request.getRequest().headers()
												.names().toString()
										+ "  ;\n" + "param = "
										+ params.toString() + "   ;\n"
										+ "http response:  =  " + responseStr);

						// Runs with the raw body after logging and before observers and the
						// callback.
						progressData(request,responseStr);
                        NetWorkObserver.getInstance().successNotifyObserver(request.getClass(), responseStr, response, args);

						if (callback != null) {
							callback.success(responseStr, response, args);
						}
						// Closed after observers and the callback have run.
						response.body().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Does nothing in this class; onResponse calls it with the request and body after the
	 * staleness and session checks pass.
	 */
	public void progressData(final NetWorkRequest request,String result){
		
	}

	/**
	 * Returns false here, so of the two session checks in onResponse only checkedICSessionTimeOut
	 * can drop a reply.
	 */
	public boolean checkedSessionTimeOut(String result) {

		return false;
	}

	/**
	 * True only when the JSON body's code reads "1011"; a null body, non-JSON text or missing code
	 * throws inside the try and yields false. Example: {"code":"1011"} gives true, {"code":"1000"}
	 * gives false.
	 */
	public boolean checkedICSessionTimeOut(String result) {
		boolean flag = false;
		try {
			JSONObject data = new JSONObject(result);
			String code = data.getString("code");
			if (TextUtils.equals(code, "1011")) {// session过期
				flag = true;
				// The broadcast goes to the last entry of activitySet, with an action built from
				// that entry; a null or empty set sends nothing, yet true is still returned.
				if (ConfigUtil.getInst().activitySet != null
						&& ConfigUtil.getInst().activitySet.size() > 0) {
					Intent intent = new Intent();
					intent.setAction(Constants.getSessionTimeOutReceiverAction(ConfigUtil.getInst().activitySet
							.get(ConfigUtil.getInst().activitySet.size() - 1)));
					ConfigUtil
							.getInst()
							.activitySet
							.get(ConfigUtil.getInst().activitySet.size() - 1)
							.sendBroadcast(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Unlike sendRequest, this adds no session headers, does not register the call, skips the
	 * staleness and session checks and notifies no observers. A two-argument call resolves to this
	 * overload because Java prefers fixed arity over varargs; this overload also logs the reply.
	 */
	public void sendSSORequest(final NetWorkRequest request,
			final SsoCallback callback) {
		okHttpClient.newCall(request.getRequest()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException error) {
				if (callback != null) {
					// The failure carries no code or message, since SsoCallback.fail takes none.
					callback.fail();
				}
				error.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String responseStr = null;
				try {
					responseStr = response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					if (response.request().tag().equals("GetSsoRequst")) {
						Headers responseHeaders = response.headers();
						for (int i = 0; i < responseHeaders.size(); i++) {
							// Matches the header name with exact case and stores every match in
							// turn, so the last auth_token wins; the login time is updated at each
							// match.
							if (responseHeaders.name(i).equals("auth_token")) {
								CacheUtil.getInstance().setSession(
										responseHeaders.value(i));
								CacheUtil.getInstance().setXmasLastLoginTime(System.currentTimeMillis());
								System.out.println(responseHeaders.name(i)
										+ ": ***");
							}
						}
					}

					StringBuffer params = new StringBuffer();

					LogUtil.getInstance().info(
							LogLevel.WARN,
							" userName="
									+ CacheUtil.getInstance().getUserName()
									+ "  ;\n" + "auto_token = ***"
									+ "  ;\n" + "token = ***"
									+ "  ;\n" + "url = "
									+ request.getRequest().url().toString()
									+ "  ;\n" + "header = "
									+ request.getRequest().headers().names().toString()
									+ "  ;\n" + "param = " + params.toString()
									+ "   ;\n" + "http response:  =  "
									+ responseStr);

					// success runs only when the body was read; if the read failed, the caller
					// gets neither success nor fail.
					if (responseStr != null) {
						if (callback != null) {
							callback.success(responseStr, response);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as the two-argument overload, but it forwards args to success and logs nothing; it
	 * is chosen when extra arguments or an explicit array are passed.
	 */
	public void sendSSORequest(final NetWorkRequest request,
			final SsoCallback callback, final Object... args) {
		okHttpClient.newCall(request.getRequest()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException error) {
				if (callback != null) {
					callback.fail();
				}
				error.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String responseStr = null;
				try {
					responseStr = response.body().string();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				try {
					if (response.request().tag().equals("GetSsoRequst")) {
						Headers responseHeaders = response.headers();
						for (int i = 0; i < responseHeaders.size(); i++) {
							if (responseHeaders.name(i).equals("auth_token")) {
								CacheUtil.getInstance().setSession(
										responseHeaders.value(i));
								CacheUtil.getInstance().setXmasLastLoginTime(System.currentTimeMillis());
								System.out.println(responseHeaders.name(i)
										+ ": ***");
							}
						}
					}

					if (responseStr != null) {
						if (callback != null) {
							callback.success(responseStr, response, args);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
