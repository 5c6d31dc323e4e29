/*
 * Records a short portrait video from the device camera into an MP4 file, and on stop or confirm
 * saves the file's name through CacheUtil and reports the outcome to the calling activity. The
 * surface callbacks open a camera for preview, using the back-facing one if present and otherwise
 * the front-facing one. Starting a take releases that preview camera and reopens it for a
 * MediaRecorder, so the camera field is shared and is always released and nulled before another
 * open. While a take runs, a Handler ticks timeRun about once a second to show elapsed time and
 * file size. When the second counter reaches 10, the take ends and a dialog offers a retake or
 * confirmation. Cancel finishes without saving the name or setting a result.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoActivity extends BaseActivity implements SurfaceHolder.Callback {
	// 录制摄像
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * Shared by the surface callbacks and recorder(); each one releases it and sets it to null
	 * before the next Camera.open, because the open fails while the camera is still held.
	 */
	private Camera camera;
	private MediaRecorder recorder;
	// 录制文件
	private File myRecVideoFile;
	/**
	 * Full path given to setOutputFile; it is set only together with myRecVideoFile, so it stays
	 * valid across retakes.
	 */
	private String fileName;
	// 是否录制
	private boolean recording;

	// 界面控件:展示时间、大小，结束、开始、取消按钮
	private TextView tvTime, tvSize;
	private Button btnStop, btnStart, btnCancel;
	// 定时控件
	private Handler handler;
	/**
	 * Elapsed-time counters advanced by timeRun; every button path and the limit dialog reset them
	 * to zero when they release the recorder.
	 */
	private int minute = 0;
	private int second = 0;
	private String time = "";
	private String size = "";
	/**
	 * Bare file name saved through CacheUtil; an empty value makes the result RESULT_CANCELED, and
	 * a failed stop clears it when the file is discarded.
	 */
	private String name = "";
	private int totalTime = 0;
	/**
	 * Runs on the main thread and reposts itself every second until the second counter reaches 10,
	 * then ends the take through stopPlayVedio.
	 */
	private Runnable timeRun = new Runnable() {
		public void run() {
			if (myRecVideoFile != null) {
				long byteCount = myRecVideoFile.length();
				// Worked example: 5000 bytes takes the second branch, and 5000 / 1024 = 4, shown
				// as 4K/10M. 2,500,000 bytes gives 2500000 / 1024 / 1024 = 2 by integer division,
				// shown as 2M/10M. Zero bytes matches no branch and leaves size unchanged.
				if (byteCount < 1024 && byteCount > 0) {
					size = String.format("%dB/10M", byteCount);
				} else if (byteCount >= 1024 && byteCount < 1024 * 1024) {
					byteCount = byteCount / 1024;
					size = String.format("%dK/10M", byteCount);
				} else if (byteCount >= 1024 * 1024) {
					byteCount = byteCount / 1024 / 1024;
					size = String.format("%dM/10M", byteCount);
				}

				// Shows the time string built on the previous tick, since time is recomputed only
				// below.
				tvTime.setText(time);
			}
			time = String.format("%02d:%02d", minute, second);
			tvSize.setText(size);
			// Checked before the increment: the first run sees 0, so the eleventh run, about ten
			// seconds after start, ends the take instead of reposting.
			if (second == 10) {
				stopPlayVedio();
			} else {
				handler.postDelayed(timeRun, 1000);
			}
			second++;
			// Carries seconds into minutes, for example second 59 becomes 60 and turns into minute
			// + 1, second 0.
			if (second == 60) {
				minute++;
				second = 0;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// The portrait lock matches the fixed 90-degree preview orientation and the recording
		// orientation hint.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		//延迟显示底部菜单
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.operate_layout).setVisibility(View.VISIBLE);
			}
		}, 200);
	}

	@Override
	protected void onDestroy() {
		// Removed before releasing, so a pending tick cannot run stopPlayVedio and show its dialog
		// after teardown.
		handler.removeCallbacks(timeRun);
		releaseMediaRecorder();
		super.onDestroy();
	}

	/** 初始化控件 */
	private void initView() {
		handler = new Handler();
		mSurfaceView = (SurfaceView) findViewById(R.id.videoView);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Push-buffer type is needed for camera preview on old Android versions and is ignored on
		// newer ones.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setKeepScreenOn(true);
		tvTime = (TextView) this.findViewById(R.id.tv_video_time);
		tvSize = (TextView) this.findViewById(R.id.tv_video_size);
		btnStop = (Button) this.findViewById(R.id.btn_video_stop);
		btnStart = (Button) this.findViewById(R.id.btn_video_start);
		btnCancel = (Button) this.findViewById(R.id.btn_video_cancel);
		btnCancel.setOnClickListener(listener);
		btnStart.setOnClickListener(listener);
		btnStop.setOnClickListener(listener);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Opens a camera only when none is held, picking it through FindCamera.
		if (camera == null) {
			// 打开后置摄像头
			camera = Camera.open(FindCamera());// 获取camera实例
			try {
				camera.setPreviewDisplay(mSurfaceHolder);// 设置预览
				camera.setDisplayOrientation(90);
			} catch (IOException e) {
				e.printStackTrace();
				camera.release();// 释放摄像头
				camera = null;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// surfaceCreated leaves camera null when preview setup fails.
		if (camera != null) {
			camera.startPreview();// 预览
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 释放摄像头
		if (camera != null) {
			camera.stopPreview();// 停止预览
			// Frees the camera whenever the surface goes away, so a later Camera.open in
			// surfaceCreated or recorder() can succeed.
			camera.release();// 释放摄像头
			camera = null;
		}
	}

	/** 达到时长上限，停止录像并弹出提示 */
	private void stopPlayVedio() {
		// 停下来
		if (recorder != null) {
			// 停止,释放
			releaseMediaRecorder();
			// 置空
			minute = 0;
			second = 0;
			recording = false;
		}
		// 移除定时器
		handler.removeCallbacks(timeRun);
		// Re-enabled because the take has ended; the retake path disables it again only if
		// recorder() starts a take.
		btnStart.setEnabled(true);
		// 弹出提示框
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("温馨提示");
		customBuilder.setMessage("已达到此视频的最大长度限制");
		customBuilder.setNegativeButton("重拍", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (recorder != null) {
					// 停止,释放
					releaseMediaRecorder();
					// 置空
					minute = 0;
					second = 0;
					recording = false;
				}

				// recording is false at this point, so recorder() does not return early and tries
				// a new take.
				recorder();
				btnStart.setEnabled(!recording);
			}
		});

		customBuilder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// An empty name means no file remains, so the caller gets RESULT_CANCELED.
				if (!TextUtils.isEmpty(name)) {
					CacheUtil.getInstance().saveVideoFileName(name);
				}
				Intent intent = new Intent();
				setResult(TextUtils.isEmpty(name) ? RESULT_CANCELED : RESULT_OK, intent);
				VideoActivity.this.finish();
			}
		});
		customBuilder.create().show();
	}

	/** 找前置摄像头 */
	private int FindFrontCamera() {
		// Returns the index of the first front-facing camera, or -1 if there is none.
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return camIdx;
			}
		}
		return -1;
	}

	/** 找后置摄像头 */
	private int FindBackCamera() {
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras(); // get cameras number

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo); // get camerainfo
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
				return camIdx;
			}
		}
		// Returns -1 when no back-facing camera exists.
		return -1;
	}

	/** 后置摄像头，没有时用前置摄像头 */
	private int FindCamera() {
		int index = FindBackCamera();
		// Example: a device with only a front camera at index 0 gets -1 from the back search and 0
		// here; with no cameras at all the result is -1.
		return index == -1 ? FindFrontCamera() : index;
	}

	/**
	 * If stop() throws, the recorder is still released and the unfinished file is discarded, so
	 * its name is not saved and the next recorder() call starts a new file.
	 */
	private void releaseMediaRecorder() {

		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				if (myRecVideoFile != null) {
					myRecVideoFile.delete();
				}
				myRecVideoFile = null;
				name = "";
			}
			// release the recorder object
			recorder.release();
			recorder = null;
		}
	}

	/** 拍摄视频并保存到响应的文件中 */
	public void recorder() {
		// The order matters. The preview camera is released and reopened, then unlocked for
		// MediaRecorder. Sources are set before the output format, and the format and encoders
		// before prepare() and start(), as MediaRecorder requires.
		try {
			// 拍摄中不处理
			if (recording) {
				return;
			}

			// The preview camera must be released first, because Camera.open below fails while it
			// is still held.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}

			if (recorder == null) {
				recorder = new MediaRecorder();
			} else {
				// reset() returns a reused recorder to its initial state so that it can be
				// configured again.
				recorder.reset();
			}

			// 找后置摄像头
			camera = Camera.open(FindCamera());// 获取camera实例

			camera.setDisplayOrientation(90);
			// unlock() lets MediaRecorder take over the camera and must come before setCamera.
			camera.unlock();
			recorder.setCamera(camera);
			// 设置视频源，一般为摄像头
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// 视频的旋转角度控制视频在播放时的角度
			recorder.setOrientationHint(90);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			String deviceMan = android.os.Build.MANUFACTURER;
			// Falls back to QVGA when there is no 480P profile. If both are null, the code below
			// throws and the catch logs the error and releases the recorder and camera.
			CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
			if (profile == null) {
				profile = CamcorderProfile.get(CamcorderProfile.QUALITY_QVGA);
			}
			// For this manufacturer the whole profile, with its audio codec replaced by AMR_NB,
			// sets the format, encoders, size and bit rate in one call; other devices set them one
			// by one.
			if (deviceMan.equals("samsung")) {
				profile.audioCodec = MediaRecorder.AudioEncoder.AMR_NB;
				recorder.setProfile(profile);
			} else {
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
				// 限制最大录制码率
				if (profile.videoBitRate > 1024 * 1024) {
					recorder.setVideoEncodingBitRate(1024 * 1024);
				} else {
					recorder.setVideoEncodingBitRate(profile.videoBitRate);
				}
			}

			// 预览
			recorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			// The file name is kept between takes, so retakes overwrite the same file unless it
			// was discarded.
			if (myRecVideoFile == null) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				name = "VID_" + sdf.format(date) + ".mp4";
				fileName = FilePathUtil.getInstance().getVideoPath() + name;
				myRecVideoFile = new File(fileName);
			}
			//设置录制视频输出的路径
			recorder.setOutputFile(fileName);
			// 准备、开始
			recorder.prepare();
			recorder.start();
			// Set only after start() succeeds, so a failure leaves recording false and the start
			// button enabled.
			recording = true;
			// 开始定时
			handler.postDelayed(timeRun, 10);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure both objects are released and nulled, so no preview runs until
			// surfaceCreated opens a camera again.
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/** 事件监听 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// One listener serves the stop, start and cancel buttons, told apart by view id.
		public void onClick(View view) {
			// 结束录制
			if (view.getId() == R.id.btn_video_stop) {
				// 停下来
				if (recorder != null) {
					// 停止,释放
					releaseMediaRecorder();
					// 置空
					minute = 0;
					second = 0;
					recording = false;
				}
				// 移除定时器
				handler.removeCallbacks(timeRun);
				btnStart.setEnabled(true);
				// Saves only a non-empty name; when no file exists or it was discarded, the caller
				// gets RESULT_CANCELED.
				if (!TextUtils.isEmpty(name)) {
					CacheUtil.getInstance().saveVideoFileName(name);
				}
				Intent intent = new Intent();
				setResult(TextUtils.isEmpty(name) ? RESULT_CANCELED : RESULT_OK, intent);
				finish();

			} else if (view.getId() == R.id.btn_video_start) {
				// Any running take is ended first, so recorder(), which ignores calls while
				// recording, starts a fresh one.
				if (recorder != null) {
					// 停止,释放
					releaseMediaRecorder();
					// 置空
					minute = 0;
					second = 0;
					recording = false;
				}
				recorder();
				// Disabled only when the new take actually started; after a failure it stays
				// clickable for another try.
				btnStart.setEnabled(!recording);

				// 取消重来
			} else if (view.getId() == R.id.btn_video_cancel) {
				try {
					// 移除定时器
					handler.removeCallbacks(timeRun);
					// 停止,释放
					releaseMediaRecorder();
					// 置空
					minute = 0;
					second = 0;
					recording = false;
                    // Finishes without setResult or saving the name, so the caller receives the
                    // default RESULT_CANCELED; the recorded file is not deleted here.
                    finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
}
