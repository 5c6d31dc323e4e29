/*
 * Observes the upload progress of an image and draws a translucent cover with a percentage over
 * it; a progress below zero draws nothing extra. Each notification is posted to the view's thread.
 * There it either ends the overlay and removes the view from ResourceMessageSubject, on success or
 * finish, or stores the new progress, and then redraws.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;

/**
 * 聊天中的图片：上传时在图片上盖一层半透明遮罩并显示进度，上传结束后去掉遮罩。
 * 消息本身由 MessageListViewManager 在上传成功后发送，这里只负责显示。
 */
public class UploadImageView extends ImageView implements IResourceObserver {

	/** 小于 0 表示没有正在进行的上传 */
	private int progress = -1;
	private final Paint coverPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public UploadImageView(Context context) {
		this(context, null);
	}

	public UploadImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UploadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		coverPaint.setColor(Color.argb(0x88, 0, 0, 0));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void notifyMessage(final ResourceMessage resourceMessage) {
		// 上传线程回调，切到主线程刷新
		post(new Runnable() {
			@Override
			public void run() {
				if (resourceMessage.isSuccess() || resourceMessage.isFinish()) {
					progress = -1;
					ResourceMessageSubject.getInstance().removeObserver(resourceMessage.getTempAttachId(), resourceMessage.getMessageId(), UploadImageView.this);
				} else {
					// The progress is truncated to an int, and onDraw treats it as a percentage
					// from 0 to 100.
					progress = (int) resourceMessage.getProgress();
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (progress >= 0) {
			int w = getWidth();
			int h = getHeight();
			// 未上传的部分盖上遮罩
			canvas.drawRect(0, 0, w, h * (100 - progress) / 100f, coverPaint);
			canvas.drawText(progress + "%", w / 2f, h / 2f, textPaint);
		}
	}
}
