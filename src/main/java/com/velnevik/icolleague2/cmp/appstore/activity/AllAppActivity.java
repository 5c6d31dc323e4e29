/*
 * Screen that lists every app-store app and lets the user filter it. On creation and on each
 * doClick it shows a progress dialog and sends an AppListRequest for the cached user name. A
 * successful reply is parsed with Gson into an AllAppListBean, which backs a new AllAppAdapter.
 * The search box filters only through that adapter, so it does nothing until one list has loaded.
 * Every close goes through finish, which first sends an AttentionAppListRequest; onDestroy then
 * releases the adapter.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AllAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

public class AllAppActivity extends BaseActivity {

    private TextView mTitleTv;
    private TextView mRightTv;
    private TextView mBackTv;
    private EditText searchEt;
    private ListView mListView;
    private AllAppAdapter allAppAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_app);
        findView();
        initView();
        initListeners();
        sendRequest();
        // Result code 1 is set at creation, so the caller receives it however the screen is later
        // closed.
        setResult(1);//设置一个result标识
    }

    /**
     * Reloads the whole list; on success a newly built adapter replaces the one already shown.
     */
    public void doClick(View view) {
        sendRequest();
    }

    private void sendRequest() {
        DialogUtil.getInstance().showProgressDialog(this);
        AppStoreNetWork.getInstance().sendRequest(new AppListRequest(CacheUtil.getInstance().getUserName(), "android_phone", ""), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                // The list view and the progress dialog are touched only on the UI thread, so the
                // reply is handled there.
                AllAppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body or a parse error keeps the current adapter; the dialog is
                        // dismissed in every case.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                Gson gson = new Gson();
                                AllAppListBean allAppListBean = gson.fromJson(responseString, AllAppListBean.class);
                                allAppAdapter = new AllAppAdapter(AllAppActivity.this, allAppListBean);
                                mListView.setAdapter(allAppAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }

            @Override
            public void fail(int errorCode, String message, Object... args) {
                // On failure the current list stays as it is and only the dialog is closed.
                AllAppActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }

    private void initListeners() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The "完成" button also goes through finish, so it triggers the same attention-list request
        // as the back button.
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void findView() {
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText("完成");
        mListView = (ListView) findViewById(R.id.all_app_listview);
        searchEt = (EditText) findViewById(R.id.search_et);
        // Any editor action runs the search with the current text; returning false leaves the
        // default IME handling in place.
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchEt.getText().toString();
                if (allAppAdapter != null) {
                    allAppAdapter.searchApp(keyword);
                }
                return false;
            }
        });
    }

    private void initView() {
        mTitleTv.setText(R.string.appstore_all_app_title);
        mBackTv.setVisibility(View.VISIBLE);

    }

    /**
     * The request is sent without a callback and does not delay closing.
     */
    @Override
    public void finish() {
        AppStoreNetWork.getInstance().sendRequest(new AttentionAppListRequest());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter is still null if no list ever loaded.
        if(allAppAdapter != null) {
            allAppAdapter.onDestroy();
        }
        super.onDestroy();
    }
}
