/*
 * Builds the bottom tab bar from the module list in InitConfig and switches the page shown in
 * main_frame_content. onCreateView makes one page and one tab per module that yields a page and
 * keeps four parallel lists, in which index i means the same tab in each. onActivityCreated then
 * opens the first module marked defaultShow. setCurrentItem hides the current page and shows or
 * adds the chosen one, tagging it with its entry class name so that a recreated screen reuses the
 * pages already in the fragment manager.
 */
package com.velnevik.icolleague2.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.utils.initdata.ConfigModel;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页底部导航：按 init-android.xml 的 module/item（entry = 页面 Fragment 类名）建立各个标签，
 * 页面放在 activity_main 的 main_frame_content 中，并注册各模块的控制器。
 */
public class TabNavigationFragment extends Fragment {

    private static final String TAG = "TabNavigationFragment";

    private final List<ConfigModel> mModels = new ArrayList<ConfigModel>();
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private final List<TextView> mTabViews = new ArrayList<TextView>();
    /**
     * Records whether each page is already in the fragment manager; it decides between show and
     * add, and is set to true once a page is added.
     */
    private final List<Boolean> mAdded = new ArrayList<Boolean>();
    private int mCurrentIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_navigation, container, false);
        LinearLayout tabBar = (LinearLayout) view.findViewById(R.id.tab_navigation_bar);
        List<ConfigModel> models = InitConfig.getInstance().modelValue;
        if (models != null) {
            for (ConfigModel model : models) {
                Fragment fragment = createFragment(model);
                // A module with no usable page gets no tab, so a tab's index can be smaller than
                // its module's position in the config list.
                if (fragment == null) {
                    continue;
                }
                // 创建入口：注册该模块的控制器
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).initController();
                }
                // index is captured for each tab before the lists grow, so the click handler
                // switches to this tab's slot.
                final int index = mFragments.size();
                mModels.add(model);
                mFragments.add(fragment);
                mAdded.add(fragment.isAdded());
                TextView tab = (TextView) inflater.inflate(R.layout.tab_navigation_item, tabBar, false);
                tab.setText(model.title);
                int icon = TextUtils.isEmpty(model.ico) ? 0
                        : getResources().getIdentifier(model.ico, "drawable", getActivity().getPackageName());
                // 模块未配图标时用默认图标（选中时变色）
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon == 0 ? R.drawable.tab_navigation_icon : icon, 0, 0);
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(index);
                    }
                });
                tabBar.addView(tab);
                mTabViews.add(tab);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int index = 0;
        for (int i = 0; i < mModels.size(); i++) {
            // Only the first module marked defaultShow counts; when none is marked, the first tab
            // opens.
            if (mModels.get(i).defaultShow) {
                index = i;
                break;
            }
        }
        setCurrentItem(index);
    }

    /**
     * 一个标签的页面：之前已加入（界面重建）的沿用，否则按 entry 类名新建
     */
    private Fragment createFragment(ConfigModel model) {
        if (TextUtils.isEmpty(model.entry)) {
            return null;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(model.entry);
        if (fragment != null) {
            return fragment;
        }
        try {
            // Fragment.instantiate loads the class by its full name and calls its no-argument
            // constructor; any failure is logged and the module is skipped.
            return Fragment.instantiate(getActivity(), model.entry);
        } catch (Exception e) {
            Log.e(TAG, "no page for tab " + model.modelId + ": " + model.entry, e);
            return null;
        }
    }

    /**
     * 按页面名（Fragment 类名，如 "MessageFragment"）或模块 id 切换标签
     */
    public void setCurrentItem(String name) {
        for (int i = 0; i < mFragments.size(); i++) {
            // Matches either the page's simple class name or the module id; the first match wins,
            // and an unknown name changes nothing.
            if (TextUtils.equals(name, mFragments.get(i).getClass().getSimpleName())
                    || TextUtils.equals(name, mModels.get(i).modelId)) {
                setCurrentItem(i);
                return;
            }
        }
    }

    public void setCurrentItem(int index) {
        // Out-of-range indexes and the tab already shown are ignored, so a repeated tap commits no
        // transaction.
        if (index < 0 || index >= mFragments.size() || index == mCurrentIndex) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (mCurrentIndex >= 0) {
            ft.hide(mFragments.get(mCurrentIndex));
        } else {
            // On the first switch no page is current yet, but pages restored after recreation may
            // still be visible, so every added page except the target is hidden.
            for (int i = 0; i < mFragments.size(); i++) {
                if (i != index && mAdded.get(i)) {
                    ft.hide(mFragments.get(i));
                }
            }
        }
        Fragment fragment = mFragments.get(index);
        if (mAdded.get(index)) {
            ft.show(fragment);
        } else {
            // The entry is the tag that createFragment looks up, which ties the page to its module
            // after recreation.
            ft.add(R.id.main_frame_content, fragment, mModels.get(index).entry);
            mAdded.set(index, true);
        }
        ft.commit();
        mCurrentIndex = index;
        for (int i = 0; i < mTabViews.size(); i++) {
            TextView tab = mTabViews.get(i);
            tab.setSelected(i == index);
            // Each tab's text color comes from its module's checked or normal color, and falls
            // back to the app's tab colors when that string is empty or cannot be parsed.
            tab.setTextColor(parseColor(i == index ? mModels.get(i).checkedColor : mModels.get(i).normalColor,
                    i == index ? getResources().getColor(R.color.tab_navigation_checked) : getResources().getColor(R.color.tab_navigation_normal)));
        }
    }

    private static int parseColor(String color, int defaultColor) {
        try {
            return TextUtils.isEmpty(color) ? defaultColor : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
