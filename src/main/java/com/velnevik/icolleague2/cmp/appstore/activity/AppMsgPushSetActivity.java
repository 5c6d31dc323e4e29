/*
 * Push-setting screen whose list adapter is refreshed whenever an observed request succeeds. It
 * registers itself with NetWorkObserver for three request types and removes each one in onDestroy.
 * iniView shows a progress dialog and asks the app store controller for the attention app list,
 * but only when a network is available. On any success the adapter reloads its own data, and a
 * failure only dismisses the dialog.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppMsgPushSetListAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;

import okhttp3.Response;

/**
 * 应用消息推送设置页面
 *
 */
public class AppMsgPushSetActivity extends BaseActivity implements NetWorkCallback {

    private TextView mTitleTv;
    private TextView mBackTv;
    private ListView mListView;
    private AppMsgPushSetListAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_push_setting);
        // Registration happens before iniView, because iniView may start the attention-list
        // request whose result must reach this screen.
        NetWorkObserver.getInstance().addObserver(this, AttentionAppListRequest.class);
        NetWorkObserver.getInstance().addObserver(this, RefuseLightAppMessageRequest.class);
        NetWorkObserver.getInstance().addObserver(this, ReceiveLightAppMessageRequest.class);
        iniView();
    }

    private void iniView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.appstore_app_push_setting_title);

        mListView = (ListView) findViewById(R.id.list);
        mAdapter = new AppMsgPushSetListAdapter(this);
        mListView.setAdapter(mAdapter);
        // Offline, only a toast is shown and no request is sent, so the adapter keeps whatever
        // data it started with.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            ICContext.getInstance().getAppStoreController().requestAttentionAppList();
        } else {
            Toast.makeText(this, "网络连接有问题", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(String responseString, Response response, Object... args) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    mAdapter.loadData();
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void fail(int errorCode, String message, Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // All three registrations are removed so that later request results are no longer
        // delivered to the destroyed activity.
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, AttentionAppListRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, RefuseLightAppMessageRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, ReceiveLightAppMessageRequest.class);
    }
}
