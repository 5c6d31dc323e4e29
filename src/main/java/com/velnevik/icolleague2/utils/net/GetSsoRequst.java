/*
 * Builds the login POST with userCode and password form fields, taken either from CacheUtil's
 * stored credentials or from explicit arguments. Only the user code is written to the log, at
 * WARN. NetWork recognises the reply by this request's tag and stores the returned auth_token as
 * the session.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetSsoRequst implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetSsoRequst() {
		FormBody.Builder fb = new FormBody.Builder();
		String userName = CacheUtil.getInstance().getUserName();
		String passWord = CacheUtil.getInstance().getPwd();
		fb.add("userCode", userName);
		fb.add("password", passWord);
		LogUtil.getInstance().info(LogLevel.WARN, " getSSO requestParam userCode=" + CacheUtil.getInstance().getUserName());
		// NetWork compares response tags against this exact string before storing auth_token, so
		// both constructors and NetWork must keep the same literal.
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSSOUrl()).tag("GetSsoRequst").post(fb.build());
	}
	
	public GetSsoRequst(String username,String password) {
		FormBody.Builder fb = new FormBody.Builder();
		fb.add("userCode", username);
		fb.add("password", password);
		LogUtil.getInstance().info(LogLevel.WARN, " getSSO requestParam iclogin userCode=" + username);
		rqtBuilder = new Request.Builder().url(ConfigUtil.getInst().getSSOUrl()).tag("GetSsoRequst").post(fb.build());
	}

	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}
	
	@Override
	public void addHeader(String key, String value) {
		rqtBuilder.addHeader(key, value);
	}
}
