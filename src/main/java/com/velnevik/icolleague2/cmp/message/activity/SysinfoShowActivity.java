/*
 * Displays one system notification handed over by the list screen. initData reads the MessageUiVo
 * passed under the "MessageUiVo" extra, parses its content JSON into a MessageIndicationBean and
 * shows getDisp() in the text view. The header back text finishes the screen. findViews and
 * initHeaderBar must run before initData, because it uses all three views.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

public class SysinfoShowActivity extends BaseActivity{
	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private MessageUiVo mMessageChatVo;
	private TextView sysMsgInfoTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysinfo);
		findViews();
		initHeaderBar();
		initData();
	}
	
	private void findViews(){
		sysMsgInfoTv = (TextView)findViewById(R.id.sysmsginfo);
	}
	
	private void initHeaderBar(){
		headerBarLeftTv = (TextView)findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView)findViewById(R.id.header_bar_tv_title);
	}
	
	private void initData(){
		mMessageChatVo = (MessageUiVo) getIntent().getSerializableExtra("MessageUiVo");
		MessageIndicationBean messageIndicationBean = getMessageIndicationBean(mMessageChatVo);
		// When the content is null or empty, no bean is built and the text view keeps its layout
		// default.
		if(messageIndicationBean!=null){
			sysMsgInfoTv.setText(""+messageIndicationBean.getDisp());
		}
		
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerBarTvTitle.setText("系统通知");
	}

	/**
	 * 获取content内容
	 */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo messageChatVo) {
        // Returning null for empty or null content avoids passing it to Gson; any non-empty
        // content is expected to be JSON matching MessageIndicationBean.
        String content = messageChatVo.getContent();
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        return new Gson().fromJson(content, MessageIndicationBean.class);
    }

	
}
