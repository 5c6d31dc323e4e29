/*
 * Shows the add-contact menu. onCreate inflates the layout, then findViews binds four option rows
 * and the back label, using this activity as their one click listener. onClick compares the
 * clicked view with those fields by identity and starts the matching screen: the colleague search
 * screen supplied by the message controller, SearchContactsActivity with TYPE "AddGrop",
 * QrCodeActivity for the current user's QR code, or QRCodeScanActivity. Back finishes the
 * activity.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.activity.QrCodeActivity;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;

/** 添加联系人的一级界面  包括4个按钮   */ 
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout contactsAddPublic; // 加入公开群组
    private RelativeLayout contactsAddColleague; //搜索他人
    private RelativeLayout contactsAddMy;   //扫描将添加成功的二维码
    private RelativeLayout contactsScan;  //扫一扫
    private TextView title; //标题
    private TextView back; // 返回按钮
    private TextView headerBarLeftTv;
    private ImageButton headerBarRightBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_add_friend);
    	// Must run after setContentView, since findViewById only finds views in the layout that
    	// has already been inflated.
    	findViews();
    }
    
    private void findViews(){
    	title = (TextView)findViewById(R.id.header_bar_tv_title);
    	back = (TextView)findViewById(R.id.header_bar_tv_back);
    	title.setText("添加好友");
    	contactsAddPublic = (RelativeLayout)findViewById(R.id.contacts_add_public);
    	contactsAddColleague = (RelativeLayout)findViewById(R.id.contacts_add_colleague);
    	contactsAddMy = (RelativeLayout)findViewById(R.id.contacts_add_my);
    	contactsScan = (RelativeLayout)findViewById(R.id.contacts_scan);
    	contactsAddPublic.setOnClickListener(this);
    	contactsAddColleague.setOnClickListener(this);
    	contactsAddMy.setOnClickListener(this);
    	contactsScan.setOnClickListener(this);
    	back.setOnClickListener(this);
    	back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
    	// These are separate ifs rather than else-if, but each field is a distinct view, so one
    	// click matches at most one branch.
    	if(v == contactsAddPublic){
          startActivity(ICContext.getInstance().getMessageController().getColleagueSearchActivity(this));
      }
      if(v == contactsAddColleague){
          Intent intent = new Intent(this, SearchContactsActivity.class);
          intent.putExtra("TYPE", "AddGrop");
          startActivity(intent);
      }
      if(v == contactsAddMy){
          Intent intent = new Intent(this, QrCodeActivity.class);
          // The image URL is built from the user id held in CacheUtil, so the screen shows the
          // code for the signed-in user.
          intent.putExtra(QrCodeActivity.EXTRA_IMAGE_URLS, ConfigUtil.getInst().getQrcodeUrl(CacheUtil.getInstance().getUserId()));
          startActivity(intent);
      }
      if(v == contactsScan){
          Intent intent = new Intent(this, QRCodeScanActivity.class);
          startActivity(intent);
      }
    	if (v == back) {
			finish();
		}
    }
}
