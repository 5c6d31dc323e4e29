/*
 * Builds a form POST to the common contact URL asking about one user, sending the cached current
 * user's id as uid next to the requested userId.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class MineContactInfo implements NetWorkRequest {
	private Request.Builder rqtBuilder;
	public MineContactInfo(String userId) {
		FormBody.Builder builder = new FormBody.Builder();

		// uid is read from CacheUtil when the constructor runs, not when the request is sent, so a
		// later change of the cached user does not reach an already built instance.
		builder.add("uid", CacheUtil.getInstance().getUserId());
		builder.add("userId", userId);
		rqtBuilder = new Request.Builder()
				.url(ConfigUtil.getInst().getCommonContact())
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
