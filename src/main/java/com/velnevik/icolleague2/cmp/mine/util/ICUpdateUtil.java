/*
 * Runs the app-update check: sends CheckUpdateRequst through the shared NetWork client, moves the
 * reply onto the UI thread of the last activity in ConfigUtil's activitySet, parses it with Gson
 * and, when an update is offered, shows an update dialog. Choosing to update starts
 * DownLoadApkTask into FileUtil.DIRPATH_FILE; for a forced update the other button exits the app.
 * One static dialog reference is shared by all calls, so a new reply or cancelDialog closes the
 * previous dialog. Failed requests are ignored.
 */
package com.velnevik.icolleague2.cmp.mine.util;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.mine.service.request.CheckUpdateRequst;
import com.velnevik.icolleague2.cmp.mine.service.response.UpdateResponseBean;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;

import okhttp3.Response;

public class ICUpdateUtil {
	
	/**
	 * The update dialog currently shown, or null; static so that cancelDialog and later replies
	 * can close it.
	 */
	private static CustomDialog updateDialog;

	private static final String TAG = ICUpdateUtil.class.getSimpleName();
	
	/**
	 * Same flow as the callback overload, but with no callback.
	 */
	public static void sendUpdateRequest(){
		NetWork.getInstance().sendRequest(new CheckUpdateRequst(ICContext.getInstance().getAndroidContext()), new NetWorkCallback() {
			
			@Override
			public void success(final String responseString, final Response response,
					Object... args) {
				// With no tracked activity the reply is dropped, since the dialog needs an
				// activity to attach to and a UI thread to run on.
				if (ConfigUtil.getInst().activitySet != null && ConfigUtil.getInst().activitySet.size() > 0) {
					ConfigUtil.getInst().activitySet.get(
							ConfigUtil.getInst().activitySet.size() - 1)
							.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dealUpdateRespose(responseString, response, null);
								}
							});
                }
			}
			
			@Override
			public void fail(int errcode, String errmgs,
					Object... args) {
			}
		});
	}

	/**发送升级请求*/
	public static void sendUpdateRequest(final ICUpdateCallback callback){
		// The callback is passed through to dealUpdateRespose, which calls it with the parsed bean
		// before any dialog is built.
		NetWork.getInstance().sendRequest(new CheckUpdateRequst(ICContext.getInstance().getAndroidContext()), new NetWorkCallback() {
			
			@Override
			public void success(final String responseString, final Response response,
					Object... args) {
				if (ConfigUtil.getInst().activitySet != null && ConfigUtil.getInst().activitySet.size() > 0) {
					ConfigUtil.getInst().activitySet.get(
						ConfigUtil.getInst().activitySet.size() - 1)
							.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dealUpdateRespose(responseString, response, callback);
								}
							});
                }
			}
			
			@Override
			public void fail(int errcode, String errmgs,
					Object... args) {
			}
		});
	}

	/**
	 * Builds and shows dialogs, so it must run on the UI thread; response supplies the request tag
	 * used to filter replies, and callback may be null.
	 */
	public static void dealUpdateRespose(String responseString, final Response response, final ICUpdateCallback callback){
		// Closing any earlier dialog first keeps at most one update dialog open.
		if (updateDialog != null) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		// Only replies whose request tag equals CheckUpdateRequst's simple name are handled; any
		// other reply is ignored.
		if (TextUtils.equals(response.request().tag().toString(), "CheckUpdateRequst")) {
			try {
				final UpdateResponseBean updateBean = new Gson()
						.fromJson(responseString, UpdateResponseBean.class);
				// Success is judged by message alone, compared ignoring case, not by code or
				// result.
				if (updateBean != null && updateBean.message.equalsIgnoreCase("success")) {
                    if(null != callback){
                        // The callback fires for every success reply, whether or not an update is
                        // available.
                        callback.onUpdate(updateBean);
                    }
					if(updateBean.data.updatable){
						final String apkUrl = updateBean.data.url;
						// An update without a download URL shows only a toast and no dialog.
						if (TextUtils.isEmpty(apkUrl)) {
							Toast.makeText(ICContext.getInstance().getAndroidContext(), "请求出错！请联系后台管理员。", Toast.LENGTH_SHORT).show();
							return;
						}
						final boolean forceUpdate = updateBean.data.forceUpdate;
						// A forced update labels the decline button as exit, an optional one as
						// later.
						String negativeBtn = forceUpdate == true ? "退出" : "以后再说";
						// Blank notes fall back to the version text, e.g. appVersion 2.1 gives the
						// message 新版本:2.1.
						if (TextUtils.isEmpty(updateBean.data.updateInfo)) {
							updateBean.data.updateInfo = "新版本:" + updateBean.data.appVersion;
						}
						// The dialog attaches to the last activity in activitySet.
						CustomDialog.Builder customBuilder = new CustomDialog.Builder(
								ConfigUtil.getInst().activitySet.get(
										ConfigUtil.getInst().activitySet.size() - 1));
						customBuilder
								.setTitle("软件更新")
								.setMessage(updateBean.data.updateInfo)
								.setNegativeButton(negativeBtn,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // For a forced update, declining exits through
                                                // ConfigUtil; otherwise the dialog only closes.
                                                if (forceUpdate) {
                                                    dialog.dismiss();
                                                    ConfigUtil.getInst().exit();
                                                } else {
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
								.setPositiveButton("马上更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Passes ICContext's Android context rather than the
												// activity, so if it is not an Activity the download
												// dialog uses a system window type; the arguments
												// follow the URL, directory, file name order that
												// doInBackground reads.
												new DownLoadApkTask(ICContext.getInstance().getAndroidContext(), forceUpdate).execute(apkUrl, FileUtil.DIRPATH_FILE, "icolleague_new_version.apk");
												dialog.dismiss();
											}
										});
						updateDialog = customBuilder.create();
						// The dialog can't be closed by touch or Back, and the key listener also
						// swallows Search, so the user has to press a button.
						updateDialog.setCancelable(false);
						updateDialog.setCanceledOnTouchOutside(false);
						updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
    
							@Override
							public boolean onKey(DialogInterface dialog,
									 int keyCode, KeyEvent event) {
								//keyCode==84为查找键，屏蔽查找键，keyCode==4为返回键，屏蔽返回键
								if(keyCode == 84 || keyCode==4){
									return true;
								}
								return false;
							}
						});
						updateDialog.show();
					}
				}else{
					// A reply whose message is not success is only logged with its raw text; no
					// callback and no dialog.
					Log.e(TAG, "error:" + responseString);
				}
            } catch (Exception e) {
                // Parse errors and missing parts such as a null data block end here and are only
                // printed.
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Closes and forgets the shared dialog; does nothing when none is shown.
	 */
	public static void cancelDialog(){
		if(updateDialog != null){
			updateDialog.dismiss();
			updateDialog = null;
		}
	}

    /**
     * Receives the parsed reply on the UI thread before any dialog appears, for each reply whose
     * message is success.
     */
    public interface ICUpdateCallback{
        public void onUpdate(UpdateResponseBean bean);
    }
}
