/*
 * Builds the same update-check form as CheckUpdateRequst, the version name plus a fixed phone
 * device type posted to the update URL, and also sends the cached session as an auth_token header.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.content.Context;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class UpdateCheckRequest implements NetWorkRequest {

	private Request.Builder rqtBuilder;
	public UpdateCheckRequest(Context context) {
		FormBody.Builder builder = new FormBody.Builder();
		// The session is read once here, so the header keeps whatever session was cached when this
		// object was built.
		String sessionid= CacheUtil.getInstance().getSession();
		builder.add("appVersion", PackageUtils.getVersionName(context));
		builder.add("deviceType", "android_phone");
		// The tag is this class's own simple name, so ICUpdateUtil's check against the
		// CheckUpdateRequst name does not match replies to this request.
		rqtBuilder = new Request.Builder()
				.addHeader("auth_token", sessionid)
				.url(ConfigUtil.getInst().getUpdate())
				.post(builder.build())
				.tag(this.getClass().getSimpleName());

	}
	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key,value);
	}
}
