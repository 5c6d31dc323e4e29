/*
 * Shows a group chat that the user can ask to join. It reads chatId and an optional ChatForSearch
 * entity from the intent. The name, description and member count come from the entity, and the QR
 * code and head image load from URLs built from chatId. It then sends a get-chat request for
 * chatId through the shared client. Taps open the QR code screen, the verification screen used to
 * join, or the member list, and the back header closes the activity.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddGroupChatInfoActivity extends BaseActivity{
	
	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private RelativeLayout groupQRcodeLl;
	private LinearLayout groupAllMemberLl;
	private ImageView group_QRcode_iv;
	private TextView groupNameTv,groupIntroduceTv,groupMemberNum;
	private ImageView groupHeadImg;
	private Button addGroupBtn;
	private IcolleagueProtocol.ChatForSearch mChatEntity;
	private String chatId;

	/**
	 * initView must run first, because initData and the listeners use the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group);
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		groupQRcodeLl = (RelativeLayout) findViewById(R.id.group_QRcode_ll);
		group_QRcode_iv = (ImageView) findViewById(R.id.group_QRcode_iv);
		groupAllMemberLl = (LinearLayout) findViewById(R.id.group_all_member_ll);
	    groupNameTv = (TextView) findViewById(R.id.group_name_tv);
	    groupHeadImg = (ImageView) findViewById(R.id.group_head_img);
	    groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
	    groupMemberNum = (TextView) findViewById(R.id.group_member_total_tv);
	    addGroupBtn = (Button) findViewById(R.id.add_group_btn);
	}
	
	private void initData() {
		chatId = getIntent().getStringExtra("chatId");
		// The entity may be absent. In that case the three text views keep their layout text.
		mChatEntity = (IcolleagueProtocol.ChatForSearch) getIntent().getSerializableExtra("chatEntity");
		String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId) ;
		ImageLoader.getInstance().displayImage(url, group_QRcode_iv);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.message_colleague_info_title);
		if(mChatEntity!=null){
			groupNameTv.setText(mChatEntity.getTitle());
			groupIntroduceTv.setText(mChatEntity.getDesc());
			// The member count is shown with a " 人" suffix added.
			groupMemberNum.setText(mChatEntity.getMemberSize() + " 人");
		}

		ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
		// The request goes out through the client singleton, and no reply is read in this
		// activity.
		IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
		IColleagueClient.getInstance().sendMessage(message);
	}
	
	private void initListener() {
		groupQRcodeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR URL is built again from chatId on each click and passed as a single
				// string.
				String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId) ;
				Intent it = new Intent(AddGroupChatInfoActivity.this, QrCodeActivity.class);
				it.putExtra("image_urls",url);
				startActivity(it);
			}
		});
		
		addGroupBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty or null chatId the join button does nothing.
				if (!TextUtils.isEmpty(chatId)) {
					Intent it = new Intent(AddGroupChatInfoActivity.this, VerifyMsgActivity.class);
					it.putExtra("CHAT_ID", chatId);
					startActivity(it);
				}
			}
		});
		
		groupAllMemberLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddGroupChatInfoActivity.this, GroupMemberActivity.class);
				intent.putExtra("CHAT_ID", chatId);
				// The room type is always COLLEAGUE for this screen.
				intent.putExtra("ROOM_TYPE", ChatType.COLLEAGUE.toString());
				startActivity(intent);
			}
		});
		
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

}
