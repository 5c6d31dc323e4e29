/*
 * Shows one contact by id and offers three actions on them. onCreate reads the extras, wires the
 * views, sets the common-contact button text, then starts the info request. The loaded DataEntity
 * is kept in data and later read by the call and message actions, which must cope with it still
 * being null. The common flag flips only after the server confirms, and the button text follows it
 * through showCommonState.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.model.ContactDetailNewBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.AddContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.CancelContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.ContactInfoRequst;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 联系人详情：姓名、部门、电话、邮箱；加为/取消常用联系人，打电话，发消息（打开与其的单聊）
 * extras：userid 用户id，isCommon 是否常用联系人，deptId 部门id（企业通讯录进入时带）
 */
public class ContactsDetailActivity extends BaseActivity implements View.OnClickListener {

	private String userId;
	private String deptId;
	private boolean isCommon;
	/**
	 * Null until getContactInfo succeeds; until then callContact reports no number and the chat
	 * opens without a name.
	 */
	private ContactDetailNewBean.DataEntity data;

	private TextView nameTv;
	private TextView deptTv;
	private TextView phoneTv;
	private TextView fixNoTv;
	private TextView emailTv;
	private Button commonBtn;
	private Button callBtn;
	private Button msgBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_detail);
		userId = getIntent().getStringExtra("userid");
		deptId = getIntent().getStringExtra("deptId");
		isCommon = getIntent().getBooleanExtra("isCommon", false);
		// Must come after the extras are read, because findViews loads the head picture by userId.
		findViews();
		showCommonState();
		getContactInfo();
	}

	private void findViews() {
		TextView title = (TextView) findViewById(R.id.header_bar_tv_title);
		title.setText("详细资料");
		View back = findViewById(R.id.header_bar_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		ImageView headIv = (ImageView) findViewById(R.id.contact_detail_head_img);
		nameTv = (TextView) findViewById(R.id.contact_detail_name);
		deptTv = (TextView) findViewById(R.id.contact_detail_dept);
		phoneTv = (TextView) findViewById(R.id.contact_detail_phone);
		fixNoTv = (TextView) findViewById(R.id.contact_detail_fixno);
		emailTv = (TextView) findViewById(R.id.contact_detail_email);
		commonBtn = (Button) findViewById(R.id.contact_detail_common_btn);
		callBtn = (Button) findViewById(R.id.contact_detail_call_btn);
		msgBtn = (Button) findViewById(R.id.contact_detail_msg_btn);
		commonBtn.setOnClickListener(this);
		callBtn.setOnClickListener(this);
		msgBtn.setOnClickListener(this);

		int defaultHeadImg = R.drawable.gw_contact_head;
		// The same drawable serves as both placeholder and error image, so a missing avatar looks
		// like one still loading.
		Picasso.with(this).load(ConfigUtil.getInst().getDownloadContactHeadUrl(userId))
				.placeholder(defaultHeadImg).error(defaultHeadImg).into(headIv);
	}

	/**
	 * 获取联系人信息
	 */
	private void getContactInfo() {
		// deptId goes with the request and is null when the extra was not supplied.
		NetWork.getInstance().sendRequest(new ContactInfoRequst(userId, deptId), new NetWorkCallback() {
			@Override
			public void success(final String result, Response response, Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ContactDetailNewBean bean = new Gson().fromJson(result, ContactDetailNewBean.class);
							// A parsed answer without success or data counts as a failure, like a
							// network error, and data keeps its previous value.
							if (bean != null && bean.success && bean.data != null) {
								data = bean.data;
								nameTv.setText(data.userName);
								deptTv.setText(data.deptName);
								phoneTv.setText(data.cellphone);
								fixNoTv.setText(data.fixNo);
								emailTv.setText(data.email);
							} else {
								DialogUtil.showToast(ContactsDetailActivity.this, "获取联系人信息失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			@Override
			public void fail(int errorCode, String errorMsg, Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.showToast(ContactsDetailActivity.this, "获取联系人信息失败");
					}
				});
			}
		});
	}

	private void showCommonState() {
		// The button text names the action, not the state: a contact that is already common is
		// offered cancellation.
		commonBtn.setText(isCommon ? "取消常用联系人" : "加为常用联系人");
	}

	/**
	 * 加为或取消常用联系人
	 */
	private void changeCommon() {
		// The request follows the current state: cancel when already common, add otherwise.
		// isCommon is not touched until the answer says success.
		NetWorkRequest request = isCommon ? new CancelContactRequst(userId) : new AddContactRequst(userId);
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String result, Response response, Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Message precedence: on success, the text for the new state; otherwise
						// the server's message if non-empty; otherwise, including unparsable JSON,
						// the default 操作失败.
						String message = "操作失败";
						try {
							JSONObject json = new JSONObject(result);
							if (json.optBoolean("success")) {
								// Flipped only here, after the server confirms, so the button
								// never shows a change the server rejected.
								isCommon = !isCommon;
								showCommonState();
								message = isCommon ? "已加为常用联系人" : "已取消常用联系人";
							} else if (!TextUtils.isEmpty(json.optString("message"))) {
								message = json.optString("message");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						DialogUtil.showToast(ContactsDetailActivity.this, message);
					}
				});
			}

			@Override
			public void fail(int errorCode, String errorMsg, Object... args) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.showToast(ContactsDetailActivity.this, "操作失败");
					}
				});
			}
		});
	}

	/**
	 * 多个号码时先选号码
	 */
	private void callContact() {
		// Uses cellphone only; the fixed-line number shown on screen is not offered for calling.
		String phone = data == null ? null : data.cellphone;
		if (TextUtils.isEmpty(phone)) {
			DialogUtil.showToast(this, getString(R.string.phone_call_tips));
			return;
		}
		// DataUtil splits the field into numbers. With more than one, the user picks from an
		// action sheet that leaves out empty parts; otherwise the whole field goes straight to the
		// confirm dialog.
		String[] arr = DataUtil.getNumArrFromString(phone);
		if (arr.length > 1) {
			ActionSheet actionSheet = new ActionSheet(this);
			for (final String text : arr) {
				if (!TextUtils.isEmpty(text)) {
					actionSheet.addMenuItem(text, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCallDialog(text);
						}
					});
				}
			}
			actionSheet.show();
		} else {
			showCallDialog(phone);
		}
	}

	private void showCallDialog(String text) {
		// The dialog shows the text as given, but only the number DataUtil extracts from it is
		// dialled; if none can be extracted, the tip toast is shown instead.
		final String num = DataUtil.getNumFromString(text);
		if (TextUtils.isEmpty(num)) {
			DialogUtil.showToast(this, getString(R.string.phone_call_tips));
			return;
		}
		new CustomDialog.Builder(this).setTitle("提示").setMessage(text)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL places the call right away without opening the dialler,
						// which Android allows only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
						startActivity(intent);
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_bar_tv_back:
				finish();
				break;
			case R.id.contact_detail_common_btn:
				changeCommon();
				break;
			case R.id.contact_detail_call_btn:
				callContact();
				break;
			case R.id.contact_detail_msg_btn:
				// The chat opens through the message controller from the shared context; when none
				// is registered, the tap does nothing.
				if (ICContext.getInstance().getMessageController() != null) {
					ICContext.getInstance().getMessageController().sendPrivateChat(userId,
							data == null ? null : data.userName, this);
				}
				break;
			default:
				break;
		}
	}
}
