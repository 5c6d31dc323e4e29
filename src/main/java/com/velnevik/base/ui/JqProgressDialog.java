/*
 * Creates, configures and shows a ProgressDialog in one call from a small settings holder, and
 * returns the dialog so the caller can update or dismiss it.
 */
package com.velnevik.base.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class JqProgressDialog {
	public static ProgressDialog show(Context context, JqDefaultProgressCongfig config){
		ProgressDialog progress = new ProgressDialog(context);
		progress.setCancelable(config.cancelable);
		// Touching outside never cancels the dialog, even when config.cancelable is true.
		progress.setCanceledOnTouchOutside(false);
		progress.setIcon(config.resId);
		progress.setIndeterminate(config.indeterminate);
		// A dialog that is not indeterminate uses the horizontal bar, so that it can show a
		// progress amount.
		if (!config.indeterminate){
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		progress.setMessage(config.message);
		progress.setOnCancelListener(config.onCancelListener);
		
		progress.show();
		return progress;
	}
	
	/**
	 * The public fields may be changed after construction. No constructor sets resId, so it stays
	 * 0 unless it is assigned.
	 */
	public static class JqDefaultProgressCongfig{
		public JqDefaultProgressCongfig(){
			// The defaults are indeterminate, not cancelable, no cancel listener and an empty
			// message.
			this(true, false, null);
		}
		public JqDefaultProgressCongfig(boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener){
			this(indeterminate, cancelable, onCancelListener, "");
		}
		public JqDefaultProgressCongfig(boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener onCancelListener, CharSequence message){
			this.indeterminate = indeterminate;
			this.message = message;
			this.cancelable = cancelable;
			this.onCancelListener = onCancelListener;
		}
		public boolean indeterminate;
		public boolean cancelable;
		public CharSequence message;
		public int resId;
		public DialogInterface.OnCancelListener onCancelListener;
	}
}
