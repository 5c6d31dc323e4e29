/*
 * Keeps the activity it is given; nothing in this class reads it.
 */
package com.velnevik.base.ui;

import android.support.v4.app.FragmentActivity;

/**
 * The ActionBarTab of one activity.
 */
public class ActionBarTabImpl implements ActionBarTab {

	private FragmentActivity mActivity;

	public ActionBarTabImpl(FragmentActivity activity) {
		mActivity = activity;
	}
}
