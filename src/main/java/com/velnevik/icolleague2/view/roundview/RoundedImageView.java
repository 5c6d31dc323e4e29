/*
 * Clips the canvas to a rounded rectangle the size of the view before ImageView draws, so the
 * image's corners are cut away.
 */
package com.velnevik.icolleague2.view.roundview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setCornerRadius的半径（px）裁出圆角，半径不小于边长一半时为圆形
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final RectF rect = new RectF();
    private float cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of zero or less skips the clip and draws the image unchanged.
        if (cornerRadius > 0) {
            rect.set(0, 0, getWidth(), getHeight());
            // The radius is capped at half the shorter side: a 100x60 view with radius 50 uses 30,
            // which gives fully round ends.
            float r = Math.min(cornerRadius, Math.min(getWidth(), getHeight()) / 2f);
            clip.reset();
            clip.addRoundRect(rect, r, r, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
