/*
 * Downloads an APK on a background thread while a non-cancelable dialog shows the percentage, then
 * opens the system package installer on the saved file. The constructor inflates the dialog view
 * and shows it at once; execute must receive URL, directory and file name in that order.
 * doInBackground streams the body to disk and publishes progress, onProgressUpdate updates the bar
 * and label, and onPostExecute closes the dialog and installs only a file that exists. A Back
 * press opens a confirmation that either exits the app, when forceUpdate is set, or cancels this
 * task.
 */
package com.velnevik.icolleague2.cmp.mine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.utils.ConfigUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包
 */
public class DownLoadApkTask extends AsyncTask<String, Integer, File> {

	/**
	 * Context used for inflating, dialogs, toasts and starting the installer; when it is not an
	 * Activity, the dialog window gets a system window type.
	 */
	private Context mCtx;

	private AlertDialog mAlertDialog;

	private ProgressBar mProgressBar;

	private TextView mTextView;

	/**
	 * forceUpdate decides what confirming cancellation does: exit the app when true, cancel this
	 * task when false.
	 */
	public DownLoadApkTask(Context ctx,final boolean forceUpdate) {
		mCtx = ctx;
		View perView = LayoutInflater.from(ctx).inflate(R.layout.dialog_download_, null);
		mProgressBar = (ProgressBar) perView
				.findViewById(R.id.download_progressbar);
		mTextView = (TextView) perView
				.findViewById(R.id.download_progressbar_result);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		mAlertDialog = builder.create();
		// A non-Activity context has no window token, so the dialog gets a system window type
		// instead: toast type on API 19 and above, phone type below.
		if(!(ctx instanceof Activity)){
            int code = Build.VERSION.SDK_INT >= 19 ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_PHONE;
            mAlertDialog.getWindow().setType(code);
		}
		mAlertDialog.setCancelable(false);
		mAlertDialog.setCanceledOnTouchOutside(false);

		// Every key is consumed; only the release of Back reacts, so one press opens one
		// confirmation instead of one on key down and another on key up.
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						showCancelDownloadAlert(forceUpdate);
					}
					return true;
				} else {
					return true;
				}
			}
		});
		mAlertDialog.show();
		// The content view is set after show because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		mAlertDialog.getWindow().setContentView(perView);
	}

	@Override
	protected void onPreExecute() {
		mAlertDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {

		// params must hold URL, target directory and file name, in the order execute in
		// ICUpdateUtil passes them.
		String mUrl = params[0];
		String mPath = params[1];
		String fileName = params[2];

		File dirFile = new File(mPath);
		// mkdir creates only the last directory level, so the parent directory has to exist
		// already.
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		int count = 0;
		File file = new File(mPath + "/" + fileName);
		HttpURLConnection urlConnection = null;
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			urlConnection = (HttpURLConnection) new URL(mUrl)
					.openConnection();
			urlConnection.setDoInput(true);
			// A non-200 status returns the File without writing it, so onPostExecute installs only
			// if a file already exists at that path.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (urlConnection.getResponseCode() == 408) {
					Toast.makeText(mCtx, "连接超时", Toast.LENGTH_SHORT).show();
					mAlertDialog.dismiss();
				}
				return file;
			}
			bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());
			fileOutputStream = new FileOutputStream(file);
			int total = urlConnection.getContentLength();

			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = bufferedInputStream.read(buffer)) != -1) {
				count += len;
				// Percent is bytes read so far over the content length, e.g. 4096 of 16384 bytes
				// gives 25.
				publishProgress((int) ((count / (float) total) * 100));
				fileOutputStream.write(buffer, 0, len);
				fileOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception yields null, which onPostExecute treats as no file and skips
			// installing.
			return null;
		} finally {
			// Cleanup runs on every exit, including the early non-200 return; a failing close is
			// only logged.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			try {
				if (bufferedInputStream != null) {
					bufferedInputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return file;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mProgressBar.setProgress(values[0]);
		mTextView.setText("下载进度:" + values[0] + "%");
	}

	@Override
	protected void onPostExecute(File result) {
		// The dialog is dismissed in every case; the installer opens only for a non-null file that
		// exists.
		mAlertDialog.dismiss();
		if (result != null && result.exists()) {
			installApk(mCtx, result);
		}
	}

	/**
	 * A VIEW intent typed as an APK lets the system installer open the file; NEW_TASK lets it
	 * start from a context that is not an Activity.
	 */
	private void installApk(Context context, File file) {
		Intent install = new Intent();
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction("android.intent.action.VIEW");
		install.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(install);
	}

	/**
	 * The confirm button dismisses the progress dialog, then exits the app for a forced update or
	 * calls cancel(true), after which AsyncTask calls onCancelled instead of onPostExecute so
	 * nothing is installed; the other button only closes this confirmation and the download
	 * continues.
	 */
	private void showCancelDownloadAlert(final boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCtx);
		builder.setMessage("是否取消下载");
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.dismiss();
				if(forceUpdate){
					ConfigUtil.getInst().exit();
				}else{
					cancel(true);
				}
			}
		});
		builder.setNegativeButton("继续下载", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

}
