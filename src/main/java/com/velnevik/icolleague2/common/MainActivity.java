/*
 * Hosts the main screen with a left and a right sliding menu and coordinates app-wide startup and
 * restart. On create it sets up the message and app-store database managers, builds the menus,
 * registers a receiver and observes GetInitVersion replies. Every resume requests the init version
 * again and clears notifications. A reply with data starts DownLoadInitTask, whose broadcast makes
 * the receiver show a blocking dialog that exits and relaunches the app; the same action without
 * initChange logs the user out.
 */
package com.velnevik.icolleague2.common;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.bean.RelustDataBean;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgManager;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.fragment.SlideMenuFragment;
import com.velnevik.icolleague2.cmp.message.notification.MessageNotificationManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.mine.fragment.MineFragment;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.daemon.Service1;
import com.velnevik.icolleague2.fragment.TabNavigationFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.net.GetInitVersion;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;

import okhttp3.Response;

public class MainActivity extends BaseMainFragmentActivity implements NetWorkCallback {

	private SlidingMenu slideMenu;
	private MineFragment mineFragment;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	/**
	 * Set when launched with a non-empty from extra; cleared once the footer tab has been
	 * switched.
	 */
	private boolean fromNotifyMessage;
	/**
	 * Asked first on a back press; returning true consumes the press.
	 */
	private OnBack onBack;
	private CustomDialogReceiver customDialogReceiver;

	/**
	 * True while the config-update dialog is open; onKeyDown then swallows every key.
	 */
	private boolean backEnable;

