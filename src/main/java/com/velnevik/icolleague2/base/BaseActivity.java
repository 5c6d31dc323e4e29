/*
 * Shared base for the app's screens, built on SwipeBackActivity. onCreate fixes portrait
 * orientation, enables left-edge swipe-back, creates a LockActivityHelper and colours the status
 * bar. After that, each lifecycle callback forwards to the helper, so the pattern lock sees
 * create, start, resume, stop and destroy in order. On every onStart, header bar views found by
 * fixed ids are recoloured from colours kept in CacheUtil app data. Static helpers set dark
 * status-bar icons on two vendor systems through reflection, and private methods send the user
 * back to login or to the home screen.
 */
package com.velnevik.icolleague2.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.OnBack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {

    /**
     * Created in onCreate, before any later callback dereferences it in onStart, onResume, onStop
     * or onDestroy.
     */
    private LockActivityHelper mLockHelper;

    /**
     * Static, so one set is shared by all activities, and it is created only by the first activity
     * to reach onCreate.
     */
    private static HashSet<RelativeLayout> mHeadrBarRootList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //允许使用滑动返回功能
        getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        //★描述：实例化解锁类
        mLockHelper = new LockActivityHelper();
        mLockHelper.onCreate(this);

        if (mHeadrBarRootList == null) {
            mHeadrBarRootList = new HashSet<>();
        }

        setNavBar();
    }

    @Override
    protected void onStart() {
        // Because this styling runs on each onStart rather than once, a colour changed in the
        // cache shows up when the user returns to the screen.
        super.onStart();
        //★描述：启动时加锁
        mLockHelper.onStart();
        //管理顶部布局样式
        initTopLayoutStyle();
    }

    //管理顶部布局样式
    public void initTopLayoutStyle() {
        // The background is set only when this layout has the header root and the key holds a
        // value. Color.parseColor throws IllegalArgumentException for text it cannot parse, such
        // as "blue1", and that exception propagates out of onStart.
        View mRootView = findViewById(R.id.header_bar_root);
        if (mRootView != null && !TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-backgroud-color"))) {
            mRootView.setBackgroundColor(Color.parseColor(CacheUtil.getInstance().getAppData("top-backgroud-color")));
        }
        // The text colour is parsed once and applied to each of the five header TextViews that the
        // layout actually contains; ids that are absent return null and are skipped.
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-text-color"))) {
            int textColor = Color.parseColor(CacheUtil.getInstance().getAppData("top-text-color"));
            TextView mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
            if(mBackTv!=null) {
                mBackTv.setTextColor(textColor);
            }
            TextView mCloseTv = (TextView) findViewById(R.id.header_bar_tv_close);
            if(mCloseTv!=null) {
                mCloseTv.setTextColor(textColor);
            }
            TextView mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
            if(mTitleTv!=null) {
                mTitleTv.setTextColor(textColor);
            }
            TextView mMoreTv = (TextView) findViewById(R.id.header_bar_tv_more);
            if(mMoreTv!=null) {
                mMoreTv.setTextColor(textColor);
            }
            TextView mMoreTv2 = (TextView) findViewById(R.id.header_bar_tv_more2);
            if(mMoreTv2!=null) {
                mMoreTv2.setTextColor(textColor);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //★描述：启动时加锁
        mLockHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //★★描述：在后台时加锁
        mLockHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels the shared DialogUtil progress dialog before the window is torn down, so a
        // dialog opened from this screen is not left showing.
        DialogUtil.getInstance().cancelProgressDialog();
        super.onDestroy();
        //★描述：解锁界面销毁
        mLockHelper.onDestroy();
    }

    /**
     * 重新登录
     */
    @SuppressLint("NewApi")
    private void handleSessionNotFound() {
        // finishAffinity exists from API 16. On newer systems the login screen is opened and then
        // this task's stack is closed. Older systems fall back to the home activity with a finish
        // extra.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Class<? extends Activity> mActivity = getLoginActivity();
            if (mActivity != null) {
                Intent intent = new Intent(this, mActivity);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing login instance and removes
                // the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            // This also runs when the login class cannot be found, in which case the stack is
            // closed and nothing new is started.
            finishAffinity();
        } else {
            Intent intent = getHomeActivityIntent();
            // Only sets the extra "finish" to true; how it is handled is up to the receiving
            // activity.
            intent.putExtra("finish", true);
            startActivity(intent);
        }
    }

    /**
     * 获取登录界面activity class
     *
     * @return
     */
    private Class<? extends Activity> getLoginActivity() {
        Class<?> mClass = null;
        try {
            // Loaded by its fully qualified name at runtime. If no such class exists, the
            // exception is printed and null is returned.
            mClass = Class.forName("com.velnevik.icolleague2.icinit.activity.LoginActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return mClass != null ? (Class) mClass : null;
    }

    /**
     * 返回首页activity intent
     *
     * @return
     */
    public Intent getHomeActivityIntent() {
        Intent intent = null;
        try {
            // If the class lookup throws, the Intent is never built and null is returned.
            intent = new Intent(this, Class.forName("com.velnevik.icolleague2.common.MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("====BaseActivity====", e.getMessage());
        }
        return intent;
    }

    //设置左侧按钮
    public void setOnBack(OnBack onBack) {
    }

    /**
     * 沉浸式菜单栏
     */
    public void setNavBar() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // Status-bar colouring needs API 21 and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS; on older
            // systems the method does nothing.
            if (sdkInt >= 21) {
                int colors = getResources().getColor(R.color.top_layout_background);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                String color = CacheUtil.getInstance().getAppData("top-backgroud-color");
                // Only a 7-character value such as "#1E90FF" replaces the resource colour. A
                // 9-character "#FF1E90FF" or an empty value keeps R.color.top_layout_background.
                if (!TextUtils.isEmpty(color) && color.length() == 7) {
                    colors = Color.parseColor(CacheUtil.getInstance().getAppData("top-backgroud-color"));
                    // When BitmapUtil.isShenRGB returns true for the colour,
                    // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR is added so status-bar icons are drawn dark.
                    // Every branch sets LAYOUT_FULLSCREEN, which lets content extend under the
                    // status bar.
                    if (BitmapUtil.isShenRGB(color)) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    }
                } else {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                getWindow().setStatusBarColor(colors);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置miui7状态栏和字体
     *
     * @param activity
     * @param darkmode
     * @return
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkmode) {
        // The MIUI LayoutParams class, its flag constant and setExtraFlags are all looked up by
        // reflection. If any lookup or the call throws, the trace is printed and false is
        // returned.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlagsMethod = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is always passed as the second argument; the first argument is the flag to
            // turn dark mode on, or 0 to turn it off.
            setExtraFlagsMethod.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置魅族手机状态栏
     *
     * @param activity
     * @param dark
     * @return
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        // Stays false for a null activity or for any reflection failure, because the catch block
        // is empty.
        boolean result = false;
        if (activity != null) {
            try {
                // Reads the MEIZU_FLAG_DARK_STATUS_BAR_ICON constant and the meizuFlags field of
                // the platform LayoutParams. Where they do not exist, getDeclaredField throws and
                // the method returns false.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears one bit and keeps the others: with value 0b0100 and bit 0b0001,
                // dark gives 0b0101 and not dark gives 0b0100.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The edited attributes only take effect once they are written back to the window.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }
}
