/*
 * Grid adapter for nine fixed cells. It highlights the cells named in a comma-separated list of
 * 1-based numbers passed to setmPwd, and shows every cell in the plain image when no list is set.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * @description: 锁屏界面gridview适配器
 */

public class LockAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Holds the 1-based cell numbers to highlight; null means nothing is highlighted.
     */
    private int[] arrPwd;

    public LockAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setmPwd(String mPwd) {
        if(!TextUtils.isEmpty(mPwd)) {
            // A non-empty value without a comma leaves arrPwd and the grid unchanged. Any
            // non-numeric part makes parseInt throw NumberFormatException.
            if (mPwd.contains(",")) {
                String[] strPwdArr = mPwd.split(",");
                if (strPwdArr != null && strPwdArr.length > 0) {
                    arrPwd = new int[strPwdArr.length];
                    int i;
                    for (i = 0; i < strPwdArr.length; i++) {
                        arrPwd[i] = Integer.parseInt(strPwdArr[i]);
                    }
                    if(i == strPwdArr.length) {
                        notifyDataSetChanged();
                    }
                }
            }
        } else {
            arrPwd = null;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return 9;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(mContext).inflate(R.layout.jq_pattern_pin_item, null);
        ImageView iv = (ImageView) view.findViewById(R.id.item_setlock_little_iv);

        if (null != arrPwd && arrPwd.length > 0) {
            for (int index : arrPwd) {
                // Numbers are 1-based, positions 0-based: "1,5,9" highlights positions 0, 4 and 8.
                if (index - 1 == i) {
                    iv.setImageResource(R.drawable.jq_lock_click_little);
                }
            }
        } else {
            // This image is set only when there is no list. With a list, cells outside it keep
            // whatever image the item layout gives them.
            iv.setImageResource(R.drawable.jq_lock_original_little);
        }
    return view;
    }
}
