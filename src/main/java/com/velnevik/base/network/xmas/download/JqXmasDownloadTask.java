package com.velnevik.base.network.xmas.download;

import android.content.Context;

import com.velnevik.base.common.ParallelAsyncTask;
import com.velnevik.base.network.JqOkHttpConnector;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class JqXmasDownloadTask {

	private Context context;
	private String url;
	private String filename;
	private File descDir;
	private boolean open;
	
	public JqXmasDownloadTask(Context ctx, String url) {
		this.context = ctx;
		this.url = url;
		// The file name is the text between the last '/' before the first '?' and that '?'. For
		// example, "a/b/x y.pdf?k=1" gives "x y.pdf". A '/' after the first '?' is ignored.
		int end = url.indexOf("?") == -1 ? url.length() : url.indexOf("?");
		this.filename = url.substring(url.lastIndexOf("/", end - 1) + 1, end);
		try {
			// Only the local url is changed; the field keeps the raw url. replace() substitutes
			// every occurrence of the name, not only the last path segment.
			url = url.replace(filename, URLEncoder.encode(filename, "utf-8"));
			filename = URLEncoder.encode(filename, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	public JqXmasDownloadTask setDescDir(String descDirPath) {
		return setDescDir(new File(descDirPath));
	}
	
	public JqXmasDownloadTask setDescDir(File descDir) {
		this.descDir = descDir;
		return this;
	}
	
	public JqXmasDownloadTask setIfOpen(boolean open) {
		this.open = open;
		return this;
	}
	
	/**
	 * Fetches url (GET) in the background, then hands the answer to JqXmasDownloadHelper, which
	 * writes it to descDir/filename with a progress dialog and opens the file if ifOpen is set.
	 * A failed fetch ends without a file.
	 */
	public void go() {
		new ParallelAsyncTask<Void, Void, Response>() {
			@Override
			protected Response doInBackground(Void... params) {
				try {
					Request request = new Request.Builder().url(url).build();
					return JqOkHttpConnector.getInstance().getHttpClient().newCall(request).execute();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Response response) {
				if (response == null) {
					return;
				}
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					JqXmasDownloadHelper.download(context, body.byteStream(), body.contentLength(),
							new File(descDir, filename), open, null);
				} else {
					response.close();
				}
			}
		}.execute();
	}
	
}
