/*
 * Builds a bottom-anchored dialog in code. A vertical root holds a menu container, filled by
 * addMenuItem, and a fixed cancel row below it. Items appear in call order, each 48 dp high, with
 * a 1 px divider between neighbours. The window is full-width with a transparent background, so
 * only the padded rows show.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * 底部弹出的操作菜单：一组菜单项和“取消”，点选后先关闭菜单再执行该项
 */
public class ActionSheet {

    private final Context context;
    private final Dialog dialog;
    /**
     * Holds only menu items and their dividers. The cancel row sits outside it, so its child count
     * never includes cancel.
     */
    private final LinearLayout menuLayout;

    public ActionSheet(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        root.setPadding(pad, pad, pad, pad);
        menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(menuLayout);
        TextView cancel = item("取消");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        lp.topMargin = pad;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel, lp);
        dialog.setContentView(root);
        // Gravity.BOTTOM with MATCH_PARENT width pins the sheet across the bottom edge of the
        // screen, with height following the content.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addMenuItem(String text, final View.OnClickListener listener) {
        TextView item = item(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the sheet is already closed even if the
                // callback shows another dialog or throws.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // A divider goes before every item except the first: three items give item, line, item,
        // line, item.
        if (menuLayout.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(context.getResources().getColor(R.color.dialog_divide_line));
            menuLayout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        menuLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
    }

    public void show() {
        dialog.show();
    }

    private TextView item(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(16);
        tv.setTextColor(0xFF1A6FC4);
        tv.setBackgroundResource(R.drawable.custom_dialog_btn_bg);
        return tv;
    }

    private int dp(int v) {
        // Rounds the same way as DisplayUtil.dip2px. Example: 48 dp at density 1.5 gives 72 + 0.5,
        // which truncates to 72.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
