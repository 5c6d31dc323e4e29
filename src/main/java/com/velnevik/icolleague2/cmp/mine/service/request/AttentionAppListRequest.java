/*
 * Builds a form-encoded POST to the attention app list URL taken from ConfigUtil, tags it with
 * this class's simple name, and hands out a finished OkHttp Request each time getRequest is
 * called. addHeader writes to the same builder, so a header reaches only the requests built after
 * it was added.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class AttentionAppListRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;
	private Object webCallBack;
	public AttentionAppListRequest(String username,String deviceType,String deviceId) {
		FormBody.Builder builder = new FormBody.Builder();

		builder.add("username",username);
		// Device type and device id are left out of the form when null or empty instead of being
		// sent blank; username is always added.
		if (!TextUtils.isEmpty(deviceType))
			builder.add("deviceType",deviceType);
		if (!TextUtils.isEmpty(deviceId))
			builder.add("deviceId",deviceId);
		rqtBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getAttentionAppList())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}
	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key,value);
	}

	public void setWebCallBack(Object webCallBack) {
		this.webCallBack = webCallBack;
	}

	public Object getWebCallBack() {
		return webCallBack;
	}
}
