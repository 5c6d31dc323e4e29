/*
 * Shows a drawable through its own Matrix. At scale 1 the image is fitted and centred, and pinch,
 * double tap and drag edit the matrix while keeping the scale between 1 and 4. The matrix is
 * fitted again whenever the drawable or the view size changes. While zoomed, or with more than one
 * finger down, the view asks its parent not to intercept touches, so the pager only pages at
 * normal size.
 */
package com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1 到 4 倍），双击在原大小和 2 倍之间切换，放大后可拖动；
 * 放大时不让翻页控件截走手势
 */
class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	/**
	 * The zoom relative to the fitted image; zoom keeps it within 1..4.
	 */
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed returns to 1 (factor 1/scale); otherwise it zooms to
				// 2.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					fixTranslation();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	private void zoom(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		// The factor is recomputed after clamping: at scale 3 a pinch factor of 2 targets 6, which
		// is clamped to 4, so the matrix scales by 4/3.
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		if (scale == 1f) {
			// Back at scale 1 the matrix is rebuilt from scratch, which drops any drift left by
			// repeated scaling and panning.
			fitCenter();
		} else {
			fixTranslation();
		}
		setImageMatrix(matrix);
	}

	/** 按控件大小居中显示整张图片 */
	private void fitCenter() {
		Drawable d = getDrawable();
		matrix.reset();
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
	}

	/** 放大后图片不能拖出控件边界 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		float dx = 0;
		float dy = 0;
		// An image narrower than the view is centred; a wider one is pulled back so no gap shows
		// at either edge. Heights are handled the same way.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scale = 1f;
		fitCenter();
		setImageMatrix(matrix);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scale = 1f;
		fitCenter();
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
		}
		// Always consumes the touch so the detectors receive the whole gesture.
		return true;
	}
}
