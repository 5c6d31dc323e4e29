/*
 * A page of app tiles shown in a grid, built from a list of AppBean passed in through the fragment
 * arguments. newInstance stores the list and a page position in the arguments. onCreate reads the
 * position, and onCreateView reads the list, wires up the grid and its IndexGridAdapter, then
 * calls getAttentionAppList on ConfigUtil. A tap on a tile opens a different screen depending on
 * the tile's display name.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.IndexGridAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.util.ArrayList;

public class AppGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private GridView indexGridView;

    private IndexGridAdapter indexGridAdapter;

    // list的数据包
    private ArrayList<AppBean> list;

    private FragmentActivity context;

    private int current;

    /**
     * The list and position go into the arguments bundle, which Android keeps when it re-creates
     * the fragment, so the lifecycle methods below read them from there.
     */
    public static AppGridFragment newInstance(int position, ArrayList<AppBean> list) {

        AppGridFragment appFragment = new AppGridFragment();
        Bundle args = new Bundle();
        args.putSerializable("list", list);
        args.putInt("position", position);
        appFragment.setArguments(args);
        return appFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // Precondition: the fragment must be built through newInstance, because the arguments are
        // used here without a null check.
        current = this.getArguments().getInt("position");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.item_index_gridview, null);
        findView(view);

        // The list must be read before initView, because the adapter is built with it; if there
        // are no arguments the adapter receives a null list.
        if (this.getArguments() != null) {
            list = (ArrayList<AppBean>) this.getArguments().getSerializable("list");
        }

        // findView has to run first so that indexGridView is set before initView installs the
        // listener and the adapter on it.
        initView();
        sendRequest();

        return view;
    }

    private void sendRequest() {
        ConfigUtil.getInst().getAttentionAppList();

    }

    private void initView() {
        indexGridView.setOnItemClickListener(this);
        // The fragment itself is passed as the adapter's third argument.
        indexGridAdapter = new IndexGridAdapter(context, this.list, this);
        indexGridView.setAdapter(indexGridAdapter);
    }

    private void findView(View view) {
        indexGridView = (GridView) view.findViewById(R.id.index_app_gridview);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on views tagged with the adapter's ViewHolder are handled. position indexes
        // the same list the adapter was given, so the two must stay in step.
        if (view.getTag() instanceof IndexGridAdapter.ViewHolder) {
            AppBean attentionApp = list.get(position);
            // The display name picks the target: "应用管理" opens the full app list, "邮件" sends an
            // implicit intent with a custom action, and any other tile opens in WebActivity with
            // its name and install URL.
            if ("应用管理".equals(attentionApp.name)) {
                Intent intent1 = new Intent(this.context, AllAppActivity.class);
                startActivity(intent1);

            } else if ("邮件".equals(attentionApp.name)) {
                Intent intent1 = new Intent();
                intent1.setAction("com.velnevik.icolleague2.mail");
                // If no activity handles the custom action, startActivity throws
                // ActivityNotFoundException.
                startActivity(intent1);
            } else {
                Intent intent = new Intent(this.getActivity(), WebActivity.class);
                intent.putExtra("OA_NAME", attentionApp.name);
                intent.putExtra("OA_URL", attentionApp.installUrl);
                startActivity(intent);
            }
        }
    }


    /**
     * Returns null until onCreateView has built the adapter.
     */
    public IndexGridAdapter getIndexGridAdapter() {
        return indexGridAdapter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
