/*
 * Shows a list whose rows each carry an app code and name, and keeps it in step with the
 * messagetbl table. The fragment registers with AppStoreDBObserver in onCreate and unregisters in
 * onDestroy, and each onChange posts mAdapter.loadData() to mHandler. onCreateView inflates the
 * views; onActivityCreated then builds the swipe menu, the adapter and the listeners, in that
 * order. Tapping a row opens AppMsgListActivity for that app, and swiping offers a delete that
 * removes all of that app's messages from the database.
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
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AppMsgListActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.MsgListAppAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;

public class MsgListByAppFragment extends BaseFragment implements IAppStoreDBObserver {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MsgListAppAdapter mAdapter;
    private SwipeMenuListView mListView;
    /**
     * Created in onCreate on the main thread, so onChange can hand reloads to it from any thread.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with removeObserver in onDestroy, so the fragment is registered for its whole
        // lifetime, including while its view is destroyed.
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
        initView();
        initData();
        initListenr();
    }

    private void initView() {
        // Pull-to-refresh is turned off; the list reloads only through onChange.
        mSwipeRefreshLayout.setEnabled(false);
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // A single delete item, 90 dp wide on a red-orange background, so the menu index
                // is always 0 and the click listener ignores it.
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90.0F));
                deleteItem.setIcon(R.drawable.ic_swipe_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    private void initData() {
        // The adapter is kept across view recreations; its data is reloaded and it is attached to
        // the new list view.
        if (mAdapter == null) {
            mAdapter = new MsgListAppAdapter(getActivity());
        }
        mAdapter.loadData();
        mListView.setAdapter(mAdapter);
    }

    private void initListenr() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), AppMsgListActivity.class);
                // Passes the app_code and app_name extras for the app in the tapped row.
                intent.putExtra("app_code", mAdapter.getItem(position).getAppCode());
                intent.putExtra("app_name", mAdapter.getItem(position).getAppName());
                startActivity(intent);
            }
        });

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only database rows are deleted here; the row goes away when the observer reports
                // the table change and onChange reloads the adapter.
                AppMsgDBUtil.getInstance().deleteAppAllMsg(mAdapter.getItem(position).getAppCode());
            }
        });

    }

    @Override
    public void onChange() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.loadData();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppStoreDBObserver.getInstance().removeObserver(this, "messagetbl");
        // Also clears the app-message red-dot flag in CacheUtil when the fragment is destroyed.
        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
    }
}
