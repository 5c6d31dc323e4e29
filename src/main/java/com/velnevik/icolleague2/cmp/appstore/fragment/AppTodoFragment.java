package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppTodoListAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppTodoBean;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.TodoListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.response.AppTodoListRes;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.SsoCallback;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.TimeUtils;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待办界面
 */
public class AppTodoFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreate; used for network checks, the adapter, toasts and opening
     * the left menu.
     */
    private BaseMainFragmentActivity activity;
    /**
     * Request code for the detail page opened by startActivityForResult; onActivityResult only
     * forwards to super.
     */
    private static final int APPS_MANAGER = 150;
    private PullToRefreshListView mListView;
    private AppTodoListAdapter mAdapter;
    /**
     * The adapter holds this same instance, so parseTodoResponse clears and refills it in place
     * and then calls notifyDataSetChanged; assigning a new list would leave the adapter on the old
     * one.
     */
    private List<AppTodoBean> mTodoList = new ArrayList<>();
    private TextView mWarningTv;
    private TextView todoWarningView;//待办的提示
    private boolean requestData;
    private TextView emptyView;
    private TextView titleTv;
    private ImageButton mMoreLeftBtn;
    /**
     * Bound to the looper of the thread that creates the fragment. What 1 is the request timeout
     * armed by getTodoList; what 11 only stops the refresh animation and is used on the offline
     * path.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A timeout that fires after success or fail finds requestData false and does
                    // nothing.
                    if (requestData) {
                        requestData = false;
                        // 做超时的处理。
                        showHintLayout();
                    }
                    break;
                case 11:
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void initController() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseMainFragmentActivity, or this cast throws ClassCastException.
        activity = (BaseMainFragmentActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.sh_app_todo_fragment, null);
        // findViews must run here because onResume uses mListView straight away.
        findViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sent once per activity creation with no callback, so nothing in this class reads its
        // result.
        NetWork.getInstance().sendRequest(new AttentionAppListRequest());
    }

    private void initData() {
        getTodoList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, any running refresh is ended and a new one started;
        // setRefreshing(true) fires onPullDownToRefresh and so getTodoList. Any exception here is
        // ignored.
        if (!hidden) {//刷新数据
            try {
                mListView.onRefreshComplete();
                mListView.setRefreshing(true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the list in the same way: it ends any running refresh, then starts
        // one, which calls getTodoList.
        mListView.onRefreshComplete();
        mListView.setRefreshing(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void findViews(View view) {
        titleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
        titleTv.setText("待办" + getString(R.string.base_app_title_text));
        mWarningTv = (TextView) view.findViewById(R.id.request_warning_tv);
        todoWarningView = (TextView) view.findViewById(R.id.todo_warnning_tv);
        mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        mListView.getRefreshableView().setDividerHeight(0);
        initListViewLabel();
        //增加空提示布局
        emptyView = new TextView(getActivity());
        // The empty view is added to the list's parent and registered as its empty view, so it
        // fills the area while mTodoList is empty. Its text follows the state: loading, no to-dos,
        // or pull to retry.
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setText("正在加载，请稍候");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        ((ViewGroup) mListView.getParent()).addView(emptyView);
        mListView.setEmptyView(emptyView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header takes list position 0, so row position 1 maps to
                // mTodoList index 0. Rows whose detailUrl is empty do nothing on click.
                if (!TextUtils.isEmpty(mTodoList.get(position - 1).detailUrl)) {
                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("OA_NAME", mTodoList.get(position - 1).title);
                        // Four fields are joined with a four-caret separator into one hash route.
                        // In functionName and detailUrl each '/' becomes '=_='; in detailUrl each
                        // '?' also becomes '@_@' and '%5c' becomes '!_!'. The joined values
                        // therefore hold none of these, so functionName 'a/b' is sent as 'a=_=b'.
                        String url = ConfigUtil.getInst().getContactDomain() +
                                "app-res/light/com.pactera.oa.todo/1.0.0/index.html#/detail/" +
                                mTodoList.get(position - 1).bizSystem + "^^^^" +
                                mTodoList.get(position - 1).functionName.replaceAll("/", "=_=") + "^^^^" +
                                mTodoList.get(position - 1).actInstID + "^^^^" +
                                mTodoList.get(position - 1).detailUrl.replaceAll("/", "=_=").replaceAll("[?]", "@_@").replaceAll("%5c", "!_!");
                        intent.putExtra("OA_URL", url);
                        AppTodoFragment.this.startActivityForResult(intent, APPS_MANAGER);
                    } else {
                        Toast.makeText(activity, "网络连接出问题....", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                getTodoList();
                emptyView.setText("正在加载，请稍候");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            }
        });
        mListView.setForeRefresh(true);
        // The adapter gets mTodoList itself, which ties the two together as described on the
        // field.
        mAdapter = new AppTodoListAdapter(activity, mTodoList);
        mListView.setAdapter(mAdapter);
        mMoreLeftBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more_left);
        mMoreLeftBtn.setVisibility(View.VISIBLE);
        mMoreLeftBtn.setBackgroundResource(R.drawable.sh_nav_me_selector);
        mMoreLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showLeftMenu();
            }
        });
        // The warning banner starts hidden.
        hideHintLayout();
    }

    private void initListViewLabel() {
        // Blank labels for both the top (pull-down) and bottom (pull-up) loading layouts, so no
        // text shows while pulling or refreshing.
        ILoadingLayout startLabels = mListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("");// 刚下拉时，显示的提示
        startLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        startLabels.setRefreshingLabel("");// 刷新时

        ILoadingLayout endLabels = mListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("");// 刚下拉时，显示的提示
        endLabels.setReleaseLabel("");// 下来达到一定距离时，显示的提示
        endLabels.setRefreshingLabel("");// 刷新时
    }

    public void write(String mContent) {
        RandomAccessFile mRandomAccessFile = null;
        try {
            // 在文件内容末尾追加文件
            String time = TimeUtils.timeFormat(System.currentTimeMillis(), "yyyy-MM-dd hh:mm:ss");
            mContent = time + "\n" + mContent;
            mRandomAccessFile = new RandomAccessFile(Environment.getExternalStorageDirectory().getPath() + "/todoData.txt", "rw");
            long length = mRandomAccessFile.length();
            mRandomAccessFile.seek(length);
            mRandomAccessFile.writeBytes(mContent + "\r\n" + "\n\n");
            mRandomAccessFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void getTodoList() {
        // Clears any earlier warning before a new attempt.
        hideHintLayout();
        if (NetWorkUtil.isNetworkConnected(activity)) {
            // A pending timeout is removed first, so only one 41-second (1000 * 41 ms) timer
            // exists per request.
            myHandler.removeMessages(1);
            myHandler.sendEmptyMessageDelayed(1, 1000 * 41);
            requestData = true;
            NetWork.getInstance().sendRequest(new TodoListRequest(), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    myHandler.removeMessages(1);
                    requestData = false;
                    // Parsing moves to the UI thread inside parseTodoResponse.
                    parseTodoResponse(responseString);
                }

                @Override
                public void fail(final int errorCode, String message, Object... args) {
                    // State and the timeout are cleared on the callback's thread. UI work then
                    // moves to the UI thread and is skipped when the fragment is detached
                    // (getActivity() is null).
                    requestData = false;
                    if (myHandler != null) {
                        myHandler.removeMessages(1);
                    }
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These three codes log the user out instead of showing the retry
                                // warning.
                                if (errorCode == 7002 || errorCode == 1011 || errorCode == 1010) {
                                    if (ICContext.getInstance().getMessageController() != null) {
                                        ICContext.getInstance().getMessageController().logoutIC(getActivity(), 0);
                                    }
                                } else {
                                    showHintLayout();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // Offline: no request is sent and no timeout is armed; the retry text is set and
            // message 11 ends the refresh animation.
            Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
            emptyView.setText("请下拉重试......");
            myHandler.sendEmptyMessageAtTime(11, 200);
        }
    }

    private void parseTodoResponse(final String responseString) {
        if (getActivity() != null) {
            // 主线程
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A raw body holding both '4003' and a SessionNotFound name counts as an
                    // expired session before any JSON parsing, and getSSO then reruns getTodoList.
                    if (!TextUtils.isEmpty(responseString) && responseString.contains("4003")
                            && responseString.contains("\"name\":\"SessionNotFound")) {
                        getSSO(getActivity(), "getTodoList");
                        return;
                    }
                    if (!TextUtils.isEmpty(responseString)) {
                        AppTodoListRes bean;
                        try {
                            bean = new Gson().fromJson(responseString, AppTodoListRes.class);
                            // Code 1000 is success. The list is replaced only when data and
                            // dateMap are present; an empty or missing taskList leaves it empty
                            // and shows the no-to-do text.
                            if (TextUtils.equals(bean.code, "1000")) {
                                if (bean.data != null && bean.data.dateMap != null) {
                                    mTodoList.clear();
                                    if (bean.data.dateMap.taskList != null && bean.data.dateMap.taskList.size() > 0) {
                                        mTodoList.addAll(bean.data.dateMap.taskList);
                                    } else {
                                        emptyView.setText("当前暂无待办");
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    mListView.onRefreshComplete();
                                    // total and note are optional. A total of '5' makes the title
                                    // '待办(共5条)'; an empty note hides the notice view.
                                    if (!TextUtils.isEmpty(bean.data.dateMap.total)) {
                                        titleTv.setText("待办(共" + bean.data.dateMap.total + "条)");
                                    }
                                    if (!TextUtils.isEmpty(bean.data.dateMap.note)) {
                                        todoWarningView.setText(bean.data.dateMap.note);
                                        todoWarningView.setVisibility(View.VISIBLE);
                                    } else {
                                        todoWarningView.setVisibility(View.GONE);
                                    }
                                }

                                // Runs for every 1000 reply, including those without dateMap, so
                                // the refresh animation always ends.
                                mListView.onRefreshComplete();
                            } else if (TextUtils.equals(bean.code, "7001")) {
                                getSSO(getActivity(), "getTodoList");
                            } else if (TextUtils.equals(bean.code, "1005")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "产生未知错误，请重新刷新数据", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (TextUtils.equals(bean.code, "7002") || TextUtils.equals(bean.code, "1010") || TextUtils.equals(bean.code, "1011")) {
                                if (NetWorkUtil.isNetworkConnected(getActivity())) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ICContext.getInstance().getMessageController().logoutIC_SSO(getActivity());
                                        }
                                    });

                                }
                            } else {
                                showHintLayout();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showHintLayout();
                        }
                    }
                }
            });
        }
    }

    // 获取票据
    private void getSSO(final Activity mActivity, final String functionName) {
        // Requests a new SSO ticket. On code 1000 it reruns the function named by functionName;
        // only 'getTodoList' is recognised, and any other name shows the retry warning.
        NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
            @Override
            public void success(final String responseString, okhttp3.Response response, Object... args) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                            if (!TextUtils.isEmpty(responseString)) {
                                // status stays empty when the body is not JSON or its code is not
                                // a string. That falls through to showHintLayout.
                                String status = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(responseString);
                                    status = (String) jsonObject.get("code");
                                } catch (JSONException | ClassCastException e) {
                                    e.printStackTrace();
                                }
                                if (status.equals("1000")) {
                                    if (functionName != null && functionName.equals("getTodoList")) {
                                        getTodoList();
                                    } else {
                                        showHintLayout();
                                    }
                                } else if (status.equals("7002") || status.equals("1010") || status.equals("1011")) {
                                    emptyView.setText("请下拉重试......");
                                    ICContext.getInstance().getMessageController().logoutIC_SSO(mActivity);
                                } else {
                                    showHintLayout();
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void fail() {
                // fail uses the activity captured when getSSO was called, not getActivity().
                if (mActivity != null) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setText("请下拉重试......");
                            mListView.onRefreshComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs a warning with the cached user name, cancels the pending timeout, sets both retry
     * texts, ends the refresh and shows the banner. A fresh Handler hides the banner 3000 ms
     * later. Each call posts its own hide, so a banner shown twice within three seconds is hidden
     * by the first timer.
     */
    private void showHintLayout() {
        LogUtil.getInstance().info(LogLevel.WARN, " userName=" + CacheUtil.getInstance().getUserName() + " getTask request  showHintLayout  ");
        myHandler.removeMessages(1);
        mWarningTv.setText("当前网络塞车，请下拉重试");
        emptyView.setText("请下拉重试......");
        mListView.onRefreshComplete();
        mWarningTv.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideHintLayout();
            }
        }, 3000);
    }

    private void hideHintLayout() {
        mWarningTv.setVisibility(View.GONE);
    }
}
