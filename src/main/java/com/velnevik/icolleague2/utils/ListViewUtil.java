/*
 * Turns off the over-scroll effect on a ListView. On API levels above 10 it calls the method
 * directly; on older levels it uses reflection. Any error is printed and otherwise ignored.
 */
package com.velnevik.icolleague2.utils;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Method;

public class ListViewUtil {
	@SuppressLint("NewApi")
	public static void setOverScrollMode(ListView listView) {
		try {
			if (DeviceUtils.getSdk() > 10) {
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			} else {
				// Looks the method up on AbsListView by name and int parameter, so this branch
				// compiles without a direct call.
				Method method = AbsListView.class.getMethod(
						"setOverScrollMode",
						new Class[] { int.class });
				method.invoke(listView,
						new Object[] { Integer.valueOf(  View.OVER_SCROLL_NEVER) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
