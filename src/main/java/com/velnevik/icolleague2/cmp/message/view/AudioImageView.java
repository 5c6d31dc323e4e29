/*
 * Shows a voice-message icon that plays a Speex audio file, downloading the file first when it is
 * missing or empty. startPlayVoice stores the message and the self/other flag, then posts code 3
 * to the view's Handler. The Handler checks the file under the audio folder and either starts
 * playback with an animated drawable, or registers this view as an observer and queues a download.
 * On a successful download, notifyMessage posts code 3 again so the new file is played; on a
 * successful upload, it sends the voice message and rewrites the stored ids. When playback ends, a
 * SpeexPlayerListener posts code 0 or 1 to restore the idle icon.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.velnevik.icolleague.portal.recorder.SpeexPlayer;
import com.velnevik.icolleague.portal.recorder.SpeexPlayerListener;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * 音频播放动画
 */
public class AudioImageView extends ImageView implements IResourceObserver {
	public static final String TAG = "AudioImageView";
	/**
	 * 播放对象对应的消息vo
	 */
	private MessageUiVo messageUiVo;
	/**
	 * 是否是自己的录音
	 */
	private boolean isSelf;

	/**
	 * Kept for playVoice, which hands it to the end-of-play listener and uses it to send the
	 * start-of-playback broadcast.
	 */
	private Context context;

	@SuppressLint("NewApi")
	public AudioImageView(Context context, AttributeSet attrs, int defStyle,
						  int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
	}

	public AudioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AudioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AudioImageView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void notifyMessage(ResourceMessage msg) {
		// Reports that are not successful are only logged, so progress updates never change the
		// icon.
		Log.i(TAG, "progress:" + msg.getProgress());
		ResourceTaskMethod method = msg.getMethod();
		if (msg.isSuccess()) {
			// Any method other than DOWNLOAD is handled as an upload.
			if (method.equals(ResourceTaskMethod.DOWNLOAD)) {
				disposeDownloadMessage(msg);

			} else {
				disposeUploadMessage(msg);
			}
		}
	}

