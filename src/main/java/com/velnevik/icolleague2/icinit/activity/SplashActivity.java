/*
 * Splash screen that runs an XML version check, waits about 2.5 seconds, then routes to login, to
 * the main screen, or to a pattern-lock screen. A worker thread sleeps and then posts a delayed
 * routing message to the handler, whose callback navigates on the main thread. The lock route is
 * taken when the lock user's pin is open, and it also uploads any crash log named in the cache on
 * its own thread.
 */
package com.velnevik.icolleague2.icinit.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.UploadFileRequest;
import com.velnevik.ui.pattern.LockCache;
import com.velnevik.ui.pattern.PatternLockView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SplashActivity extends Activity {

	/**
	 * Extra delay added after the worker thread's 1500 ms sleep, so navigation happens about 2500
	 * ms after init starts.
	 */
	private static final int SPLASH_DELAY_MILLIS = 1000;

	private static final int GO_GUIDE = 999;

	private static final int GO_LOGIN = 1000;

	private static final int GO_MAIN = 1001;

	private static final int SHOW_PICTURE = 1002;

	private boolean mIsFirstUse;
	private RelativeLayout mRoot;
	private ImageView mBgIv;
	private String result;
	private String message;
	private Bitmap bitmap;

	/**
	 * Built while the activity is constructed on the main thread, so this callback runs there even
	 * though init posts from a worker thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PICTURE:
				Log.i("testLog", "图片设置了");
				mBgIv.setImageBitmap(bitmap);
				break;
			case GO_GUIDE:
				goGuide();
				break;
			case GO_LOGIN:
				goLogin();
				break;
			case GO_MAIN:
				String userId = LockCache.getLockUserId(SplashActivity.this);
				// The pin counts as open unless the close flag is set for the current lock user;
				// the result is stored before choosing between the lock screen and the main
				// screen.
				boolean isPinOpen = !LockCache.getIsClosePin(SplashActivity.this,
						LockCache.getLockUserId(SplashActivity.this));// 是否打开了手势
				LockCache.saveOpenPattern(SplashActivity.this, userId, isPinOpen);
				if (isPinOpen)
					goLock();
				else
					goMain();
				break;
			default:
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mRoot = (RelativeLayout) findViewById(R.id.splash_root);
		mBgIv = (ImageView) findViewById(R.id.splash_bg_iv);

		// The XML version check runs synchronously before the routing timer starts.
		ParseXmlFile mParseXmlFile = new ParseXmlFile();
		mParseXmlFile.checkXmlVersion(this);

		init();
	}

	private void init() {

		new Thread() {
			@Override
			public void run() {
				super.run();
				// Sleeping on this thread keeps the main thread free while the splash stays up.
				SystemClock.sleep(1500);
				boolean isRemenber = CacheUtil.isRemenberPwd(SplashActivity.this);
				// 只有在已登录且选择了记住密码才进入应用主界面
				if (haveLogin() && isRemenber)
					handler.sendEmptyMessageDelayed(GO_MAIN, SPLASH_DELAY_MILLIS);
				else {
					handler.sendEmptyMessageDelayed(GO_LOGIN, SPLASH_DELAY_MILLIS);// 否则进入登录界面
				}
			}
		}.start();
	}

	/**
	 * A null or empty lock user id counts as not logged in.
	 */
	private boolean haveLogin() {
		String userId = LockCache.getLockUserId(this);
		return !TextUtils.isEmpty(userId);
	}

	/**
	 * Reads the whole stream in 1024-byte chunks, decodes it with the platform default charset and
	 * closes both streams; any exception yields null.
	 */
	public static String streamToString(InputStream is) {
		String result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			byte[] byteArray = baos.toByteArray();
			result = new String(byteArray);
			return result;
		} catch (Exception e) {
			return null;
		}
	}

	private void goGuide() {
		Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();
	}

	protected void goLogin() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	protected void goMain() {
		Intent intent = getHomeActivityIntent();
		startActivity(intent);
		finish();
	}

	/**
	 * Loads the main activity class by name; CLEAR_TOP with SINGLE_TOP reuses an existing instance
	 * on the back stack instead of stacking a new one. Returns null when the class cannot be
	 * found.
	 */
	private Intent getHomeActivityIntent() {
		Intent intent = null;
		try {
			Class<?> clazz = Class.forName("com.velnevik.icolleague2.common.MainActivity");
			intent = new Intent(this, clazz);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.e("====BaseActivity====", e.getMessage());
		}
		return intent;
	}

	/**
	 * Uploads the crash log file under the crash log path with its description fields, always
	 * returns 0, and is called off the main thread.
	 */
	public int uploadErrorLog(final String fileName) {

		List<File> fileList = new ArrayList<>();

		// The file name is appended directly to the crash log path, with no separator added.
		File catchFile = new File(LogUtil.getInstance().getLogConfig().getCrashLogPath() + fileName);

		fileList.add(catchFile);

		// DeviceUtils is initialized with this context before its getters are read below.
		DeviceUtils.init(this);

		LinkedHashMap<String, Object> paramsMap = new LinkedHashMap<String, Object>();

		// 日志类型（1、系统崩溃日志）
		paramsMap.put("logType", "1");

		// 描述
		paramsMap.put("description", "系统崩溃日志");

		// deviceModel
		paramsMap.put("deviceModel", DeviceUtils.getIMEI());

		// osVersion
		paramsMap.put("osVersion", DeviceUtils.getRelease());

		// osName
		paramsMap.put("osName", DeviceUtils.getOS());

		// userCode
		paramsMap.put("userCode", CacheUtil.getInstance().getUserName());

		// appVersion
		paramsMap.put("appVersion", PackageUtils.getVersionName(this));

		// appCode
		paramsMap.put("appCode", this.getPackageName());

		// appName
		paramsMap.put("appName", getString(R.string.app_name));

		paramsMap.put("file", fileList);

		UploadFileRequest request = new UploadFileRequest(paramsMap, ConfigUtil.getInst().getUploadLogUrl());

		NetWork.getInstance().sendRequest(request);

		return 0;
	}

	/**
	 * A missing user id or a user with no stored pattern goes to pattern setup; otherwise to
	 * pattern verification.
	 */
	private void goLock() {
		String userId = LockCache.getLockUserId(this);
		boolean hasPwd = PatternLockView.hasLockRecord(this, userId);
		Intent intent;
		if (TextUtils.isEmpty(userId) || !hasPwd) {
			intent = new Intent(this, LockSetActivity.class);
		} else {
			intent = new Intent(this, LockVerifyActivity.class);
		}
		//是否是手势之后进入首页
		LockCache.saveLockLauncher(this, true);
		startActivity(intent);

		//上传日志监控到的崩溃记录
		final String isCarch = CacheUtil.getInstance().getIsCarch();
		// The cached value is a crash log file name; clearing it before the upload starts means a
		// failed upload is not retried on a later launch.
		if (!TextUtils.isEmpty(isCarch)) {
			//执行完毕后清除缓存的日志记录
			CacheUtil.getInstance().setIsCarch("");
			Thread thread = new Thread() {
				@Override
				public void run() {
					super.run();
					uploadErrorLog(isCarch);
				}
			};
			thread.start();
		}
		// Finishes one second after starting the lock activity rather than at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				SplashActivity.this.finish();
			}
		}, 1000);
	}

}
