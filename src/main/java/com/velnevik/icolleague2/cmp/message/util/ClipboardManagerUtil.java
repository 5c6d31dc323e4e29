/*
 * Copies text to and reads text from the system clipboard service, with the manager type picked by
 * the SDK level that DeviceUtils reports. copy trims and stores the text, then shows a centered
 * toast; paste reads only when the level is above 10.
 */
package com.velnevik.icolleague2.cmp.message.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.Gravity;

import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;

@SuppressLint("NewApi")
public class ClipboardManagerUtil {

	public static void copy(String content,Context context){
		ClipboardManager cmb = null;
		if(DeviceUtils.getSdk() > 10){
			cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
		}else{
			cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		// content must not be null; surrounding whitespace is dropped before storing.
		cmb.setText(content.trim());
		DialogUtil.showCustomToast(context, "复制成功", Gravity.CENTER);
	}
	
	public static String paste(Context context){
		
		String content = null;
		// At SDK level 10 or below nothing is read and null is returned.
		if(DeviceUtils.getSdk() > 10){
			ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); 
			CharSequence text = cmb.getText();
			// An empty clipboard gives null text, so content stays null.
			if (text != null) {
				content = text.toString().trim();
			}
		}
		
		return content;
	}
	

}
