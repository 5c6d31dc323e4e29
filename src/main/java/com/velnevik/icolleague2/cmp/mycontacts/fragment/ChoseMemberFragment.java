/*
 * Builds the member-picking screen from the shared fragment_contact layout with its head bar
 * hidden. A search box hands off to a separate search screen, and a tabbed ViewPager takes its
 * pages from ContactPagerAdapter in mode 35, with isChoose taken from the base class. Neither
 * search results nor picks are handled in this class.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.velnevik.icolleague2.cmp.mycontacts.activity.SearchContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactPagerAdapter;
import com.velnevik.icolleague2.mycontacts.R;

/**
 * 选择群成员（Mode 35）：科室同事、常用联系人、企业通讯录三个标签页，点人即加入选择；
 * 搜索到的人由 SearchContactsActivity 以请求码 12 返回（choseNum）
 */
public class ChoseMemberFragment extends BaseContactFragment {

    private EditText searchEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        view.findViewById(R.id.contact_head_bar).setVisibility(View.GONE);

        searchEt = (EditText) view.findViewById(R.id.search_et);
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
                    // Started through the activity, so the result for request 12 arrives at the
                    // activity's onActivityResult, not at this fragment's.
                    getActivity().startActivityForResult(intent, 12);
                    // Dropping focus lets the next tap focus the box again and reopen the search
                    // screen; a box that kept its focus would report no further change.
                    searchEt.clearFocus();
                }
            }
        });

        ContactPagerAdapter adapter = new ContactPagerAdapter(getFragmentManager(), getActivity(), isChoose, 35);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(1);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // setupWithViewPager creates one tab per adapter page, so the custom views can only be
        // attached after it has run.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
        }
        return view;
    }
}
