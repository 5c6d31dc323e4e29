/*
 * Records a voice message while the user holds to talk, and drives the recording hint window on
 * the thread that created this Handler. start() shows a loading hint, creates a SpeexRecorder that
 * writes to a random file name under the audio path, runs it on its own thread and starts a timer
 * that ticks once a second. The timer thread and the recorder's volume callback send messages
 * here: what 1 shows the countdown after 50 s, what 17 feeds the volume animation, and what 256
 * ends recording at 60 s and sends the file. init() must run before start(), because the other
 * methods use the views that initView finds.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague.portal.recorder.SpeexListener;
import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexRecorder;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.view.AudioRecordingAnimationView;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecordManager extends Handler {

	private View voiceView;

	private Timer recordTimer;

	/**
	 * Whole seconds since startRecord, written by the timer thread; for example 53,400 ms elapsed
	 * gives 53.
	 */
	private int recordSecond = 0;
	// 存储录音时间
	private long startRecord;
	private long overRecord;
	/**
	 * 录音文件名称
	 */
	private String recordFileName;
	/**
	 * 录音音频文件
	 */
	private File voiceFile;

	private SpeexRecorder recorderInstance;

	private TextView cancelRecordTv;

	/**
	 * 音量
	 */
	private ImageView volumeIv;
	private AudioRecordingAnimationView volumeAnimView;

	/**
	 * 录音时间过短的提示框
	 */
	private LinearLayout tooShortLayout;

	/**
	 * 录音加载过程
	 */
	private LinearLayout loadingLayout;

	/**
	 * 录音框
	 */
	private FrameLayout recordAudioLayout;

	/**
	 * 录音动画说明区域
	 */
	private RelativeLayout animAreaLayout;

	/**
	 * 取消录音区域
	 */
	private RelativeLayout cancelAreaLayout;

	private MessageListViewManager messageListViewManager;

	private final Context context;
	
	private String chatId;

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must be
	 * built on a thread that has one, normally the UI thread.
	 */
	public VoiceRecordManager(Context context, RelativeLayout animAreaLayout,
			RelativeLayout cancelAreaLayout) {
		super();
		this.context = context;
		this.animAreaLayout = animAreaLayout;
		this.cancelAreaLayout = cancelAreaLayout;
	}

	public void init() {
		// The context must be an Activity, or this cast throws ClassCastException.
		initView((Activity) context);
	}

	private void initView(Activity context) {

		volumeAnimView = (AudioRecordingAnimationView) context
				.findViewById(R.id.voice_rcd_hint_anim2);
		cancelRecordTv = (TextView) context.findViewById(R.id.cancel_rcd_tv);
		voiceView = context.findViewById(R.id.void_rcd_hint_window);
		volumeIv = (ImageView) context.findViewById(R.id.voice_rcd_hint_anim);

		tooShortLayout = (LinearLayout) context
				.findViewById(R.id.voice_rcd_hint_tooshort);

		loadingLayout = (LinearLayout) context
				.findViewById(R.id.voice_rcd_hint_loading);

		recordAudioLayout = (FrameLayout) context
				.findViewById(R.id.voice_rcd_hint_rcding);

	}

	public void handleMessage(android.os.Message msg) {

		switch (msg.what) {

		// The timer sends arg1 values from 50 to 59, so the cue sound plays only on the first
		// countdown tick.
		case 1:
			// 倒计时提示
			if (msg.arg1 == 50) {
				MediaPlayerUtil.playPlayFinishRecordVoice(context);
			}
			String countDown = msg.obj.toString();
			if (countDown != null && !"".equals(countDown)) {
				cancelRecordTv.setText(countDown);
			}
			break;
		// The recorder callback boxes the volume as an Integer, so toString and parseInt recover
		// the same int.
		case 17:
			// 录音音量
			String vsi = msg.obj.toString();
			if (vsi != null && !"".equals(vsi)) {
				int value = Integer.parseInt(msg.obj.toString());
				volumeAnimView.updateAnim(value);
			}
			break;
		// This case runs only when the timer reaches the 60 s limit. The timer is stopped and the
		// recorder is stopped before the file is sent, and the length is always "60". Without a
		// network the file is not sent, and a centered toast is shown instead.
		case 256:
			// 停止计时
			stopRecordCountDown();
			// 恢复默认值
			CacheUtil.getInstance().setCountDown(true);
			recordAudioLayout.setVisibility(View.GONE);
			stop();
			MediaPlayerUtil.playSendOverRecordVoice(context);
			// 一分钟的录音
			if (NetWorkUtil.isNetworkConnected(context)) {
				String voicePath = voiceFile.getPath();
				String soundFileName = FilePathUtil.getInstance().getFileName(
						voicePath);
				messageListViewManager.sendAudioMessage(soundFileName,
						voicePath, "60");
			} else {
				DialogUtil.showCustomToast(context,
						"\u7f51\u7edc\u5c1d\u8bd5\u91cd\u8fde\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5!", Gravity.CENTER);

			}
			voiceView.setVisibility(View.GONE);
			break;
		}
		super.handleMessage(msg);
	}

	/**
	 * Any earlier timer is cancelled first, so only one timer runs. The first tick runs at once
	 * and then one runs every 1000 ms. Seconds come from the wall clock and not from a tick count,
	 * so a late tick still reads the right time: at 57,200 ms the text shows 3 seconds left.
	 */
	public void startRecordCountDown() {
		stopRecordCountDown();
		recordTimer = new Timer();
		startRecord = System.currentTimeMillis();
		recordTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				overRecord = System.currentTimeMillis();

				recordSecond = (int) ((overRecord - startRecord) / 1000);
				// A tick delayed past 60 s still posts the limit message, and only once.
				if (recordSecond >= 60) {
					cancel();
					Message message = new Message();
					message.what = 256;
					sendMessage(message);
				} else if (recordSecond >= 50) {
					Message message = new Message();
					message.what = 1;
					message.arg1 = recordSecond;
					message.obj = "还可以说"
							+ (60 - recordSecond)
							+ "秒";
					sendMessage(message);
				}

			}
		}, 0, 1000);
	}

	/**
	 * 关闭计时
	 */
	public void stopRecordCountDown() {
		// Setting the field to null makes repeated calls harmless, and the cancel hint text is put
		// back each time.
		if (recordTimer != null) {
			recordTimer.cancel();
			recordTimer = null;
		}
		setCancelRecordText();
	}

	public void stopSpeexRecord() {
		// The recording flag is cleared before stopRecord is called on the recorder.
		if (null != recorderInstance) {
			recorderInstance.setRecording(false);
			recorderInstance.stopRecord();
		}
	}

	/**
	 * 停止播放语音
	 */
	public void stopPlay() {
		try {
			// Any exception while stopping playback is printed and then ignored.
			SpeexPlayer.getIntance().stopPlay();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void start(String chatId, MessageListViewManager messageListViewManager) {
		this.chatId = chatId;
		this.messageListViewManager = messageListViewManager;
		recordAudioLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		voiceView.setVisibility(View.VISIBLE);
		tooShortLayout.setVisibility(View.GONE);

		// After 300 ms the hint switches from loading to the recording view, but only if the
		// attempt has not been flagged too short in the meantime.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// 防止录音时间太短,300毫秒内录制完成
				if (!CacheUtil.getInstance().isVoiceTooShort()) {
					loadingLayout.setVisibility(View.GONE);
					cancelRecordTv.setText(context.getResources().getString(
							R.string.chatfooter_cancel_rcd));
					animAreaLayout.setVisibility(View.VISIBLE);
					cancelAreaLayout.setVisibility(View.GONE);
					recordAudioLayout.setVisibility(View.VISIBLE);
				}
			}
		}, 300L);

		// 正式录制
		recordFileName = FileUtil.getRandomFileName();
		voiceFile = new File(FilePathUtil.getInstance().getAudioPath()
				+ recordFileName);
		// A recorder left from an earlier attempt is stopped before it is replaced.
		if (null != recorderInstance) {
			recorderInstance.stopRecord();
			recorderInstance = null;
		}

		recorderInstance = new SpeexRecorder(
				FilePathUtil.getInstance().getAudioPath() + recordFileName);

		recorderInstance
				.setSpeechListener(new SpeexListener() {
					@Override
					public void recordingVolume(int vsi) {
						// 录音音量说明
						Message message = new Message();
						message.what = 17;
						message.obj = vsi;
						sendMessage(message);
					}
				});

		// The recorder runs on its own thread. The recording flag and the countdown start only
		// after that thread is started.
		Thread threadReceive = new Thread(recorderInstance);
		threadReceive.start();

		// 设置开关变量，正在录音
		recorderInstance.setRecording(true);
		startRecordCountDown();
	}

	/**
	 * 录制结束处理
	 */
	public void stop() {
		// Pending mSleepTask callbacks are removed so a queued one cannot close a later recording.
		// The volume image goes back to its first level.
		recordAudioLayout.setVisibility(View.GONE);
		voiceView.setVisibility(View.GONE);
		removeCallbacks(mSleepTask);
		// 停止录音
		stopSpeexRecord();
		// 恢复默认值
		volumeIv.setImageResource(R.drawable.amp1);
	}

	/**
	 * 设置取消录音的说明信息
	 */
	public void setCancelRecordText() {
		if (null != cancelRecordTv)
			cancelRecordTv.setText(context.getResources().getString(
					R.string.chatfooter_cancel_rcd));
	}

	/**
	 * 显示录音时间过短的信息
	 */
	public void showRecordShortLayout() {
		loadingLayout.setVisibility(View.GONE);
		tooShortLayout.setVisibility(View.VISIBLE);

		// The too-short hint stays up for 500 ms, then that attempt's recorder is stopped unless a
		// new recording has started, and the flag is cleared for the next attempt.
		final SpeexRecorder shortRecorder = recorderInstance;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				tooShortLayout.setVisibility(View.GONE);
				if (recorderInstance == shortRecorder) {
					voiceView.setVisibility(View.GONE);
					stopSpeexRecord();
				}
				CacheUtil.getInstance().setVoiceTooShort(false);
			}
		}, 500L);
	}

	/**
	 * 关闭发送语音消息对话框
	 */
	private Runnable mSleepTask = new Runnable() {
		// stop() removes any other queued copies of this same runnable.
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * This is the file from the latest start(), and it is null before the first start().
	 */
	public File getVoiceFile() {
		return voiceFile;
	}
}
