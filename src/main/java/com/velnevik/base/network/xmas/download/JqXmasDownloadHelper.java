/*
 * Copies a given input stream into a destination file on a background task, with a progress dialog
 * counting the bytes written, then either opens the file with the system or hands it to a
 * callback. All three download overloads end in DownloadTask, whose steps run in the order
 * onPreExecute, doInBackground, progress updates, onPostExecute, and share the dialog and
 * destination fields. An existing destination is treated as already downloaded: no dialog appears,
 * the stream is closed without being read, and the finish step runs at once.
 */
package com.velnevik.base.network.xmas.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.velnevik.base.common.ParallelAsyncTask;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.ui.JqProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 下载文件辅助类
 */
public class JqXmasDownloadHelper {
	
	private static final Logger logger = Logger.getLogger(JqXmasDownloadHelper.class);

	/**
	 * 下载文件，下载完成后调用系统打开此文件
	 * 
	 * @param context
	 * @param inputStream 下载文件的输入流
	 * @param contentLength 总长度
	 * @param desc 下载完成后放置文件的位置对象
	 */
	public static void download(Context context, InputStream inputStream,
			long contentLength, File desc) {
		download(context, inputStream, contentLength, desc, true, null);
	}
	
	/**
	 * 下载文件，下载完成后调用回调方法
	 * @param context
	 * @param inputStream 下载文件的输入流
	 * @param contentLength 总长度
	 * @param desc 下载完成后放置文件的位置对象
	 * @param callback 下载完成后回调方法
	 */
	public static void download(Context context, InputStream inputStream,
			long contentLength, File desc, JqXmasDownloadCallback callback) {
		download(context, inputStream, contentLength, desc, false, callback);
	}
	
	/**
	 * 下载文件
	 * @param context
	 * @param inputStream 下载文件的输入流
	 * @param contentLength 总长度
	 * @param desc 下载完成后放置文件的位置对象
	 * @param ifOpen true则下载完成后调用系统打开此文件，否则调用回调方法
	 * @param callback 下载完成后回调方法
	 */
	public static void download(Context context, InputStream inputStream, long contentLength, File desc, boolean ifOpen, JqXmasDownloadCallback callback) {
		// The task starts from the calling thread, but the stream is read and closed later on a
		// background thread.
		new DownloadTask(context, inputStream, contentLength, desc, ifOpen, callback).execute();
	}
	
	private static class DownloadTask extends ParallelAsyncTask<Void, Long, Boolean> implements DialogInterface.OnCancelListener {

		private Context context;
		private InputStream inputStream;
		private long contentLength;
		private File desc;
		private ProgressDialog dialog;
		private boolean open;
		private JqXmasDownloadCallback callback;
		
		public DownloadTask(Context context, InputStream inputStream,
				long contentLength, File desc, boolean open, JqXmasDownloadCallback callback) {
			this.context = context;
			this.inputStream = inputStream;
			this.contentLength = contentLength;
			this.desc = desc;
			this.open = open;
			this.callback = callback;
		}
		
		@Override
		protected void onPreExecute() {
			if (!desc.exists()) {
				// The dialog is only created for a new file, and progress updates only happen when
				// bytes are written, which also needs a missing file.
				dialog = JqProgressDialog.show(context, new JqProgressDialog.JqDefaultProgressCongfig(false, true, this));
				// For example, a contentLength of 2500 gives a bar of 2500, filled by the written
				// byte counts.
				dialog.setMax((int) contentLength);
			}
		}
		
		@Override
		protected void onCancelled(Boolean result) {
			if (!result && desc.exists()) {
				desc.delete();
			}
		}
		
		@Override
		protected void onProgressUpdate(Long... values) {
			// Progress adds up: for a 2500-byte body read in chunks of 1024, 1024 and 452 bytes,
			// the bar moves to 1024, 2048 and 2500.
			dialog.setProgress(dialog.getProgress() + values[0].intValue());
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			BufferedOutputStream os = null;
			try {
				if (desc.exists()) {
					return true;
				}
				// Parent folders are created first so that FileOutputStream can open the path.
				desc.getParentFile().mkdirs();
				desc.createNewFile();
				os = new BufferedOutputStream(new FileOutputStream(desc));
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the stream, which stops the loop.
				while((length=inputStream.read(buffer, 0, buffer.length))>0){
					os.write(buffer, 0, length);
					os.flush();
					publishProgress((long)length);//把本次写入的长度通知界面更新进度
				}
				return true;
			} catch (IOException e) {
				logger.error("", e);
				// false makes the finish step delete the partly written file.
				return false;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
				// The caller's stream is closed here in every case, including the early return for
				// an existing file.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						logger.error("", e);
					}
				}
			}
		}
		
		protected void onPostExecute(Boolean result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (!result && desc.exists()) {
				desc.delete();
			} else if (result) {
				// With open set, the callback is never used, even when one was passed.
				if (open) {
					JQFileOpenHelper.open(context, desc);
				} else if (callback != null) {
					callback.onDownloadCompleted(desc);
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog asks the task to stop; onCancelled then deletes the file when
			// the background work reported false.
			cancel(true);
		};
		
	}
	
}
