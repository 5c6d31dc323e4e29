/*
 * Wraps one MediaPlayer that loops a local file on this view's surface. setVideoPath releases any
 * earlier player, then creates a new one and prepares it asynchronously. start may come before or
 * after preparation, because the prepared callback starts playback if start was already requested.
 * The surface callbacks attach or detach the display as the surface comes and goes, and detaching
 * the view releases the player.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 播放本地视频文件的 SurfaceView：setVideoPath 准备好播放器（可静音），start 开始播放，播完从头循环
 */
public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = "VideoSurfaceView";

	private MediaPlayer mediaPlayer;
	/**
	 * Both flags are reset for each new path, so a start request for an earlier video does not
	 * carry over.
	 */
	private boolean prepared;
	private boolean startRequested;
	private SurfaceHolder surfaceHolder;

	public VideoSurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public VideoSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		getHolder().addCallback(this);
	}

	/**
	 * @param path      视频文件路径
	 * @param isSilence 是否静音播放（null 按不静音处理）
	 */
	public void setVideoPath(String path, Boolean isSilence) {
		release();
		prepared = false;
		startRequested = false;
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			if (isSilence != null && isSilence) {
				mediaPlayer.setVolume(0f, 0f);
			}
			mediaPlayer.setLooping(true);
			// If the surface already exists it is attached now; otherwise surfaceCreated attaches
			// it later.
			if (surfaceHolder != null) {
				mediaPlayer.setDisplay(surfaceHolder);
			}
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					if (startRequested) {
						mp.start();
					}
				}
			});
			mediaPlayer.prepareAsync();
		} catch (IOException | IllegalStateException e) {
			Log.e(TAG, "setVideoPath failed: " + path, e);
			// On failure the player is released and left null, so start does nothing until another
			// path is set.
			release();
		}
	}

	public void start() {
		startRequested = true;
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}
}
