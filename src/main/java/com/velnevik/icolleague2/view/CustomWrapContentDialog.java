/*
 * Passes the context and a theme resource to Dialog and adds nothing else.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 按内容大小显示的对话框
 */
public class CustomWrapContentDialog extends Dialog {

    public CustomWrapContentDialog(Context context, int theme) {
        super(context, theme);
    }
}