	/**
	 * 处理上传消息
	 *
	 * @param resourceMessage
	 */
	private void disposeUploadMessage(ResourceMessage resourceMessage) {
		String chatId = resourceMessage.getChatId();
		String tempMessageId = resourceMessage.getMessageId();
		String attachId = resourceMessage.getAttachId();
		String tempAttachId = resourceMessage.getTempAttachId();

		// The observer registered under the temporary ids is removed first. The message is then
		// sent with the server attach id, and the message and attach rows that still hold
		// temporary ids are updated to that attach id.
		ResourceMessageSubject.getInstance()
				.removeObserver(tempAttachId, tempMessageId);
		MessageBizControl.getInstance().getUiControlBizServiceContext()
				.getChatRoomControlBizService().getChatRoomControlNetService()
				.sendVoiceMessage(chatId, tempMessageId, attachId);
		MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, attachId);
		AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);

	}

	/**
	 * 处理下载消息
	 *
	 * @param resourceMessage
	 */
	private void disposeDownloadMessage(ResourceMessage resourceMessage) {
		String messageId = resourceMessage.getMessageId();
		// downloadVoiceFile stores the attach id as the task's temp attach id and registers the
		// observer under it, so the same getter is needed here to remove that registration.
		String attachId = resourceMessage.getTempAttachId();

		ResourceMessageSubject.getInstance().removeObserver(attachId, messageId);
		Message messge = new Message();
		// Code 3 reruns the play path; the file now exists, so it is played instead of downloaded.
		messge.what = 3;
		handler.sendMessage(messge);

	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * view, so every image change and play decision below runs on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 他人语音播放结束
				setImageResource(R.drawable.skin_aio_ptt_record_friend_nor);
				break;
			case 1: // 自己语音播放结束
				setImageResource(R.drawable.skin_aio_ptt_record_user_nor);
				break;
			case 3: {
				// startPlayVoice must have run before this case, because it is what sets
				// messageUiVo.
				String fileName = AudioImageView.this.messageUiVo.getFileName();
				String voiceTime = AudioImageView.this.messageUiVo.getVoiceTime();
				File voiceFile = new File(FilePathUtil.getInstance()
						.getAudioPath()
						+ fileName);
				// A file name that resolves outside the audio folder, such as one containing
				// "../", stops here with no playback and no download.
				if (!isInsideFolder(FilePathUtil.getInstance().getAudioPath(),
						voiceFile.getPath())) {
					break;
				}
				boolean fileExist = false;
				// A zero-length file counts as missing, so a file that was created but never
				// filled is downloaded again.
				if (voiceFile.exists() && voiceFile.length() > 0) {
					fileExist = true;
				}
				if (!fileExist) {
					downloadVoiceFile(messageUiVo);
				} else {
					// 播放语音
					if (fileName.contains(".spx")) {
						// Only names containing ".spx" are played; any other existing file does
						// nothing.
						playVoice(fileName, isSelf,
								AudioImageView.this.context, voiceTime);
					}
				}
			}
				break;

			default:
				// Codes 0 and 1 come from the end-of-play listener; any other unknown code just
				// redraws the view.
				AudioImageView.this.invalidate();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 播放音频
	 *
	 * @param messageUiVo
	 */
	public void startPlayVoice(MessageUiVo messageUiVo, boolean isSelf) {
		this.messageUiVo = messageUiVo;
		this.isSelf = isSelf;

		Message messge = new Message();
		messge.what = 3;
		handler.sendMessage(messge);
	}

	/**
	 * The task targets the same audio-folder path that case 3 checks. The observer is registered
	 * under (attachId, messageId) before the task is queued, so completion reaches notifyMessage
	 * and then disposeDownloadMessage.
	 */
	private void downloadVoiceFile(MessageUiVo vo) {
		String messageId = vo.getMessageId();
		String attachId = vo.getAttachId();
		String chatId = vo.getChatId();
		String fileName = vo.getFileName();
		String filePath = FilePathUtil.getInstance().getAudioPath() + fileName;
		if (!isInsideFolder(FilePathUtil.getInstance().getAudioPath(), filePath)) {
			return;
		}

		ResourceTask task = new ResourceTask();
		task.setAdded(new Date());
		task.setMessageId(messageId);
		task.setChatId(chatId);
		task.setTempAttachId(attachId);
		task.setSourceFilePath(filePath);
		task.setMethod(ResourceTaskMethod.DOWNLOAD);
		task.setUrl(ConfigUtil.getInst().getDownloadUrl(attachId));

		ResourceMessageSubject.getInstance().addObserver(this, attachId, messageId);
		MessageBizControl.getInstance().getIcResourceControl().download(chatId, task);
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links. The separator is appended so
	 * that, for example, base "/data/audio" does not accept "/data/audio2/x.spx". An IOException
	 * counts as outside, and a null folder is treated as the empty path.
	 */
	private static boolean isInsideFolder(String folder, String filePath) {
		try {
			String base = new File(folder == null ? "" : folder).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void playVoice(String fileName, final boolean isSelf,
						   final Context ctx, String voiceTime) {
		// The default is 3 when no voice time is given; quote marks are stripped first, so "12\""
		// becomes 12, which is sent as the "time" extra.
		int time = 3;
		if (!TextUtils.isEmpty(voiceTime)) {
			time = Integer.parseInt(voiceTime.replaceAll("\"", ""));
		}
		if (isSelf) {
			setImageResource(R.drawable.self_record_animation_list);
		} else {
			setImageResource(R.drawable.other_record_animation_list);
		}

		// The drawable set just above is an animation list. Non-one-shot mode loops it until
		// stopPlay, and stopping a running animation first makes start restart it from the first
		// frame.
		final AnimationDrawable animation = (AnimationDrawable) getDrawable();
		animation.setOneShot(false);
		if (animation.isRunning()) {
			animation.stop();
		}
		animation.start();

		try {
			// The listener is set before playback starts, so the end callback can stop this view's
			// animation and post 1 (self) or 0 (other) to restore the matching idle icon.
			SpeexPlayer.getIntance().setSpeexPlayerListener(
					new SpeexPlayerListener() {
						@Override
						public void stopPlay() {
							MediaPlayerUtil.playPlayFinishRecordVoice(ctx);
							if (animation.isRunning()) {
								animation.stop();
							}

							Message messge = new Message();
							if (isSelf) {
								messge.what = 1;
							} else {
								messge.what = 0;
							}
							handler.sendMessage(messge);

						}
					});

			String lastSpxPath = CacheUtil.getInstance().getLasgSpx();
			String spxPath = FilePathUtil.getInstance().getAudioPath() + fileName;
			if (lastSpxPath.equals(spxPath)) { // 上次录制的和这次播放的是同一个音频文件，暂停后再播放需要从暂停的位置开始播放
				SpeexPlayer.getIntance().startReplay(spxPath);
			} else { // 不是同一个音频文件则直接播放
				CacheUtil.getInstance().saveLastSpx(spxPath);
				SpeexPlayer.getIntance().startPlay(spxPath);
			}

			Intent intent = new Intent();
			intent.setAction(Constants.getStartPlayVoiceReceiverAction(context));
			intent.putExtra("time", time);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
