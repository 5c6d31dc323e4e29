/*
 * Exposes MyHorizontalListView from the contacts module under this package, passing both
 * constructors straight through and adding no behaviour.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velnevik.icolleague2.cmp.mycontacts.view.MyHorizontalListView;

/**
 * 横向列表（群成员条），即通讯录模块的MyHorizontalListView
 */
public class HorizontalListView extends MyHorizontalListView {

    public HorizontalListView(Context context) {
        super(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
