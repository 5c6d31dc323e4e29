/*
 * Splits a list of apps into pages of eight and serves one AppGridFragment per page. Paging
 * happens once, in the constructor, and it empties the list it was given.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.velnevik.icolleague2.cmp.appstore.fragment.AppGridFragment;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;

import java.util.ArrayList;

public class IndexFragmentPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<ArrayList<AppBean>> AllList = new ArrayList<ArrayList<AppBean>>();
    private final ArrayList<AppBean> list;
    public IndexFragmentPagerAdapter(FragmentManager fm, ArrayList<AppBean> response) {
        super(fm);
        this.list = response;
        subData(response);
    }
    //通过位置也就是项数目得到要显示的Fragment
    @Override
    public Fragment getItem(int arg0) {
        // A fresh fragment is built for each requested page from its precomputed sublist.
        return AppGridFragment.newInstance(arg0, AllList.get(arg0));
    }
    //得到显示的项目数的方法
    @Override
    public int getCount() {
        return AllList.size();
    }

    private static final int APP_SIZE_OF_ONE_PAGE=8;
    private void subData(ArrayList<AppBean> list){
        int fromIndex=0;
        int toIndex = APP_SIZE_OF_ONE_PAGE;
        int count = list.size();
        // Page count is the ceiling of count/8; for example, 19 apps give ceil(2.375) = 3 pages of
        // 8, 8 and 3.
        float v = (float)count/APP_SIZE_OF_ONE_PAGE;
        double ceil = Math.ceil(v);
        for (int i=1;i<=ceil;i++){
            ArrayList<AppBean> subTempList = new ArrayList<>();
            // fromIndex stays 0 because each pass removes the page just copied, so the next page
            // always starts at the head of the list.
            if (list.size()>= toIndex) {
                subTempList.addAll(list.subList(fromIndex, toIndex));
            }else {
                subTempList.addAll(list.subList(fromIndex,list.size()));
            }
            // Removes by equals, so any later item equal to one on this page is dropped too;
            // afterwards the caller's list, also held in list, is empty.
            list.removeAll(subTempList);
            AllList.add(subTempList);
        }


    }
}
