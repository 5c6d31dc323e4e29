/*
 * Shows the contacts screen in choose mode under a header titled 选择 and returns the first pick to
 * the caller. onCreate places a ContactFragment with IS_CHOOSE set to true into
 * main_frame_content. A picked entry reaches addItem, which packs the id, the type and the
 * caller's attachId into the result and closes the screen. The back button closes the screen
 * without calling setResult, so the caller receives RESULT_CANCELED.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.mycontacts.R;

/**
 * 转发时选择接收方：通讯录各标签页处于选择模式，点中一人（CHATTYPE 1，CHATID 为用户id）
 * 或一个群组（CHATTYPE 3，CHATID 为聊天id）即返回；请求中带的 attachId 原样带回
 */
public class TransmitContactsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transmit_contacts);

		TextView title = (TextView) findViewById(R.id.header_bar_tv_title);
		title.setText("选择");
		View back = findViewById(R.id.header_bar_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ContactFragment fragment = new ContactFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_CHOOSE", true);
		fragment.setArguments(bundle);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.main_frame_content, fragment);
		ft.commit();
	}

	/**
	 * 选中转发对象
	 *
	 * @param id          用户id或聊天id
	 * @param name        名称
	 * @param contactType 1 个人，3 群组
	 */
	public void addItem(String id, String name, int contactType) {
		Intent data = new Intent();
		data.putExtra("CHATID", id);
		data.putExtra("CHATTYPE", contactType);
		// attachId is read from the launching intent and passed through unchanged; it is null when
		// the caller sent none.
		data.putExtra("attachId", getIntent().getStringExtra("attachId"));
		setResult(RESULT_OK, data);
		finish();
	}
}
