/*
 * Base fragment that recolours the header bar inside its own view, once its activity is created,
 * from the colours kept in CacheUtil app data. It uses the same keys and view ids as BaseActivity.
 * changeRefreshData and initController are empty hooks for subclasses to override.
 */
package com.velnevik.icolleague2.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.utils.CacheUtil;

public class BaseFragment extends Fragment {

    private FragmentActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    //刷新数据
    public void changeRefreshData() {
    }

    //创建入口
    public void initController() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // getView returns the view built in onCreateView, so the header lookup below covers only
        // this fragment's layout and not the whole activity.
        super.onActivityCreated(savedInstanceState);
        // 设置顶部样式
        initTopLayoutStyle(getView());
    }

    /**
     * 设置顶部样式
     */
    public void initTopLayoutStyle(View view) {
        // A header id that is absent from this view returns null and is skipped. The text colour
        // is parsed once and applied to each of the five header TextViews that are present.
        View mRootView = view.findViewById(R.id.header_bar_root);
        if (mRootView != null && !TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-backgroud-color"))) {
            mRootView.setBackgroundColor(Color.parseColor(CacheUtil.getInstance().getAppData("top-backgroud-color")));
        }
        if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("top-text-color"))) {
            int textColor = Color.parseColor(CacheUtil.getInstance().getAppData("top-text-color"));
            TextView mBackTv = (TextView) view.findViewById(R.id.header_bar_tv_back);
            if (mBackTv != null) {
                mBackTv.setTextColor(textColor);
            }
            TextView mCloseTv = (TextView) view.findViewById(R.id.header_bar_tv_close);
            if (mCloseTv != null) {
                mCloseTv.setTextColor(textColor);
            }
            TextView mTitleTv = (TextView) view.findViewById(R.id.header_bar_tv_title);
            if (mTitleTv != null) {
                mTitleTv.setTextColor(textColor);
            }
            TextView mMoreTv = (TextView) view.findViewById(R.id.header_bar_tv_more);
            if (mMoreTv != null) {
                mMoreTv.setTextColor(textColor);
            }
            TextView mMoreTv2 = (TextView) view.findViewById(R.id.header_bar_tv_more2);
            if (mMoreTv2 != null) {
                mMoreTv2.setTextColor(textColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
