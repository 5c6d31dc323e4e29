/*
 * Settings screen with a push toggle, an airport station label, a fast-password label and extra
 * rows built from InitConfig. A push toggle click needs network: it flips mIsPushOn and posts to
 * the receive or the refuse URL from a background thread behind a progress dialog. onStop saves
 * mIsPushOn whatever the server answered. The station is kept as one string whose fields are
 * joined by "####" and is shown as "first(second)". It is read in initData and onResume, and
 * replaced from the picker's result in onActivityResult.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.util.MineCacheUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.HttpPost;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.SystemSetupItem;
import com.velnevik.ui.pattern.LockCache;

import java.util.LinkedHashMap;

public class SettingActivity extends BaseActivity {

	private RelativeLayout mHeaderRoot;
	private TextView mBackTv;
	private TextView mTitleTv;
	private ToggleButton mToggleBtn;
	private TextView mAirTv;
	private TextView mPwdTypeTv;

	/**
	 * Flipped as soon as the toggle is clicked, before any server reply. The request callbacks
	 * never change it back.
	 */
	private boolean mIsPushOn;
	
	/**
	 * Request code for the station picker, matched in onActivityResult.
	 */
	private final int AIR_STATION_SETTTING = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_activity_setting);
		initView();
		initListeners();
		initData();
	}

	private void initView() {
		mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mTitleTv.setText("设置");
		mToggleBtn = (ToggleButton) findViewById(R.id.setting_toggle);
		mAirTv = (TextView) findViewById(R.id.air_tv);
		mPwdTypeTv = (TextView) findViewById(R.id.fast_pwd_tv);
		// init-android.xml's system-setup items, each opening the screen its optional-para names
		LinearLayout customLayout = (LinearLayout) findViewById(R.id.setting_custom_layout);
		// One row per configured item. Each row is inflated without attaching, then added by hand.
		// A click loads item.optionalPara by class name, so a name that does not resolve only logs
		// the ClassNotFoundException and nothing opens.
		for (final SystemSetupItem item : InitConfig.getInstance().systemSetuList) {
			TextView row = (TextView) getLayoutInflater().inflate(R.layout.mine_item_setting, customLayout, false);
			row.setText(item.title);
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						startActivity(new Intent(SettingActivity.this, Class.forName(item.optionalPara)));
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			customLayout.addView(row);
		}
	}

	private void initData() {
		String userId = CacheUtil.getInstance().getUserId();
		mIsPushOn = CacheUtil.getInstance().getPushState(userId);
		mToggleBtn.setChecked(mIsPushOn);
		String temp = MineCacheUtil.getInstance().getAirStation();
		// With no station cached, a default is written back so later reads find a value.
		if (TextUtils.isEmpty(temp)) {
			temp = "深圳" + "####" + "SHENZHEN" + "####" + "SZX" + "####" + "ZGSZ";
			MineCacheUtil.getInstance().setAirStation(temp);
		}
		// The default splits into four parts, so the label reads "深圳(SHENZHEN)". A string with no
		// separator gives one part and leaves the label unchanged.
		String[] arr = temp.split("####");
		if (arr.length > 1) {
			mAirTv.setText(arr[0] + "(" + arr[1] + ")");
		}
	}

	private void initListeners() {
		mBackTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.push_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = ICContext.getInstance().getAppStoreController()
						.openAppMsgPushSetActivity(SettingActivity.this);
				startActivity(intent);
			}
		});

		mToggleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ToggleButton has already switched itself on click. With network, mIsPushOn is
				// flipped to match it.
				if (NetWorkUtil.isNetworkConnected(SettingActivity.this)) { // 有网络
					DialogUtil.getInstance().showProgressDialog(SettingActivity.this);
					mIsPushOn = !mIsPushOn;
					if (mIsPushOn) {
						receiveMpc2();
					} else {
						refuseMpc2();
					}
				} else { // 没网络
					// With no network, the toggle is set back to mIsPushOn so the view and the
					// stored state agree.
					mToggleBtn.setChecked(mIsPushOn);
					DialogUtil.getInstance().cancelProgressDialog();
					Toast.makeText(SettingActivity.this,
							SettingActivity.this.getResources().getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.set_air_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = ICContext.getInstance().getAppStoreController()
						.openAirStationSetActivity(SettingActivity.this);
				// The picker's reply comes back in onActivityResult under AIR_STATION_SETTTING.
				startActivityForResult(intent, AIR_STATION_SETTTING);
			}
		});
		
		findViewById(R.id.set_fast_pwd_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(SettingActivity.this,SettingPwdTypeActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The closed-pin flag wins over the stored type. "1" shows PIN, "0" shows gesture, and
		// anything else, null included, shows blank.
		String pwdType = LockCache.getLockPwdType(SettingActivity.this);
		if(LockCache.getIsClosePin(SettingActivity.this, CacheUtil.getInstance().getUserId())){
			mPwdTypeTv.setText("");
		}else if(TextUtils.equals(pwdType, "1")){
			mPwdTypeTv.setText("PIN码");
		}else if(TextUtils.equals(pwdType, "0")){
			mPwdTypeTv.setText("手势密码");
		}else{
			mPwdTypeTv.setText("");
		}
		
		// The station is read again through CacheUtil.getAppData on every resume. It changes the
		// label only when it is non-empty and splits into at least two parts.
		String temp = CacheUtil.getInstance().getAppData("mine_air_station");
		if(!TextUtils.isEmpty(temp)){
			String[] arr = temp.split("####");
			if (arr.length > 1) {
				mAirTv.setText(arr[0] + "(" + arr[1] + ")");
			}
		}
	}

	private void refuseMpc2() {
		// LinkedHashMap keeps the parameters in insertion order for the request.
		LinkedHashMap<String, String> parameter = new LinkedHashMap<String, String>();
		String userName = CacheUtil.getInstance().getUserId();
		parameter.put("username", userName);
		parameter.put("deviceToken", CacheUtil.getInstance().getDeviceToken(userName));
		parameter.put("deviceType", "android_phone");
		parameter.put("appcode", "");
		String url = ConfigUtil.getInst().getRefuseMpc2Url();
		// The request runs on its own thread. Callback work is wrapped in runOnUiThread so the
		// dialog is touched on the main thread.
		final HttpPost httpPost = new HttpPost(parameter, url, HttpPost.RequestType.APPSTORE);
		httpPost.setTaskResult(new TaskResult() {

			@Override
			public void taskResult(final String response, final int responseCode, final String responseMessage) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Success and failure both just close the dialog. mIsPushOn keeps its
						// flipped value either way.
						if (response != null && responseCode == 200) {
							if ("OK".equals(responseMessage)) {
							}
						}
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}

			@Override
			public void taskResultFail(Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}
		});

		new Thread(httpPost).start();
		DialogUtil.getInstance().showProgressDialog(SettingActivity.this);
		// Cancelling the dialog detaches the callback, so a late reply no longer reaches this
		// screen.
		DialogUtil.getInstance().setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				httpPost.setTaskResult(null);
			}
		});
	}

	/**
	 * Same request as refuseMpc2; only the URL differs.
	 */
	private void receiveMpc2() {
		LinkedHashMap<String, String> parameter = new LinkedHashMap<String, String>();
		String userName = CacheUtil.getInstance().getUserId();
		parameter.put("username", userName);
		parameter.put("deviceToken", CacheUtil.getInstance().getDeviceToken(userName));
		parameter.put("deviceType", "android_phone");
		parameter.put("appcode", "");
		String url = ConfigUtil.getInst().getReceiveMpc2Url();
		final HttpPost httpPost = new HttpPost(parameter, url, HttpPost.RequestType.APPSTORE);
		httpPost.setTaskResult(new TaskResult() {

			@Override
			public void taskResult(final String response, final int responseCode, final String responseMessage) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (response != null && responseCode == 200) {
							if ("OK".equals(responseMessage)) {
							}
						}
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}

			@Override
			public void taskResultFail(Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}
		});

		new Thread(httpPost).start();
		DialogUtil.getInstance().showProgressDialog(SettingActivity.this);
		DialogUtil.getInstance().setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				httpPost.setTaskResult(null);
			}
		});
	}

	@Override
	protected void onStop() {
		String userId = CacheUtil.getInstance().getUserId();
		CacheUtil.getInstance().savePushState(userId, mIsPushOn);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "data" extra is shown as it is, not split on "####". A missing result or an empty
		// one keeps the current label.
		if (requestCode == AIR_STATION_SETTTING) {
			String temp = "";
			if (data != null) {
				temp = data.getStringExtra("data");
			}
			if (!TextUtils.isEmpty(temp)) {
				mAirTv.setText(temp);
			}
		}
	}
}
