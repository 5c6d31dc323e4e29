/*
 * Draws seven stacked bars and lights the lowest ones according to the last volume given to
 * updateAnim. Each call stores a new bar count and schedules a redraw, and onDraw paints lit bars
 * white and the rest translucent white.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音时的音量动画：音量越大，亮起的音量条越多
 */
public class AudioRecordingAnimationView extends View {

	/** 音量条数 */
	private static final int BARS = 7;
	/** 录音器给出的音量上限 */
	private static final int MAX_VOLUME = 100;

	private int level;
	private final Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint offPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AudioRecordingAnimationView(Context context) {
		this(context, null);
	}

	public AudioRecordingAnimationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AudioRecordingAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onPaint.setColor(Color.WHITE);
		offPaint.setColor(Color.argb(0x55, 0xff, 0xff, 0xff));
	}

	/**
	 * @param volume 当前音量（0 到 100）
	 */
	public void updateAnim(int volume) {
		// Clamps to 0..100, then rounds up to a bar count, so any nonzero volume lights at least
		// one bar: 1 gives (7 + 99) / 100 = 1, 50 gives (350 + 99) / 100 = 4, and 100 gives 7.
		int v = Math.max(0, Math.min(MAX_VOLUME, volume));
		level = (v * BARS + MAX_VOLUME - 1) / MAX_VOLUME;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float barHeight = h / (BARS * 2 - 1);
		// 自下而上画音量条，越往上越宽
		for (int i = 0; i < BARS; i++) {
			float top = h - (i * 2 + 1) * barHeight;
			float width = w * (i + 2) / (BARS + 1);
			canvas.drawRect(0, top, width, top + barHeight, i < level ? onPaint : offPaint);
		}
	}
}
