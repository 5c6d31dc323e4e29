/*
 * Builds the update-check POST: a form with the installed version name and a fixed phone device
 * type, sent to the update URL from ConfigUtil.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import android.content.Context;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CheckUpdateRequst implements NetWorkRequest {
	private Request.Builder requestBuilder;
	public CheckUpdateRequst(Context context) {
		FormBody.Builder builder = new FormBody.Builder();
		builder.add("appVersion", PackageUtils.getVersionName(context));
		builder.add("deviceType", "android_phone");
		// The tag is the simple class name, and ICUpdateUtil handles a reply only when its request
		// tag equals that name, so renaming this class changes which replies are accepted.
		requestBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getUpdate())
				.tag(this.getClass().getSimpleName())
				.post(builder.build());
	}
	@Override
	public Request getRequest() {
		return requestBuilder.build();
	}

	@Override
	public void addHeader(String key, String value) {
		requestBuilder.addHeader(key,value);
	}
}
