/*
 * Draws a red rounded pill with white 10 sp text, starting hidden. The constructor re-parents the
 * target into a new FrameLayout that takes the target's place, index and layout params, and pins
 * the badge top-right above the target. Callers set the text and visibility afterwards. A target
 * without a ViewGroup parent gets a styled badge that is never attached.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：叠在目标控件右上角的红色数字（创建时隐藏），目标控件被包进一个FrameLayout
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * density);
        setBackground(bg);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setPadding((int) (4 * density), 0, (int) (4 * density), 0);
        setVisibility(View.GONE);
        ViewParent parent = target.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeView(target);
            FrameLayout container = new FrameLayout(context);
            // The container takes over the target's id and the target's id is cleared. A lookup by
            // the old id from above therefore finds the container, not the target.
            container.setId(target.getId());
            group.addView(container, index, lp);
            target.setId(View.NO_ID);
            container.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the target, so it draws on top of it.
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
    }
}
