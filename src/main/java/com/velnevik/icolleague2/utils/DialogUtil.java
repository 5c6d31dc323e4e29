/*
 * Keeps one process-wide progress dialog in a lazily created singleton, while the toast helpers
 * are static and stateless. Showing a dialog first dismisses the current one, so progressDialog
 * refers to at most one dialog. setOnCancelListener only reaches a dialog that already exists, so
 * it has to be called after showProgressDialog.
 */
package com.velnevik.icolleague2.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 进度对话框（同一时间只有一个）与提示
 */
public class DialogUtil {

    private static DialogUtil instance;

    /**
     * Set by showProgressDialog and reset to null only by cancelProgressDialog.
     */
    private Dialog progressDialog;

    public static synchronized DialogUtil getInstance() {
        if (instance == null) {
            instance = new DialogUtil();
        }
        return instance;
    }

    public void showProgressDialog(Context context) {
        showProgressDialog(context, context.getString(R.string.loading_please_waiting));
    }

    /**
     * 显示进度对话框，已有的先关闭
     */
    public void showProgressDialog(Context context, String message) {
        // Dismissing the previous dialog first keeps only one on screen and drops the reference to
        // it.
        cancelProgressDialog();
        progressDialog = new Dialog(context, R.style.Dialog);
        progressDialog.setContentView(R.layout.view_progress_dialog);
        ((TextView) progressDialog.findViewById(R.id.oaprogresstitle)).setText(message);
        // Outside touches do not close it, but the back key still cancels it, which fires the
        // listener given to setOnCancelListener.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // 所属界面已销毁
            }
            // Reset even when dismiss threw, so a later call does not retry a dialog whose window
            // is gone.
            progressDialog = null;
        }
    }

    /**
     * 进度对话框被取消（返回键）时的回调
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (progressDialog != null) {
            progressDialog.setOnCancelListener(listener);
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 指定位置显示的提示
     */
    public static void showCustomToast(Context context, String message, int gravity) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
