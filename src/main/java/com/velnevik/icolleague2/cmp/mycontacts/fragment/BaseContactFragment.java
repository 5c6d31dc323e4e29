/*
 * Shared base for the contact list fragments. onCreate stores the host activity and, when
 * arguments exist, reads the contact type and a choose-mode flag that defaults to false. The
 * fragment key is a plain stored int, and getData and setIsCurrentFragment are empty hooks that
 * subclasses may override.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velnevik.icolleague2.base.BaseFragment;

public class BaseContactFragment extends BaseFragment {
    protected int contactType;
    protected Context activity;
    protected boolean isChoose;
    protected int fragmentKey;
    protected boolean isCurrentFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        if (getArguments()!=null){
            contactType= getArguments().getInt("CONTACT_TYPE");
            isChoose=getArguments().getBoolean("IS_CHOOSE",false);
        }
    }

    public int getFragmentKey() {
        return fragmentKey;
    }

    public void setFragmentKey(int fragmentKey) {
        this.fragmentKey = fragmentKey;
    }

    public void getData() {
    }

    public void setIsCurrentFragment(boolean currentFragment) {
    }
}
