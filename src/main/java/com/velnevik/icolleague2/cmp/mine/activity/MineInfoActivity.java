/*
 * Shows the profile of the user given by the userid extra and lets them replace the avatar. The
 * profile text comes from the launching intent when present, otherwise from a MineContactInfo
 * request; the avatar is always fetched from the contact head address for that id. A picked
 * picture comes back through onActivityResult and is uploaded on a background thread. On status
 * code 200 the avatar is reloaded past the cache and the refresh flag is set, and finish() reports
 * that flag to the caller.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.constant.BundleConstant;
import com.velnevik.icolleague2.cmp.mine.service.request.MineContactInfo;
import com.velnevik.icolleague2.cmp.mine.service.response.ContactDetailNewBean;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.Response;

/**
 * 个人信息：头像、姓名、账号、部门、电话、邮箱；点头像可更换头像，
 * 换过头像后返回结果refresh=true，让"我的"页面重新加载头像
 */
public class MineInfoActivity extends BaseActivity {

	/**
	 * Request code that ties the picture selector's answer back to onActivityResult; answers with
	 * any other code are ignored there.
	 */
	private static final int SELECT_HEAD_PIC = 1011;

	private TextView mBackTv;
	private TextView mTitleTv;
	private ImageView mHeadIv;
	private TextView mNameTv;
	private TextView mAccountTv;
	private TextView mDeptTv;
	private TextView mPhoneTv;
	private TextView mEmailTv;

	private String mUserId;
	/**
	 * Becomes true after a successful avatar upload and is never reset; it is sent to the caller
	 * as the refresh extra.
	 */
	private boolean refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_info);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText("个人信息");
		mHeadIv = (ImageView) findViewById(R.id.mine_info_head_iv);
		mNameTv = (TextView) findViewById(R.id.mine_info_name_tv);
		mAccountTv = (TextView) findViewById(R.id.mine_info_account_tv);
		mDeptTv = (TextView) findViewById(R.id.mine_info_dept_tv);
		mPhoneTv = (TextView) findViewById(R.id.mine_info_phone_tv);
		mEmailTv = (TextView) findViewById(R.id.mine_info_email_tv);

		mBackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHeadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MineInfoActivity.this, MultiImageSelectorActivity.class);
				// Selector options: no camera entry and at most one picture, so only the first
				// entry of the result list is used later.
				intent.putExtra("show_camera", false);
				intent.putExtra("max_select_count", 1);
				intent.putExtra("select_count_mode", 0);
				startActivityForResult(intent, SELECT_HEAD_PIC);
			}
		});

		// May be null; loadHead then skips the avatar entirely and the head view keeps the image
		// from the layout.
		mUserId = getIntent().getStringExtra("userid");
		ContactDetailNewBean.DataEntity data = (ContactDetailNewBean.DataEntity) getIntent()
				.getSerializableExtra(BundleConstant.USER_INFO);
		if (data != null) {
			showInfo(data);
		} else {
			// "我的"页面还没拿到个人信息时，由这里向服务器取
			NetWork.getInstance().sendRequest(new MineContactInfo(mUserId), new NetWorkCallback() {
				@Override
				public void success(final String responseString, Response response, Object... args) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Parsing runs on the UI thread; a malformed body is caught and
								// logged, leaving the fields empty.
								ContactDetailNewBean bean = new Gson().fromJson(responseString, ContactDetailNewBean.class);
								if (bean != null && bean.success && bean.data != null) {
									showInfo(bean.data);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}

				@Override
				public void fail(int code, String message, Object... args) {
				}
			});
		}
		loadHead(false);
	}

	private void showInfo(ContactDetailNewBean.DataEntity data) {
		mNameTv.setText(data.userName);
		mAccountTv.setText(data.userCode);
		mDeptTv.setText(data.deptName);
		mPhoneTv.setText(data.cellphone);
		mEmailTv.setText(data.email);
	}

	private void loadHead(boolean noCache) {
		if (TextUtils.isEmpty(mUserId)) {
			return;
		}
		// The address depends only on the user id, so a new upload keeps the same URL and a normal
		// load could show the cached old picture.
		String url = ConfigUtil.getInst().getDownloadContactHeadUrl(mUserId);
		if (noCache) {
			// Evicts the memory-cached bitmap for this URL, and the NO_CACHE and NO_STORE policies
			// skip the HTTP cache on read and write, so the freshly uploaded avatar is fetched
			// from the server.
			Picasso.with(this).invalidate(Uri.parse(url));
			Picasso.with(this).load(url).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
					.placeholder(R.drawable.mine_default_man).into(mHeadIv);
		} else {
			Picasso.with(this).load(url).placeholder(R.drawable.mine_default_man).into(mHeadIv);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_HEAD_PIC && resultCode == RESULT_OK && data != null) {
			ArrayList<String> list = data.getStringArrayListExtra("select_result");
			if (list != null && !list.isEmpty() && !TextUtils.isEmpty(list.get(0))) {
				uploadHead(list.get(0));
			}
		}
	}

	private void uploadHead(String path) {
		// The progress dialog stays up until taskResult runs, which dismisses it whatever the
		// status code.
		DialogUtil.getInstance().showProgressDialog(this, "上传中...");
		UploadHeadImg uploadHeadImg = new UploadHeadImg(mUserId, path, UploadHeadImg.ReqType.USER);
		uploadHeadImg.setUrl(ConfigUtil.getInst().getUploadContactHeadUrl(mUserId));
		uploadHeadImg.setTaskResult(new TaskResult() {
			@Override
			public void taskResult(String response, final int statusCode, String reason) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						if (statusCode == 200) {
							refresh = true;
							loadHead(true);
						} else {
							Toast.makeText(MineInfoActivity.this, "头像上传失败，请重试。", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}

			@Override
			public void taskResultFail(Exception e) {
			}
		});
		// UploadHeadImg runs as a Runnable on a new thread; its result callback switches back to
		// the UI thread before touching views or the refresh flag.
		new Thread(uploadHeadImg).start();
	}

	@Override
	public void finish() {
		// Every exit through finish, including the header back label, returns RESULT_OK, and the
		// caller learns only through refresh whether the avatar changed.
		Intent intent = new Intent();
		intent.putExtra("refresh", refresh);
		setResult(RESULT_OK, intent);
		super.finish();
	}
}
