/*
 * Shows app messages in a list, either for the app code passed as the "app_code" argument or,
 * without it, whatever the adapter loads for a null code. The fragment registers for "messagetbl"
 * changes in onCreate and unregisters in onDestroy; each change posts an adapter reload through a
 * Handler. Tapping a message marks it read locally and on the server, then opens WebActivity with
 * the app's name and a URL built from its install URL. Swiping shows one delete button that
 * removes the message from the database, and leaving clears either that app's red dot or the
 * chat-room red dot.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListTimeAdapter;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;

/**
 * 描述：按时间排序的消息列表.
 *
 */
public class MsgListByTimeFragment extends BaseFragment implements IAppStoreDBObserver {

    /**
     * Stays null when there are no arguments or no "app_code" key; it is passed to every loadData
     * call and picks which red dot onDestroy clears.
     */
    private String mAppCode;
    private MsgListTimeAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeMenuListView mListView;
    /**
     * Created in onCreate, so it posts to the main thread's looper whatever thread calls onChange.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAppCode = getArguments().getString("app_code");
        }
        // Paired with removeObserver in onDestroy; between the two, notifications for "messagetbl"
        // reach onChange.
        AppStoreDBObserver.getInstance().addObserver(this, "messagetbl");
        mHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_msg_list, null);
        mListView = (SwipeMenuListView) mSwipeRefreshLayout.findViewById(R.id.swipe_menu_listview);
        return mSwipeRefreshLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so mListView and mSwipeRefreshLayout are already set when these
        // helpers use them.
        initView();
        initData();
        initListenr();
    }

    private void initView() {
        // Pull-to-refresh is off; the list reloads only here at start and from onChange.
        mSwipeRefreshLayout.setEnabled(false);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // 90 dp converted to pixels for the current screen density.
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_swipe_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    private void initData() {
        mAdapter = new MsgListTimeAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.loadData(mAppCode);
    }

    private void initListenr() {

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppMsgVo msg = mAdapter.getItem(position);
                AppInfoVo app = AppInfoDBUtil.getInstance().queryAppInfo(msg.getAppCode());
                // The local read flag is set before the server request and whether or not the app
                // is found.
                AppMsgDBUtil.getInstance().updateAppMsgReadStatus(msg.getMessageId(), true);
                // 发送已读消息到服务端
                AppStoreNetWork.getInstance().sendRequest(new ReadMessageRequest(msg.getMessageId()));
                // 跳转到H5
                // queryAppInfo may find no app for the code; then no page is opened.
                if (app == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("OA_NAME", app.getAppName());
                // The message builds its own target URL from the app's install URL.
                intent.putExtra("OA_URL", msg.buildTargetUrl(app.getInstallUrl()));
                startActivity(intent);
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only the database row is removed; the shown list changes when a table change
                // triggers onChange.
                AppMsgDBUtil.getInstance().deleteAppMsg(mAdapter.getItem(position).getMessageId());
            }
        });
    }

    @Override
    public void onChange() {
        // Posting moves the reload off the notifying thread onto the Handler's thread, where
        // touching the adapter is allowed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadData(mAppCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
        // With an app code, that app's red dot is cleared in its table; without one, the chat-room
        // red dot flag in the cache is cleared.
        if (mAppCode != null) {
            AppInfoDBUtil.getInstance().updateAppRedDotStatus(mAppCode, false);
        } else {
            CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
        }
    }
}
