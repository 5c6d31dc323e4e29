/*
 * A link span whose click starts a WebActivity by class name, passing the span's URL under OA_URL
 * and an empty OA_NAME.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

/**
 * 聊天消息中的链接：点击后在应用内的浏览器页面打开
 */
public class MessageSpanURL extends URLSpan {

	private final Context context;

	public MessageSpanURL(Context context, String url) {
		super(url);
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		intent.setClassName(context, "com.velnevik.icolleague2.browser.activity.WebActivity");
		intent.putExtra("OA_NAME", "");
		intent.putExtra("OA_URL", getURL());
		context.startActivity(intent);
	}
}
