/*
 * Builds a form POST to ConfigUtil's loading-index URL carrying deviceId, appCode and the fixed
 * deviceType "android_phone", tagged with this class's simple name.
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetLoadingIndexRequst implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetLoadingIndexRequst(String packageName) {

		FormBody.Builder fb = new FormBody.Builder();
		// The device id is read from DeviceUtils.getIMEI once, at construction time.
		fb.add("deviceId", DeviceUtils.getIMEI());
		fb.add("appCode", "");
		fb.add("deviceType", "android_phone");
		rqtBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getloadingIndex())
				.tag(getClass().getSimpleName())
				.post(fb.build());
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
