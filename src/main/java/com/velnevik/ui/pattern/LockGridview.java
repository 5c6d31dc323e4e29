/*
 * Makes a GridView measure tall enough for every row instead of scrolling by itself.
 */
package com.velnevik.ui.pattern;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 手势预览的九宫格（LockAdapter），按内容高度全部显示
 */
public class LockGridview extends GridView {

    public LockGridview(Context context) {
        super(context);
    }

    public LockGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A size shifted right by two fits beside MeasureSpec's two mode bits, and AT_MOST lets
        // the rows set the height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
