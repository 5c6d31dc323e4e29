/*
 * Supplies a tab pager of contact-list fragments whose tab count, titles and icons depend on mode:
 * 35 gives three tabs and any other value gives four. The constructor calls initData once to fill
 * PAGE_COUNT, tabTitles and imageResId. getItem builds a new fragment for a position, tags it with
 * a contact type value through both its argument Bundle and setFragmentKey, and records it in the
 * fragments map under the position as a string. getTabView builds the custom tab view for a
 * position from the same title and icon arrays. Because getItemPosition returns POSITION_NONE, the
 * pager recreates its pages whenever notifyDataSetChanged is called.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.fragment.BaseContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.CommContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.CompanyFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactType;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.DeplistFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.DiscussionFargment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.GroupFragment;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.HashMap;
import java.util.Map;

public class ContactPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Tab count reported by getCount; initData sets it to 3 when mode is 35 and to 4 otherwise.
     */
    private int PAGE_COUNT;
    /**
     * Fragments made by getItem, keyed by position text ("0", "1", ...); a later getItem for the
     * same position replaces the entry.
     */
    private Map<String, BaseContactFragment> fragments;
    /**
     * Parallel to tabTitles and indexed by tab position; both arrays hold PAGE_COUNT entries for
     * getTabView.
     */
    private int[] imageResId;
    private String[] tabTitles;

    /**
     * Copied into every fragment's arguments under "IS_CHOOSE".
     */
    private final boolean isChoose;
    private int mode;

    private Context context;

    public ContactPagerAdapter(FragmentManager fm, Context context, boolean isChoose, int mode) {

        super(fm);
        this.mode = mode;
        this.isChoose = isChoose;
        fragments = new HashMap<>();
        this.context = context;
        // initData reads mode, so it must run after mode is assigned above.
        initData();
    }

    /**
     * Hands out the live map rather than a copy, so callers see fragments created later and can
     * change its contents.
     */
    public Map<String, BaseContactFragment> getFragments() {
        return fragments;
    }

    /**
     * 根据mode的取值设置不同的标签页
     */
    private void initData() {

        // Mode 0 has an empty branch and falls through to the four-tab setup below, like every
        // mode other than 35.
        if (mode == 0) {
        } else if (mode == 35) {
            PAGE_COUNT = 3;
            tabTitles = new String[]{"科室同事", "常用联系人", "企业通讯录"};
            imageResId = new int[]{R.drawable.contacts_deplist_selector, R.drawable.contacts_frequent_selector, R.drawable.contacts_enterprise_selector};
            // Returning here keeps the four-tab arrays below from overwriting the three-tab setup.
            return;
        }
        PAGE_COUNT = 4;
        tabTitles = new String[]{"科室同事", "常用联系人", "企业通讯录", "工作组"};
        imageResId = new int[]{R.drawable.contacts_deplist_selector, R.drawable.contacts_frequent_selector, R.drawable.contacts_enterprise_selector, R.drawable.contacts_work_team_selector};
    }

    @Override
    public Fragment getItem(int position) {

        BaseContactFragment fragment = null;
        // Default when no case matches; each matching case overwrites it.
        int fragmentId = ContactType.COMMON_USE.getVal();
        // Mode 0 and the final else branch share the same mapping: 0 dep list, 1 frequent
        // contacts, 2 company, 3 discussion.
        if (mode == 0) {
            switch (position) {
                case 0:
                    fragment = new DeplistFragment();
                    fragmentId = ContactType.COMMON_DEP.getVal();
                    break;
                case 1:
                    fragment = new CommContactFragment();
                    fragmentId = ContactType.COMMON_USE.getVal();
                    break;
                case 2:
                    fragment = new CompanyFragment();
                    fragmentId = ContactType.DEPARTMENT.getVal();
                    break;
                case 3:
                    fragment = new DiscussionFargment();
                    fragmentId = ContactType.CATALOGUE.getVal();
                    break;
                case 4:
                    fragment = new GroupFragment();
                    fragmentId = ContactType.GROUP.getVal();
                default:
                    break;
            }
        } else if (mode == 35) {
            // Mode 35 has only the first three of those pages, matching its PAGE_COUNT of 3.
            switch (position) {
                case 0:
                    fragment = new DeplistFragment();
                    fragmentId = ContactType.COMMON_DEP.getVal();
                    break;
                case 1:
                    fragment = new CommContactFragment();
                    fragmentId = ContactType.COMMON_USE.getVal();
                    break;
                case 2:
                    fragment = new CompanyFragment();
                    fragmentId = ContactType.DEPARTMENT.getVal();
                    break;
                default:
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    fragment = new DeplistFragment();
                    fragmentId = ContactType.COMMON_DEP.getVal();
                    break;
                case 1:
                    fragment = new CommContactFragment();
                    fragmentId = ContactType.COMMON_USE.getVal();
                    break;
                case 2:
                    fragment = new CompanyFragment();
                    fragmentId = ContactType.DEPARTMENT.getVal();
                    break;
                case 3:
                    fragment = new DiscussionFargment();
                    fragmentId = ContactType.CATALOGUE.getVal();
                    break;
                case 4:
                    fragment = new GroupFragment();
                    fragmentId = ContactType.GROUP.getVal();
                default:
                    break;
            }
        }

        // The type value goes into both the arguments and setFragmentKey. For example, position 2
        // gives a CompanyFragment whose "CONTACT_TYPE" is DEPARTMENT's value.
        Bundle bundle = new Bundle();
        bundle.putInt("CONTACT_TYPE", fragmentId);
        bundle.putBoolean("IS_CHOOSE", isChoose);
        fragment.setArguments(bundle);
        fragment.setFragmentKey(fragmentId);
        // The key is the decimal position, so position 2 is stored under "2".
        fragments.put(position + "", fragment);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns a fragment it already holds for this position, or calls getItem
        // to make one; the cast assumes every page is a BaseContactFragment.
        BaseContactFragment f = (BaseContactFragment) super.instantiateItem(container,
                position);
        return f;
    }


    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No text titles; tab labels come from getTabView instead.
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone, so notifyDataSetChanged rebuilds all of them
        // through getItem.
        return PagerAdapter.POSITION_NONE;
    }


    /**
     * Inflates one tab view with the title and icon for a position; position must be below
     * PAGE_COUNT, or the array lookups throw. The text color and the icon are selector resources,
     * so both follow the tab's selected state.
     */
    public View getTabView(final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_ico, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(tabTitles[position]);
        textView.setTextColor(context.getResources().getColorStateList(R.color.contact_font_color_selector));
        imageView.setBackgroundResource(imageResId[position]);
        return view;
    }
}