	/**
	 * The left menu holds MineFragment, whose controller is initialized before the transaction;
	 * the right menu holds SlideMenuFragment. Touch mode starts as TOUCHMODE_NONE, so the menus
	 * open only through showLeftMenu, showRightMenu or toggle.
	 */
	private void initData() {
		mineFragment = new MineFragment();
		mineFragment.initController();
		slideMenu = new SlidingMenu(this);
		slideMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slideMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slideMenu.setBackgroundResource(R.drawable.bg_slide_menu);
		slideMenu.setMenu(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_left, mineFragment).commit();
		slideMenu.setMode(SlidingMenu.LEFT_RIGHT);
		slideMenu.setBehindOffset(DisplayUtil.dip2px(this, 80));
		slideMenu.setFadeEnabled(true);
		slideMenu.setBehindScrollScale(0.65f);
		slideMenu.setFadeDegree(1.0f);
		slideMenu.setShadowWidth(DisplayUtil.dip2px(this, 6));
		slideMenu.setRightBehindWidth(DisplayUtil.dip2px(this, 120));
		slideMenu.setSecondaryMenu(R.layout.menu_frame_right);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_right, new SlideMenuFragment()).commit();
	}

	private void initListeners() {
		// On every close, swiping is turned off again through switchSlideMenu(false).
		slideMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				switchSlideMenu(false);
			}
		});

		customDialogReceiver = new CustomDialogReceiver();
		// Registered here and unregistered in onDestroy; one action carries both session timeouts
		// and config updates.
		registerReceiver(customDialogReceiver, new IntentFilter(Constants.getSessionTimeOutReceiverAction(this)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MessageDBManager.initializeInstance(new MessageDBOpenHelper(this));
		AppMsgManager.initializeInstance(new AppStoreDBOpenHelper(this, CacheUtil.getInstance().getUserId()));
		// Paired with removeObserver in onDestroy; replies arrive in success.
		NetWorkObserver.getInstance().addObserver(this, GetInitVersion.class);

		CacheUtil.getInstance().setTopItemUnReadCount(0);
		initData();
		initListeners();
		setSwipeBackEnable(false);
		fromNotifyMessage = (!TextUtils.isEmpty(this.getIntent().getStringExtra("from")));
		startService(new Intent(this, Service1.class));

		// Runs 400 ms later; if the footer fragment is not found then, the flag stays set and the
		// tab is not switched.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				TabNavigationFragment tabNavigationFragment = (TabNavigationFragment) getSupportFragmentManager().findFragmentById(R.id.main_frame_footer_tab_navigation);
				if (fromNotifyMessage && tabNavigationFragment != null) {
					tabNavigationFragment.setCurrentItem(MainActivity.this.getIntent().getStringExtra("from"));
					fromNotifyMessage = false;
				}
			}
		}, 400);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checks the init version on every resume, so a config download can start each time the
		// screen comes back.
		NetWork.getInstance().sendRequest(new GetInitVersion());
		// 去除通知栏信息
		MessageNotificationManager.getInstance().clearNotification();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void showLeftMenu() {
		slideMenu.showMenu();
		// Refreshes the mine info on each left-menu open, when a mine controller is registered.
		if (ICContext.getInstance().getMineController() != null) {
			ICContext.getInstance().getMineController().updateMineInfo();
		}
	}

	@Override
	public void showRightMenu() {
		slideMenu.showSecondaryMenu();
	}

	public void setSlideMenuTouchMode(int touchModeAbove) {
		if (slideMenu != null) {
			slideMenu.setTouchModeAbove(touchModeAbove);
		}
	}

	@Override
	public void switchSlideMenu(boolean isOpen) {
		if (isOpen) {
			setSlideMenuTouchMode(SlidingMenu.TOUCHMODE_FULLSCREEN);
		} else {
			setSlideMenuTouchMode(SlidingMenu.TOUCHMODE_NONE);
		}
	}

	@Override
	public void toggleSlideMenu() {
		if (slideMenu != null) {
			slideMenu.toggle();
		}
	}

	// 点击返回键 菜单处于打开状态 关闭菜单 不退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// While the config dialog is open, every key is reported as handled and nothing else runs.
		if(backEnable){
			return result;
		}
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (onBack != null && onBack.onBackClick()) {

			} else {
				if (slideMenu != null && slideMenu.isMenuShowing()) {
					// 菜单关闭
					toggleSlideMenu();
				} else {
					// 菜单未打开
					if (System.currentTimeMillis() - exitTime > 2000) {
						// A press at time t shows this hint and stores t; a second press before t
						// + 2000 ms takes the finish branch, and a later one shows the hint again.
						Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
						exitTime = System.currentTimeMillis();
					} else {
						finish();
					}
				}
			}
		} else {
			// Non-back keys and back key-up events get the default handling.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void setOnBack(OnBack onBack) {
		this.onBack = onBack;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetWorkObserver.getInstance().removeObserver(this, GetInitVersion.class);
		unregisterReceiver(customDialogReceiver);
	}

	@Override
	public void success(String result, Response response, Object... objects) {
		try {
			if (response != null) {
				// Only replies tagged with GetInitVersion's simple name are handled; the string
				// form of the data field becomes the download URL.
				if (response.request().tag().equals(GetInitVersion.class.getSimpleName())) {
					if (!TextUtils.isEmpty(result)) {
						Gson gson = new Gson();
						RelustDataBean relustDataBean = gson.fromJson(result, RelustDataBean.class);
						if (relustDataBean.getData() != null) {
							DownLoadInitTask task = new DownLoadInitTask(this);
							task.execute(relustDataBean.getData().toString());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any parse, null or cast error in the reply is printed and otherwise ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void fail(int request, String result, Object... objects) {

	}

	private class CustomDialogReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String sessionTimeOutAction = Constants.getSessionTimeOutReceiverAction(context);
			if (TextUtils.equals(sessionTimeOutAction, action)) {
				// initChange separates a config update from a session timeout; for logout the type
				// extra defaults to 0.
				boolean isChange = intent.getBooleanExtra("initChange", false);
				if(isChange){
					showWarnning("配置文件已更新，请重新启动应用");
					return;
				}
				int loginType = intent.getIntExtra("type", 0);
				ICContext.getInstance().getMessageController().logoutIC(MainActivity.this, loginType);
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so confirm is the only way out.
	 * Confirm clears the tracked activities, marks first use, schedules a relaunch, then ends the
	 * process.
	 */
	private void showWarnning(String context) {
		backEnable = true;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("温馨提示");
		customBuilder.setMessage(context);
		customBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				backEnable = false;
				ConfigUtil.getInst().exit();
				ConfigUtil.getInst().activitySet.clear();

				CacheUtil.getInstance().setIsFirstUse(true);
				reOpenAPP();
				dialog.dismiss();
				// Exit comes after reOpenAPP, so the relaunch alarm is already set when the
				// process ends.
				System.exit(0);
			}
		});
		Dialog dialog = customBuilder.create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void reOpenAPP() {
		Intent intent = getApplicationContext().getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent restartIntent = PendingIntent.getActivity(
				getApplicationContext(), -1, intent,
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The relaunch fires on the wall clock 50 ms after scheduling.
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50,restartIntent);

	}

}
