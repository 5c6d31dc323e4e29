/*
 * Collects a verification text and sends it together with the chat id received in the "CHAT_ID"
 * extra. Tapping the header's right text, labelled "发送", builds a protocol message with
 * AddGroupRequstTool.addGroup, sends it through IColleagueClient, shows a toast and finishes at
 * once, without waiting for any reply. findViews must run before initListener, because the
 * listener is attached to headerBarRightTv.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.AddGroupRequstTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;

public class VerifyMsgActivity extends BaseActivity{

	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private TextView headerBarRightTv;
	private EditText editText;
	private String chatId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_msg);
		// If the extra is absent, chatId is null, and it is passed on unchanged when the request
		// is built.
		chatId = getIntent().getStringExtra("CHAT_ID");
		findViews();
		initListener();
	}

	
	private void initListener(){
		headerBarRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time and may be empty; no length or content check is
                // made before sending.
                IcolleagueProtocol.Message searhGroupMessage = AddGroupRequstTool.addGroup(chatId, editText.getText().toString());
                IColleagueClient.getInstance().sendMessage(searhGroupMessage);
                DialogUtil.showToast(VerifyMsgActivity.this, "已发送请求");
                // The screen closes right after sending, so any response or failure is not shown
                // here.
                finish();
            }
        });
	}

	
	private void findViews(){
		headerBarLeftTv = (TextView)findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView)findViewById(R.id.header_bar_tv_title);
		headerBarRightTv = (TextView)findViewById(R.id.header_bar_tv_more);
		editText = (EditText)findViewById(R.id.verify_et);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarRightTv.setVisibility(View.VISIBLE);
		headerBarRightTv.setText("发送");
		headerBarTvTitle.setText("验证消息");
	}
}
