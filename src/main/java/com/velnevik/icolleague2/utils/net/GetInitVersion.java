/*
 * Builds a POST with an empty form body to the init-version URL, which ConfigUtil derives from
 * InitConfig's current version, tagged "GetInitVersion".
 */
package com.velnevik.icolleague2.utils.net;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import okhttp3.FormBody;
import okhttp3.Request;

public class GetInitVersion implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	public GetInitVersion() {
		FormBody.Builder fb = new FormBody.Builder();
		// The URL is fixed when the object is constructed, so a later version change needs a new
		// instance.
		rqtBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getInitVerUrl(InitConfig.getInstance().version))
				.tag(GetInitVersion.class.getSimpleName())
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
