/*
 * Loads the image named by the "path" extra at reduced resolution and shows it in a CropView with
 * a draggable square frame. On the done button it writes the framed area as a JPEG and returns the
 * new file's path under the same "path" extra with RESULT_OK. The back button and a failed decode
 * both finish with RESULT_CANCELED. The activity and its view share one Bitmap: getCropRect maps
 * the on-screen frame back to pixels of that bitmap, and saveCrop copies that pixel square, scaled
 * down to at most MAX_OUTPUT_SIZE, into a new bitmap.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪：显示 extra "path" 指定的图片，上面有一个可拖动的正方形选框，
 * 点“完成”把选框内的部分存成新图片，结果 extra "path" 为新图片路径
 */
public class CutPhotoActivity extends BaseActivity {

	/** 裁剪结果的边长上限（像素） */
	private static final int MAX_OUTPUT_SIZE = 640;

	/**
	 * Decoded, possibly subsampled source image; the pixel coordinates from getCropRect refer to
	 * this bitmap, not to the full-size file on disk.
	 */
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_photo);
		TextView backTv = (TextView) findViewById(R.id.header_bar_tv_back);
		backTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		((TextView) findViewById(R.id.header_bar_tv_title)).setText(R.string.message_cut_photo_title);
		TextView doneTv = (TextView) findViewById(R.id.header_bar_tv_more);
		doneTv.setVisibility(View.VISIBLE);
		doneTv.setText(R.string.complete);
		doneTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCrop();
			}
		});

		String path = getIntent().getStringExtra("path");
		// An empty or missing extra skips decoding, and decode yields null when BitmapFactory
		// cannot read the file, so both cases end in the toast below.
		bitmap = TextUtils.isEmpty(path) ? null : decode(path);
		if (bitmap == null) {
			DialogUtil.showToast(this, "图片读取失败");
			setResult(RESULT_CANCELED);
			finish();
			// The return keeps cropView from being built on a null bitmap.
			return;
		}
		cropView = new CropView(this, bitmap);
		((android.view.ViewGroup) findViewById(R.id.cut_photo_container)).addView(cropView);
	}

	/** 按屏幕大小缩小读入，避免大图占满内存 */
	private Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		int target = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		int sample = 1;
		// Doubles the sample while one more halving still leaves the long side at least as long as
		// the screen's long side. Example: a 4000 px image on a 1920 px screen gives 4000/2=2000 ≥
		// 1920, so sample becomes 2; then 4000/4=1000 < 1920 stops the loop, and the image decodes
		// at about 2000 px.
		while (longest / (sample * 2) >= target) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private void saveCrop() {
		Rect src = cropView.getCropRect();
		// The crop is square, so its width is its side. Larger crops are scaled down and smaller
		// ones keep their size: a 1000 px crop gives 640×640, and a 500 px crop stays 500×500.
		int size = Math.min(MAX_OUTPUT_SIZE, src.width());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// Draws the source square into the whole destination, scaling it, with bitmap filtering
		// for a smoother result.
		new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, size, size), new Paint(Paint.FILTER_BITMAP_FLAG));
		// The millisecond timestamp gives each crop its own file name.
		File file = new File(FilePathUtil.getInstance().getImageTempPath() + "cut_" + System.currentTimeMillis() + ".jpg");
		// The mkdirs result is not checked, so a missing directory surfaces as the
		// FileNotFoundException (an IOException) caught below.
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			e.printStackTrace();
			DialogUtil.showToast(this, "图片保存失败");
			return;
		} finally {
			// Runs on both the success and the failure path; a close failure is only logged, and
			// the result is still returned.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent data = new Intent();
		data.putExtra("path", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 居中显示整张图片，正方形选框（边长为图片短边）可拖动，选框外变暗
	 */
	private static class CropView extends View {

		private final Bitmap bitmap;
		/**
		 * Where the bitmap is drawn, in view coordinates; set in onSizeChanged and empty (width 0)
		 * before the first layout.
		 */
		private final RectF imageRect = new RectF();
		/**
		 * Square crop frame in view coordinates; every move is clamped so it stays inside
		 * imageRect.
		 */
		private final RectF frame = new RectF();
		private final Paint dimPaint = new Paint();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Last touch position, so each move applies only the delta since the previous event.
		 */
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap) {
			super(context);
			this.bitmap = bitmap;
			dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
			framePaint.setColor(Color.WHITE);
			framePaint.setStyle(Paint.Style.STROKE);
			// Stroke of 2 dp converted to pixels.
			framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Fit-center scale: the smaller ratio makes the whole image fit. Example: a 1080×1920
			// view and a 2000×1000 bitmap give min(0.54, 1.92)=0.54, so the image is drawn
			// 1080×540, offset (1920-540)/2=690 px from the top.
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale;
			float ih = bitmap.getHeight() * scale;
			imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			// The frame side equals the drawn image's short side, so the frame can only slide
			// along the long side. It is re-centred on every size change.
			float side = Math.min(iw, ih);
			frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2, imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
		}

		/** 选框在原图上的位置 */
		Rect getCropRect() {
			// Before layout there is no mapping, so this falls back to the centred largest square
			// in bitmap pixels, the same area the initial frame covers.
			if (imageRect.width() <= 0) {
				int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
				int left = (bitmap.getWidth() - side) / 2;
				int top = (bitmap.getHeight() - side) / 2;
				return new Rect(left, top, left + side, top + side);
			}
			// One ratio serves both axes because the drawing keeps the aspect ratio. Example: a
			// 2000 px wide bitmap drawn 1080 px wide gives about 1.85 bitmap pixels per view
			// pixel.
			float scale = bitmap.getWidth() / imageRect.width();
			int left = Math.round((frame.left - imageRect.left) * scale);
			int top = Math.round((frame.top - imageRect.top) * scale);
			// Clamps the side so rounding cannot push the right or bottom edge past the bitmap.
			int side = Math.min(Math.round(frame.width() * scale), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
			return new Rect(left, top, left + side, top + side);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawBitmap(bitmap, null, imageRect, null);
			Path outside = new Path();
			// With even-odd fill, the area inside both rectangles is left unfilled, so only the
			// image outside the frame is dimmed.
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(imageRect, Path.Direction.CW);
			outside.addRect(frame, Path.Direction.CW);
			canvas.drawPath(outside, dimPaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				// Consuming DOWN is what lets the view receive the MOVE events that follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - lastX;
				float dy = event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				// 选框只能在图片范围内移动
				dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
				dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
				// After clamping, dx lies between the gaps on the left and right. Example:
				// frame.left 10 and imageRect.left 0 allow dx no lower than -10, however far the
				// finger moves.
				frame.offset(dx, dy);
				invalidate();
				return true;
			default:
				// UP, CANCEL and other actions are consumed with no effect.
				return true;
			}
		}
	}
}
