/*
 * Shows a fixed screen with a header whose back label closes the activity, the title 关于, and the
 * installed version name read through PackageUtils, shown after the prefix 版本.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.PackageUtils;

/**
 * 关于：应用名称与当前版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
		backTv.setVisibility(View.VISIBLE);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.header_bar_tv_title)).setText("关于");
		((TextView) findViewById(R.id.about_version_tv)).setText("版本 " + PackageUtils.getVersionName(this));
	}
}
