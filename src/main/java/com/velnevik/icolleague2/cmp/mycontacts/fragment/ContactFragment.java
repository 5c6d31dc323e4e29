/*
 * Hosts the contact categories as swipeable pages under a tab strip, with a search field and an
 * optional header bar. onCreate reads the choose-mode flag from the arguments. onCreateView then
 * builds the header, pager adapter and tabs in findViews before initListener wires the search
 * field, so the flag must be set before the view exists. When the user swipes to a page,
 * setFragmentState waits briefly, then marks the page fragment at that position as current and
 * every other stored page as not current. Tapping into the search field opens a separate search
 * screen instead of letting the user type in place.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactPagerAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.controller.impl.ICMyContactsController;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.Map;

/**
 * 联系人包含了多个联系人类型以ViewPager的形式展现
 */
public class ContactFragment extends BaseContactFragment {

    private EditText searchEt;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ContactPagerAdapter contactPagerAdapter;
    /**
     * Choose mode: when true the header bar is hidden, and the flag is also passed to the pager
     * adapter.
     */
    private boolean isChoose;
    /**
     * Host activity cast in onCreate; it stays null when the host is not a
     * BaseMainFragmentActivity, and the left menu button then does nothing.
     */
    private BaseMainFragmentActivity activity;
    private ImageButton mMoreLeftBtn;
    private ImageButton imageButton;

    public ContactFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed cast is caught and printed, so the fragment still starts inside other hosts.
        try {
            activity = (BaseMainFragmentActivity)getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = getArguments();
        // Without arguments isChoose keeps its default of false, so the header bar is shown.
        if (bundle != null){
         isChoose = bundle.getBoolean("IS_CHOOSE", false);
        }
    }

    @Override
    public void initController() {
        // 创建我的联系人的业务控制器实例
        ICMyContactsController controller = ICMyContactsController.getInstance();
        // Stores the controller in the ICContext singleton, so code that reaches the contacts
        // controller through ICContext gets this instance.
        ICContext.getInstance().setMyContactsController(controller);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // findViews must run first, because initListener attaches to the search field that
        // findViews looks up.
        findViews(view);
        initListener();
        return view;
    }

    private void initListener() {
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The search screen opens when the field gains focus. Clearing the focus
                // afterwards lets the next tap gain focus again and reopen it.
                if (hasFocus){
                    Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
                    getActivity().startActivity(intent);
                    searchEt.clearFocus();
                }
            }
        });
    }

    private void findViews(View view) {
        // 是否包含头布局
        if (isChoose){
            closeHeadView(view);
        }else {
            intHeadView(view);
        }

        searchEt = ((EditText) view.findViewById(R.id.search_et));
        FragmentManager fm = getFragmentManager();
        // support-v4 r7 has no child fragment manager: the page fragments live in the activity's
        // fragment manager, inside this fragment's ViewPager.
        contactPagerAdapter = new ContactPagerAdapter(fm,ICContext.getInstance().getAndroidContext(), isChoose, 0);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(contactPagerAdapter);
        // Keeps one page on each side of the visible one retained, so neighbouring pages are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
        // Tabs are set up only when the adapter has pages; with none, the tab layout is never
        // looked up or linked.
        if (contactPagerAdapter.getCount() > 0) {
            // The pager moves to index 1 and, after the tabs are built, back to index 0, so it
            // ends on the first page. With a single page, ViewPager clamps index 1 to 0.
            viewPager.setCurrentItem(1);
            tabLayout = ((TabLayout) view.findViewById(R.id.sliding_tabs));
            // setupWithViewPager creates one tab per adapter page, so the loop below can replace
            // each tab's view by the same index.
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            //为了让Tab能支持图片和文字，需要操作几个方法
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                // getTabAt can return null, and such a tab keeps its default view.
                if (tab != null)
                    tab.setCustomView(contactPagerAdapter.getTabView(i));
            }
            viewPager.setCurrentItem(0);
        }
        // 滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setFragmentState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setFragmentState(final int position) {
        // Flags change 300 ms after the selection, on a Handler bound to the thread that calls
        // this method, which is the UI thread when called from the page listener.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no fragment is stored under the selected key, the lookup yields null and the
                // catch below ends the update before any flag changes.
                try {
                    // The map is looked up by page position as a decimal string: selecting page 2
                    // marks "2" current and every other key, such as "0" or "1", not current.
                    Map<String,BaseContactFragment> fragmentMap = contactPagerAdapter.getFragments();
                    fragmentMap.get(""+position).setIsCurrentFragment(true);

                    for (String key : fragmentMap.keySet()) {
                        if (!TextUtils.equals(key,"" + position)){
                            fragmentMap.get(key).setIsCurrentFragment(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 300);
    }

    private void closeHeadView(View view) {
        view.findViewById(R.id.contact_head_bar).setVisibility(View.GONE);
    }

    private void intHeadView(View view) {
        TextView title = (TextView) view.findViewById(R.id.header_bar_tv_title);
        // The title joins a fixed prefix with the app title string resource.
        title.setText("通讯录" + getString(R.string.base_app_title_text));
        mMoreLeftBtn = (ImageButton) view.findViewById(R.id.header_bar_btn_more_left);
        mMoreLeftBtn.setVisibility(View.VISIBLE);
        mMoreLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null){
                    activity.showLeftMenu();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
