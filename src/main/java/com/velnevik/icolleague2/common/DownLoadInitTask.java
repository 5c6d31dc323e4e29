/*
 * Downloads the init configuration in the background by posting an empty form to the first URL
 * argument. On a successful response it streams the body into init-android.xml in the files
 * directory and runs ParseXmlFile. It then broadcasts the session-timeout action with initChange
 * set, which MainActivity's receiver turns into a restart prompt. The task always returns null,
 * and an IOException only prints a stack trace.
 */
package com.velnevik.icolleague2.common;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownLoadInitTask extends AsyncTask<String, Void, InputStream>{
	public Context mContext;
	public OkHttpClient okHttpClient = ICHttpClient.getInstance().getClient();
	public DownLoadInitTask(Context context) {
		mContext = context;
	}

	protected InputStream doInBackground(String... url) {
			Request.Builder requstBuiler = new Request.Builder();
			FormBody.Builder builder = new FormBody.Builder();
			requstBuiler.url(url[0]);
			requstBuiler.post(builder.build());
			Call call = okHttpClient.newCall(requstBuiler.build());

			try {
				Response response = call.execute();
				if (response.isSuccessful()) {
					InputStream is = response.body().byteStream();
					save(mContext, is);
					saveAssetsConfig(mContext);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		return null;
	}

	@Override
	protected void onPostExecute(InputStream inputStream) {
	}

	/**
	 * Deletes any previous file first, then copies the stream in 1 KB chunks until read returns
	 * -1.
	 */
	public void save(Context context, InputStream is) throws IllegalArgumentException, IllegalStateException, IOException {
		File file = new File(context.getFilesDir(), "init-android.xml");
		if(file.exists()){
			file.delete();
		}
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buf = new byte[1024];
		int ch = 0, len = 0;
		while (true) {
			ch++;
			len = is.read(buf);
			if(len==-1){
				break;
			}
			outStream.write(buf, 0, len);
		}

		outStream.flush();
		outStream.close();
	}

	private void saveAssetsConfig(Context context) {
		ParseXmlFile parseXmlFile = new ParseXmlFile();
		parseXmlFile.parseXml(context);
		//发送更改配置文件广播
		Intent intent = new Intent(Constants.getSessionTimeOutReceiverAction(context));
		// initChange tells the receiver this broadcast is a config update rather than a session
		// timeout.
		intent.putExtra("initChange", true);
		context.sendBroadcast(intent);

	}
}
