/*
 * Plays short sounds: the system default notification sound through a MediaPlayer, and two fixed
 * tones through a ToneGenerator. Each call creates its own player or generator and arranges its
 * release, and any error is printed and dropped, so a failed sound never reaches the caller.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;

/**
 * 提示音：新消息提示音（系统默认通知铃声），录音结束和语音播放结束的提示音（系统提示音）
 */
public class MediaPlayerUtil {

	/**
	 * 播放新消息提示音
	 */
	public static void playNotifyVoice(Context context) {
		try {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(context, uri);
			player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// No reference to the player is kept after this method returns, so it releases itself
			// when playback completes.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare is synchronous and runs on the calling thread before start.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 语音播放结束提示音
	 */
	public static void playPlayFinishRecordVoice(Context context) {
		playTone(ToneGenerator.TONE_PROP_ACK);
	}

	/**
	 * 录音结束（发送）提示音
	 */
	public static void playSendOverRecordVoice(Context context) {
		playTone(ToneGenerator.TONE_PROP_BEEP);
	}

	private static void playTone(int tone) {
		try {
			// Plays on the music stream at half of MAX_VOLUME.
			final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2);
			// The tone lasts 150 ms.
			generator.startTone(tone, 150);
			// Release is posted to the main looper 300 ms later, after the 150 ms tone has ended,
			// so the tone is not cut off; this works whatever thread calls playTone.
			new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					generator.release();
				}
			}, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
