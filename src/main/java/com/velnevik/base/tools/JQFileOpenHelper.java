package com.velnevik.base.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;

/**
 * Opens a file with the app the system has for its type (chosen by the file's extension).
 */
public class JQFileOpenHelper {

	public static void open(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed when context is not an activity, because starting an activity from a non-activity
		// context without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), FileUtil.getMIMEType(file));
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
