/*
 * Message screen that shows app messages either for one app or for all apps, sorted by time or
 * grouped by app. onCreate reads the "mode", "app_code" and "app_name" extras. If a
 * "notification_msg" extra is present, that message is marked read both locally and on the server.
 * It then builds the header and asks the server to clear the badge, and onDestroy sends the same
 * badge request again. The lists are fragments swapped into R.id.container by showFragment. The
 * title popup switches between the two views, and the "清空" button deletes messages from the local
 * database and rebuilds the fragment.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.fragment.MsgListByAppFragment;
import com.velnevik.icolleague2.cmp.appstore.fragment.MsgListByTimeFragment;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ClearBadgeRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.CustomDialog;

/**
 * 消息管理页面
 *
 */
public class AppMsgListActivity extends BaseActivity {
    private TextView mBactTv;
    private TextView mTitleTv;
    private TextView mRightTv;
    private PopupWindow mTitlePopuowindow;

    /**
     * Default mode when the intent carries no "mode" extra.
     */
    private static final int MODE_SORT_BY_TIME = 100;

    private static final int MODE_SORT_BY_APP = 101;

    /**
     * Read from the intent and used by initFragment only when there is no app code; any value
     * other than 100 or 101 matches no case, so no fragment is added.
     */
    private int mMode;

    /**
     * Null or empty means all apps: the badge request then sends "", and clearing deletes every
     * message.
     */
    private String mAppCode;
    private String mAppName;
    /**
     * Fragment instances are reused by the title popup but recreated by every initFragment call.
     */
    private MsgListByAppFragment mAppFragment;
    private MsgListByTimeFragment mTimeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_list);
        mMode = getIntent().getIntExtra("mode", MODE_SORT_BY_TIME);
        mAppCode = getIntent().getStringExtra("app_code");
        mAppName = getIntent().getStringExtra("app_name");
        // The local read flag is updated before the server is told, so the list built below
        // already shows the message as read.
        if (getIntent().hasExtra("notification_msg")) {
            AppMsgVo msg = (AppMsgVo) getIntent().getSerializableExtra("notification_msg");
            AppMsgDBUtil.getInstance().updateAppMsgReadStatus(msg.getMessageId(), true);
            AppStoreNetWork.getInstance().sendRequest(new ReadMessageRequest(msg.getMessageId()));
        }
        findView();
        initView();
        initListener();

        //发送清空应用徽章数的请求
        AppStoreNetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(),
                mAppCode == null ? "" : mAppCode));
    }

    private void findView() {
        mBactTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
    }

    private void initView() {
        mBactTv.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);

        // The app name appears only when both the code and the name are given; with a code but no
        // name, the generic title and dropdown are shown while the list is still filtered by that
        // code.
        if (TextUtils.isEmpty(mAppCode) || TextUtils.isEmpty(mAppName)) { // 标题的点击
            if (TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)) {
                mTitleTv.setText(R.string.appstore_app_msg_title);
            } else {
                mTitleTv.setText(InitConfig.getInstance().defaultAppMessage);
            }
            Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_nor);
            // setCompoundDrawables draws using the drawable's own bounds, so without this line the
            // arrow would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitleTv.setCompoundDrawables(null, null, drawable, null);
            mTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitlePopupwindow();
                }
            });
        } else {
            mTitleTv.setText(mAppName);
        }
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("清空");

        initFragment();
    }

    private void initListener() {
        mBactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarnningDialog();
            }
        });
    }

    private void showWarnningDialog() {
        new CustomDialog.Builder(this).setTitle("温馨提示").setMessage("确定要清空应用消息吗？").setGravity(Gravity.CENTER)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Deletes only this app's messages when a code is set, otherwise all messages;
                    // initFragment then builds fresh fragments so the emptied list is shown.
                    if (!TextUtils.isEmpty(mAppCode)) {
                        AppMsgDBUtil.getInstance().deleteAppAllMsg(mAppCode);
                    } else {
                        AppMsgDBUtil.getInstance().deleteAllMsg();
                    }
                    initFragment();
                    dialog.dismiss();
                } catch (Exception e) {
                    // If deletion throws, the error is printed and the dialog stays open.
                    e.printStackTrace();
                }
            }
        }).create().show();
    }

    /**
     * With an app code, the list is always the time-sorted one, filtered through the "app_code"
     * argument, whatever mMode holds.
     */
    private void initFragment() {
        if (!TextUtils.isEmpty(mAppCode)) {
            mTimeFragment = new MsgListByTimeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_code", mAppCode);
            mTimeFragment.setArguments(bundle);
            showFragment(mTimeFragment);
        } else {
            switch (mMode) {
                case MODE_SORT_BY_TIME:
                    mTimeFragment = new MsgListByTimeFragment();
                    showFragment(mTimeFragment);
                    break;
                case MODE_SORT_BY_APP:
                    mAppFragment = new MsgListByAppFragment();
                    showFragment(mAppFragment);
                    break;
            }
        }
    }

    /**
     * replace removes whichever fragment is in the container, so only one list is shown at a time.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm == null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        if (ft != null && fragment != null) {
            ft.replace(R.id.container, fragment);
            ft.commit();
        }
    }

    /**
     * The popup is inflated once and reused; its entries reuse the existing fragments or create
     * them if they are null.
     */
    private void showTitlePopupwindow() {
        int screenWith = getWindowManager().getDefaultDisplay().getWidth();

        if (mTitlePopuowindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.popupwindow_msg_list_type, null);
            layout.findViewById(R.id.app_type_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAppFragment == null) {
                        mAppFragment = new MsgListByAppFragment();
                    }
                    showFragment(mAppFragment);
                    mTitlePopuowindow.dismiss();
                }
            });
            layout.findViewById(R.id.time_type_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimeFragment == null) {
                        mTimeFragment = new MsgListByTimeFragment();
                    }
                    showFragment(mTimeFragment);
                    mTitlePopuowindow.dismiss();
                }
            });
            mTitlePopuowindow = new PopupWindow(layout);
            mTitlePopuowindow.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
            // The popup is half the screen wide.
            mTitlePopuowindow.setWidth(screenWith / 2);
            mTitlePopuowindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mTitlePopuowindow.setFocusable(true);
            mTitlePopuowindow.setOutsideTouchable(true);
            // A background drawable is set so that outside touches can dismiss the focusable
            // popup.
            mTitlePopuowindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // The x offset centres the popup under the title. Example: screen 1080 gives a popup of
        // 540 and a title 400 wide gives -(270 - 200) = -70, so the popup's centre at -70 + 270 =
        // 200 lines up with the title's centre; the y offset is 4 pixels down.
        mTitlePopuowindow.showAsDropDown(mTitleTv, -(screenWith / 4 - mTitleTv.getWidth() / 2), 4);

    }

    @Override
    protected void onDestroy() {
        // The badge is cleared again on leaving, with the same user name and app code as in
        // onCreate.
        super.onDestroy();
        //发送清空应用徽章数的请求
        AppStoreNetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(),
                mAppCode == null ? "" : mAppCode));
    }

}
