/*
 * Flattens a categorised app catalogue into one list and shows each entry as one of two row kinds.
 * Entries whose appType equals typeApk get a download, install or open button with a progress bar.
 * All other entries get a follow or unfollow toggle. processData builds the flat list and caches
 * the installed APKs; getView picks a holder class by view type. APK holders bind a DownloadTask
 * from the shared AppStoreDownloadManager and refresh on the UI thread from its callbacks. Toggle
 * clicks send network requests whose results return through success and fail, because the
 * constructor registers with NetWorkObserver; onDestroy must undo that registration.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague.downloadmanager.DownloadStatus;
import com.velnevik.icolleague.downloadmanager.DownloadTask;
import com.velnevik.icolleague.downloadmanager.DownloadTaskListener;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.cmp.appstore.util.AppStoreDownloadManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 所有应用概览
 */
public class AllAppAdapter extends BaseAdapter implements NetWorkCallback {
	/**
	 * Shared download manager. Every APK row uses it to look up, cancel, resume and queue tasks,
	 * keyed by the module id string.
	 */
	private AppStoreDownloadManager mDownloadManager;

	/**
	 * Unfiltered server data. processData rebuilds the rows from it on every call, so a search
	 * always starts from the full catalogue.
	 */
	private AllAppListBean allAppListBean;
	/**
	 * Flat rows in category order. refresh reads the previous row to place group headers, and
	 * success updates rows by position. searchApp replaces the contents in place, so positions
	 * captured before a search can point at different apps afterwards.
	 */
	private ArrayList<AppBean> oneLevelAppList;
	/**
	 * The UI-thread callbacks cast the referent to AllAppActivity, so the adapter expects that
	 * activity as its context.
	 */
	private WeakReference<Context> mContext;
	private LayoutInflater mInflater;
	private int currentType;
	/**
	 * getItemViewType only ever returns typeApk or typeOnlineApp; typeApk's value 1 is also the
	 * appType tested in processData.
	 */
	private final int typeApk = 0x01, typeOnlineApp = 0x02, typeOfflineAPP = 0x03, typeThirdApp = 0x04,
			typeInnerApp = 0x05;
	/**
	 * Called from onCompleted on the UI thread, but only when it is non-null.
	 */
	private DownloadAdapterOperater mDownloadAdapterOperater;

	/**
	 * ListView expects each view type to be in the range 0 to getViewTypeCount()-1, and the
	 * returned types 1 and 2 both lie below 5.
	 */
	private final int TYPE_COUNT = 5;

	public interface DownloadAdapterOperater {
		void downloadFinish(int position, DownloadTask downloadTask);
	}

	/**
	 * The fields are assigned before processData runs, because it reads mContext and
	 * allAppListBean. Registration routes follow and unfollow responses to success and fail, and
	 * onDestroy removes both registrations.
	 */
	public AllAppAdapter(Context context, AllAppListBean data) {
		mContext = new WeakReference<Context>(context);
		mInflater = LayoutInflater.from(context);
		allAppListBean = data;
		oneLevelAppList = new ArrayList<AppBean>();
		mDownloadManager = AppStoreDownloadManager.getInstance(context);
		processData();
		NetWorkObserver.getInstance().addObserver(this, CancelAttentionAppRequest.class);
		NetWorkObserver.getInstance().addObserver(this, AttentionAppRequest.class);
	}

	/****
	 * 处理返回数据
	 */
	private void processData() {
		// Cleared first because searchApp calls this again on the same list.
		oneLevelAppList.clear();
		// Collects installed APK entries in the form moduleId|appCode|moduleName|icoUrl, each
		// followed by a semicolon.
		StringBuffer sb = new StringBuffer();
		for (AllAppListBean.CategoryListEntity appTypeEnity : allAppListBean.categoryList) {
			// A category with no apps adds no rows, so it also never gets a header.
			if (appTypeEnity.oneLevelAppList == null) {
				continue;
			}
			for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity appEntity : appTypeEnity.oneLevelAppList) {
				AppBean appBean = new AppBean();
				// The category name is copied onto every app so that ViewHolder.refresh can detect
				// where one category ends and the next begins.
				appBean.appTypeName = appTypeEnity.name;

				appBean.appCode = appEntity.appCode;
				appBean.appType = appEntity.appType;
				appBean.icoUrl = appEntity.appIco;
				appBean.installUrl = appEntity.installUrl;
				appBean.name = appEntity.appName;
				appBean.clientAppVersion = appEntity.clientAppVersion;
				appBean.version = appEntity.version;
				appBean.publishTime = appEntity.publishTime;
				appBean.isReceiveMsg = appEntity.isReceiveMsg;
				// Concatenation turns the id into a string, which then serves as the download task
				// id and the database key.
				appBean.moduleId = appEntity.moduleId + "";
				appBean.moduleName = appEntity.moduleName;
				appBean.moduleIco = appEntity.moduleIco;
				appBean.moduleCode = appEntity.moduleCode;
				appBean.isDefaultAttion = appEntity.isDefaultAttion;
				appBean.status = appEntity.status;
				appBean.size = appEntity.size;
				oneLevelAppList.add(appBean);
				// 记录已安装的apk
				if (appBean.appType == 1 && PackageUtils.isInstalled(mContext.get(), appBean.appCode)) {
					// Example: two installed apps give "12|a.b|Mail|u1;34|c.d|Chat|u2;", and the
					// trailing semicolon is removed below.
					sb.append(appBean.moduleId + "|" + appBean.appCode + "|" + appBean.moduleName + "|" + appBean.icoUrl + ";");
				}

			}
		}
		// After the trim, entries are separated rather than terminated by semicolons, which is the
		// format installApk appends to. When nothing is installed the string stays empty.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		// Overwrites the whole cache value, so after each rebuild it holds only the apps found
		// installed during that rebuild.
		CacheUtil.getInstance().saveAppData("appstore_apk_info", sb.toString());
	}

	/**
	 * Rebuilds the full list, then keeps only rows whose name contains the query, compared
	 * case-sensitively. A null or empty query leaves the full list in place. A row whose name
	 * lookup throws is logged and dropped.
	 */
	public void searchApp(String appname) {
		if (oneLevelAppList != null) {
			processData();
			if (!TextUtils.isEmpty(appname)) {
				ArrayList<AppBean> temp = new ArrayList<AppBean>();
				for (int i = 0; i < oneLevelAppList.size(); i++) {
					try {
						if (oneLevelAppList.get(i).name.contains(appname)) {
							temp.add(oneLevelAppList.get(i));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The filtered rows go back into the same list object, since getItem, the holders
				// and success all read oneLevelAppList.
				oneLevelAppList.clear();
				oneLevelAppList.addAll(temp);
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return oneLevelAppList != null ? oneLevelAppList.size() : 0;
	}

	@Override
	public AppBean getItem(int position) {
		return oneLevelAppList != null ? oneLevelAppList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Any appType other than typeApk is rendered as an online app row.
		return oneLevelAppList.get(position).appType == typeApk ? typeApk : typeOnlineApp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		switch (currentType) {
		case typeApk:
			// APK rows ignore convertView and set no tag. Each bind therefore inflates a fresh
			// row, which gets a new holder and a new download listener.
			convertView = mInflater.inflate(R.layout.appstore_all_app_item_apk, null);
			ApkViewHolder mApkViewHolder = new ApkViewHolder(convertView, position);
			mApkViewHolder.setAppBean(getItem(position), position);
			mApkViewHolder.refresh();
			break;
		case typeOnlineApp:
		default:
			OnLineAppViewHolder mOnLineAppViewHolder;
			// ListView recycles a view only into a slot of the same view type, so the tag here is
			// always an OnLineAppViewHolder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.appstore_all_app_item_online_app, null);
				mOnLineAppViewHolder = new OnLineAppViewHolder(convertView, position);
				convertView.setTag(mOnLineAppViewHolder);
			} else {
				mOnLineAppViewHolder = (OnLineAppViewHolder) convertView.getTag();
			}
			mOnLineAppViewHolder.setAppBean(getItem(position), position);
			mOnLineAppViewHolder.refresh();
			break;
		}

		return convertView;
	}

	/**
	 * Shared part of both row kinds: the category header, the icon and the displayed name.
	 */
	private class ViewHolder {
		public AppBean entity;
		public int position;

		public LinearLayout appGroupTitleLl;
		public TextView appGroupTitleTv;
		public ImageView itemAllappIcon;
		public TextView itemAllappName;

		private ViewHolder(View convertView, int position) {

			// Reads the list directly at construction; setAppBean later overwrites the entity when
			// the row is rebound.
			entity = oneLevelAppList.get(position);
			this.position = position;
			appGroupTitleLl = (LinearLayout) convertView.findViewById(R.id.app_group_title_ll);
			appGroupTitleTv = (TextView) convertView.findViewById(R.id.app_group_title_tv);
			itemAllappIcon = (ImageView) convertView.findViewById(R.id.item_allapp_icon);
			itemAllappName = (TextView) convertView.findViewById(R.id.item_allapp_name);
		}

		public void setAppBean(AppBean entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		/**
		 * Shows the header only on the first row of each category run. Example: rows with
		 * categories [A, A, B] show headers at positions 0 and 2.
		 */
		public void refresh() {
			if (position == 0) {
				appGroupTitleLl.setVisibility(View.VISIBLE);
				appGroupTitleTv.setText(entity.appTypeName);
			} else if (TextUtils.equals(entity.appTypeName, oneLevelAppList.get(position - 1).appTypeName)) {
				appGroupTitleLl.setVisibility(View.GONE);
			} else {
				appGroupTitleLl.setVisibility(View.VISIBLE);
				appGroupTitleTv.setText(entity.appTypeName);
			}
			// Displays moduleName, while searchApp filters on name.
			itemAllappName.setText(entity.moduleName);
			// One placeholder image covers the empty URL, failed load and loading states, and
			// results are cached in memory and on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.appstore_app_loadfail)
					.showImageOnFail(R.drawable.appstore_app_loadfail)
					.showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
			ImageLoader.getInstance().displayImage(entity.moduleIco, itemAllappIcon,options);
		}
	}

	public class OnLineAppViewHolder extends ViewHolder {
		public Button itemAllappState;
		public View converView;
		public ImageView itemAllAppStateIv;

		public OnLineAppViewHolder(View convertView, int position) {
			super(convertView, position);
			this.converView = convertView;
			itemAllappState = (Button) converView.findViewById(R.id.item_allapp_state);
			itemAllAppStateIv = (ImageView) convertView.findViewById(R.id.item_allapp_state_iv);
		}

		@Override
		public void refresh() {
			super.refresh();
			// Clears the label and icon because this holder may be reused for another app.
			itemAllappState.setText("");
			itemAllAppStateIv.setVisibility(View.GONE);
			// Only the string "false" enables the toggle, and the call requires isDefaultAttion to
			// be non-null. Any other value leaves the row without a toggle.
			if (entity.isDefaultAttion.equals("false")) {
				itemAllAppStateIv.setVisibility(View.VISIBLE);
				// A status of 1 shows the cancel-follow label; any other status shows the follow
				// label.
				if (entity.status == 1) {
					itemAllappState.setText(R.string.appstore_attention_cancel);
					itemAllAppStateIv.setBackgroundResource(R.drawable.sh_apps_btn_checkbox_off);
				} else {
					itemAllappState.setText(R.string.appstore_attention);
					itemAllAppStateIv.setBackgroundResource(R.drawable.sh_apps_btn_checkbox_on);
				}

				converView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current label decides which request goes out, so the label acts as
						// the row's state. The position, button and icon are passed as extra args,
						// and success reads them back as args[0], args[1] and args[2].
						if (TextUtils
								.equals(mContext.get().getString(R.string.appstore_attention), itemAllappState.getText().toString())) {
							AppStoreNetWork.getInstance().sendRequest(
									new AttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId + "",
											CacheUtil.getInstance().getToken()), AllAppAdapter.this,
									position, itemAllappState, itemAllAppStateIv);
						} else {
							AppStoreNetWork.getInstance().sendRequest(
									new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(), entity.moduleId + ""),
									AllAppAdapter.this, position, itemAllappState, itemAllAppStateIv);
						}
					}
				});
			} else {
				// Replaces any toggle listener left on a recycled row, so tapping a non-toggleable
				// app sends nothing.
				converView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				itemAllAppStateIv.setVisibility(View.GONE);
			}
		}
	}



	/**
	 * Row for an installable APK: it shows the size and version, download progress, and a button
	 * whose action follows the task status and the install state.
	 */
	public class ApkViewHolder extends ViewHolder {
		public ProgressBar mProressBar;
		public TextView apkSizeTv;
		public Button mDownLoad;
		public DownloadTask downloadTask;
		public DownloadTaskListener listener;
		public String appCode;

		public ApkViewHolder(View convertView, int possition) {
			super(convertView, possition);

			mProressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			apkSizeTv = (TextView) convertView.findViewById(R.id.tvDownloadPerSize);
			mDownLoad = (Button) convertView.findViewById(R.id.btnDownload);
		}

		@Override
		public void setAppBean(AppBean entity, int position) {
			this.entity = entity;
			this.position = position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void refresh() {
			super.refresh();
			appCode = entity.appCode;

			// The progress bar stays hidden until refreshProgress sees a start or downloading
			// status.
			mProressBar.setVisibility(View.INVISIBLE);

			apkSizeTv.setText("版本： " + entity.version + " / "
					+ FileUtil.getFolderSize(entity.size));

			DownloadTask taskTemp = null;

			// Reuses the manager's task for this module id, so a running download keeps its
			// progress and status across rebinds.
			taskTemp = mDownloadManager.getTaskById(entity.moduleId);
			if (taskTemp == null) {
				// Builds a task that is not queued yet. The file is named after apkFileBase plus
				// ".temp", and the status is set to -2, which refreshProgress and the click
				// handler treat through their default branches.
				taskTemp = new DownloadTask(entity.installUrl);
				taskTemp.setId(entity.moduleId);
				taskTemp.setSaveDirPath(FileUtil.getApkDownloadPath());
				taskTemp.setFileName(apkFileBase(entity) + ".temp");
				taskTemp.setUrl(entity.installUrl);
				taskTemp.setId(entity.moduleId);
				taskTemp.setDownloadStatus(-2);
			} else {
				// A known task that is not complete but whose .temp file is gone has its database
				// record dropped. It is then reset to zero bytes and status -2, so the row offers
				// a fresh download.
				if(taskTemp.getDownloadStatus() != DownloadStatus.DOWNLOAD_STATUS_COMPLETED&&!new File(FileUtil.getApkDownloadPath()+ apkFileBase(entity) + ".temp").exists()) {
					mDownloadManager.deleteDownloadDBEntity(taskTemp.getId());
					taskTemp.setCompletedSize(0);
					taskTemp.setDownloadStatus(-2);
				}
			}
			// Must run before getListener below, which would otherwise return null or the listener
			// from an earlier bind.
			initListen();
			downloadTask = taskTemp;
			downloadTask.removeDownloadListener(null);
			downloadTask.addDownloadListener(getListener());

			// 状态为2时重新恢复下载任务
			if (downloadTask.getDownloadStatus() == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING) {
				mDownloadManager.resume(downloadTask.getId());
			}

			refreshProgress();

			// The install state overrides the label set by refreshProgress. If the app is
			// installed with the same versionName, the row shows open and the task is marked
			// completed. If the installed version differs, it shows upgrade. If the app is not
			// installed but the .apk file exists, it shows install.
			if (PackageUtils.isInstalled(mContext.get(), appCode)) {
				mProressBar.setVisibility(View.GONE);
				if(TextUtils.equals(PackageUtils.getVersionName(mContext.get(), appCode), entity.version)){
					mDownLoad.setText(R.string.appstore_open_app);
					downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
				}else{
					mDownLoad.setText(R.string.appstore_upgrade_app);
				}
			} else {
				if (new File(FileUtil.getApkDownloadPath() + apkFileBase(entity) + ".apk").exists()) {
					mProressBar.setVisibility(View.GONE);
					mDownLoad.setText(R.string.appstore_install_app);
					downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
				}
			}

			mDownLoad.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Each tap acts on the task's current status, and refreshProgress then
					// relabels the button from the new status.
					switch (downloadTask.getDownloadStatus()) {
					case DownloadStatus.DOWNLOAD_STATUS_INIT:
					case DownloadStatus.DOWNLOAD_STATUS_PREPARE:
						mDownloadManager.cancel(downloadTask);
						refreshProgress();
						break;
					case DownloadStatus.DOWNLOAD_STATUS_START:
					case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
						// Cancelling also zeroes the progress and sets status -2, so the next tap
						// falls into the default branch and queues the download again.
						mDownLoad.setText(R.string.statecontinue);
						mDownloadManager.cancel(downloadTask);
						downloadTask.setCompletedSize(0);
						downloadTask.setDownloadStatus(-2);
						refreshProgress();
						break;
					case DownloadStatus.DOWNLOAD_STATUS_ERROR:
						// apk暂时没有重试,直接下载
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
						// A completed task can mean three actions, and the button text chooses
						// between them. Install passes a cache entry in processData's format and
						// clears the database record once the installer has been launched.
						if (((Button) v).getText().equals(mContext.get().getString(R.string.appstore_install_app))) {
							String cacheString = "";
							cacheString = entity.moduleId + "|" + entity.appCode + "|" + entity.moduleName + "|" + entity.icoUrl;
							boolean isSuccess = installApk(mContext.get(),
									FileUtil.getApkDownloadPath() + apkFileBase(entity) + ".apk", cacheString);

							if (isSuccess) {
								try {
									mDownloadManager.deleteDownloadDBEntity(entity.moduleId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showInstallFail(downloadTask, "安装文件不存，是否重新下载？");
							}
						} else if (((Button) v).getText().equals(mContext.get().getString(R.string.appstore_open_app))) {
							// The install is checked again at tap time; if the app is gone, the
							// dialog offers to download it again.
							if (PackageUtils.isInstalled(mContext.get(), appCode)) {
								openApp(entity.appCode);
								try {
									mDownloadManager.deleteDownloadDBEntity(entity.moduleId);
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								showInstallFail(downloadTask, "应用已被卸载，重新下载");

							}
						} else {
							// Any other label on a completed task, such as download or upgrade,
							// starts a new download.
							restoreDownload(downloadTask);
						}
						break;
					case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
						mDownLoad.setText(R.string.statepaused);
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					default:
						restoreDownload(downloadTask);
						refreshProgress();
						break;
					}
				}
			});

		}

		/**
		 * Every callback stores the task it receives and posts refreshProgress through
		 * runOnUiThread, because that method touches views. The null check tests the weak
		 * reference itself, not its referent.
		 */
		private void initListen() {
			listener = new DownloadTaskListener() {
				@Override
				public void onPrepare(DownloadTask task) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
				@Override
				public void onStart(DownloadTask task) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
				@Override
				public void onDownloading(DownloadTask task) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
				@Override
				public void onPause(DownloadTask task) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
				@Override
				public void onCancel(DownloadTask task) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
				@Override
				public void onCompleted(DownloadTask task) {
					downloadTask = task;
					// The .temp file is renamed to .apk before the refresh is posted, so
					// refreshProgress finds the .apk and shows install. The path joins the
					// directory and file name with no separator, so the directory path must end
					// with one.
					File downloadFile=new File(task.getSaveDirPath()+task.getFileName());
					String downloadName=task.getFileName().replace(".temp",".apk");
					downloadFile.renameTo(new File(task.getSaveDirPath()+downloadName));
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								refreshProgress();
								if (mDownloadAdapterOperater != null) {
									mDownloadAdapterOperater.downloadFinish(position, downloadTask);
								}

							}
						});
					}
				}
				@Override
				public void onError(DownloadTask task, final int errCode) {
					downloadTask = task;
					if (mContext != null) {
						((AllAppActivity) (mContext.get())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshProgress();
							}
						});
					}
				}
			};
		}

		/**
		 * Progress runs from 0 to 10000 in hundredths of a percent. For example, 2,500,000 of
		 * 10,000,000 bytes gives 2500. The 10000L constant forces long arithmetic so that large
		 * byte counts cannot overflow an int. A total size of zero shows 0 and avoids a division
		 * by zero.
		 */
		public void refreshProgress() {
			if (downloadTask.getToolSize() != 0) {
				int progress = (int) (downloadTask.getCompletedSize() * 10000L / downloadTask.getToolSize());
				mProressBar.setProgress(progress);
			} else {
				mProressBar.setProgress(0);
			}
			switch (downloadTask.getDownloadStatus()) {
			case DownloadStatus.DOWNLOAD_STATUS_ERROR:
				mDownLoad.setText(R.string.stateretry);
				break;
			case DownloadStatus.DOWNLOAD_STATUS_INIT:
			case DownloadStatus.DOWNLOAD_STATUS_PREPARE:
				mDownLoad.setText(R.string.statewaiting);
				break;
			case DownloadStatus.DOWNLOAD_STATUS_START:
			case DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING:
				mDownLoad.setText(R.string.statecancel);
				mProressBar.setVisibility(View.VISIBLE);
				break;
			case DownloadStatus.DOWNLOAD_STATUS_COMPLETED:
				mProressBar.setVisibility(View.GONE);
				// If the same version is installed, the row shows open. If a different version is
				// installed and the .apk is present, it shows install. Otherwise it shows
				// download.
				if (PackageUtils.isInstalled(mContext.get(), appCode)) {
					if(TextUtils.equals(PackageUtils.getVersionName(mContext.get(), appCode), entity.version)){
						mDownLoad.setText(R.string.appstore_open_app);
					}else if (new File(FileUtil.getApkDownloadPath() + apkFileBase(entity) + ".apk").exists()){
						mDownLoad.setText(R.string.appstore_install_app);
					}else{
						mDownLoad.setText(R.string.statedownload);
					}
				} else if (new File(FileUtil.getApkDownloadPath() + apkFileBase(entity) + ".apk").exists()){
					mDownLoad.setText(R.string.appstore_install_app);
					downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
				}else{
					mDownLoad.setText(R.string.statedownload);
				}
				break;
			// A paused task is cancelled in the manager, and the row falls back to a plain
			// download label.
			case DownloadStatus.DOWNLOAD_STATUS_PAUSE:
				mDownLoad.setText(R.string.statedownload);
				mDownloadManager.cancel(downloadTask);
				mProressBar.setVisibility(View.GONE);
				break;
			// This branch also handles status -2 and repeats the installed and file checks from
			// refresh, so a reset task still shows open, upgrade or install where they apply.
			default:
				mProressBar.setVisibility(View.GONE);
				if (PackageUtils.isInstalled(mContext.get(), appCode)) {
					mProressBar.setVisibility(View.GONE);
					if(TextUtils.equals(PackageUtils.getVersionName(mContext.get(), appCode), entity.version)){
						mDownLoad.setText(R.string.appstore_open_app);
						downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
					}else{
						mDownLoad.setText(R.string.appstore_upgrade_app);
					}
				} else {
					if (new File(FileUtil.getApkDownloadPath() + apkFileBase(entity) + ".apk").exists()) {
						mProressBar.setVisibility(View.GONE);
						mDownLoad.setText(R.string.appstore_install_app);
						downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_COMPLETED);
					}else{
						mDownLoad.setText(R.string.statedownload);
					}
				}
				break;
			}
		}

		public DownloadTaskListener getListener() {
			return listener;
		}



		private void setListener(DownloadTaskListener listener) {
			this.listener = listener;
		}
	}
	/**
	 * 安装apk应用
	 *
	 * @param context
	 * @param file    apk文件路径
	 */

	public boolean installApk(Context context, String file,String cachString) {
	    // Returns false only when the file is missing. Otherwise it returns true once the package
	    // installer activity has been started, not once the app is installed. It also appends the
	    // entry to the cached installed list. Example: the cache "12|a.b|Mail|u1" plus the entry
	    // "34|c.d|Chat|u2" becomes "12|a.b|Mail|u1;34|c.d|Chat|u2".
	    boolean isSuccess=false;
	    File apkfile = new File(file);
	    if (!apkfile.exists()) {
			isSuccess=false;
		}else{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
			context.startActivity(i);
			isSuccess=true;
			String appResult = CacheUtil.getInstance().getAppData("appstore_apk_info");
			if (!TextUtils.isEmpty(appResult)) {
				appResult += ";" + cachString;
			}else{
				appResult = cachString;
			}
			CacheUtil.getInstance().saveAppData("appstore_apk_info", appResult);
		}
		return isSuccess;

	}

	private void showInstallFail(DownloadTask downloadTask, String message) {
		// A final copy so that the anonymous button listener can capture the task.
		final DownloadTask downloadTask2 = downloadTask;
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mContext.get());
		customBuilder.setTitle("提示").setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				restoreDownload(downloadTask2);
				dialog.dismiss();
			}
		});
		customBuilder.create().show();
	}

	@Override
	public void success(final String responseString, final Response response, final Object... args) {
		try {
			((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject(responseString);
						if (json.get("code") != null && TextUtils.equals("1000", json.getString("code"))) {
							Button itemAllappState = null;
							ImageView itemAllAppStateIv = null;
							int position = 0;
							if (args.length > 2) {
								itemAllappState = (Button) args[1];
								itemAllAppStateIv = (ImageView) args[2];
								position = (Integer) args[0];
							}
							// Starts at -1, so a tag matching neither request also triggers the
							// list refresh below.
							long result = -1;
							if (response.request().tag().equals(AttentionAppRequest.class.getSimpleName())) {
								itemAllappState.setText(R.string.appstore_attention_cancel);
								oneLevelAppList.get(position).status = 1;
								itemAllAppStateIv.setBackgroundResource(R.drawable.sh_apps_btn_checkbox_off);
								result = ModuleDBUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId + "", true);
							} else if (response.request().tag().equals(CancelAttentionAppRequest.class.getSimpleName())) {
								itemAllappState.setText(R.string.appstore_attention);
								itemAllAppStateIv.setBackgroundResource(R.drawable.sh_apps_btn_checkbox_on);
								oneLevelAppList.get(position).status = 0;
								result = ModuleDBUtil.getInstance().updateModuleStauts(oneLevelAppList.get(position).moduleId + "", false);
							}
							// A database update returning zero or less leads to a request for the
							// full followed-app list, so local state can be rebuilt from the
							// server.
							if (result <= 0) {
								// 数据库更新失败 直接拉取最新列表
								AppStoreNetWork.getInstance().sendRequest(new AttentionAppListRequest());
							}
						} else {
							DialogUtil.showToast(mContext.get(), "操作失败");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failed request only dismisses the progress dialog. The toggle label changes only in
	 * success, so a failure leaves the label unchanged.
	 */
	@Override
	public void fail(int code, String message, Object... objs) {
		try {
			((AllAppActivity) mContext.get()).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					DialogUtil.getInstance().cancelProgressDialog();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 打开应用
	 */
	private void openApp(String packageName) {

		// Launches the package's launcher activity, bringing an existing task to the front and
		// clearing activities above it.
		PackageManager packageManager = mContext.get().getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		mContext.get().startActivity(intent);
	}

	/**
	 * The task is cancelled before the capacity check, so a request that is refused also leaves
	 * the task cancelled. Example: with three or more tasks in the current list, only the toast
	 * appears and nothing is queued.
	 */
	private void restoreDownload(DownloadTask downloadTask) {
		this.mDownloadManager.cancel(downloadTask);// 先取消,再重新加入下载
		if (mDownloadManager.getCurrentTaskList().size() > 2) {
			Toast.makeText(mContext.get(), "最多可同时下载两个任务", Toast.LENGTH_SHORT).show();
		} else {
			downloadTask.setDownloadStatus(DownloadStatus.DOWNLOAD_STATUS_INIT);
			mDownloadManager.addDownloadTask(downloadTask);
		}
	}

	/**
	 * 下载文件名（不含扩展名），只取最后一级名称
	 */
	private String apkFileBase(AppBean bean) {
		// Wrapping the text in File and calling getName keeps only the last path segment, so a
		// slash in the name cannot redirect the download. Example: moduleName "Tools/Mail" with
		// version "1.2" gives "Mail1.2".
		return new File(bean.moduleName + bean.version).getName();
	}

	private void resumeDownload(DownloadTask downloadTask) {
		// Resumes by id, so it relies on the manager already holding a task under that id.
		mDownloadManager.resume(downloadTask.getId());
	}

	/**
	 * NetWorkObserver is a singleton that keeps a reference to this adapter. Calling this when the
	 * screen closes stops responses from reaching a destroyed activity.
	 */
	public void onDestroy() {
		NetWorkObserver.getInstance().removeObserver(this, CancelAttentionAppRequest.class);
		NetWorkObserver.getInstance().removeObserver(this, AttentionAppRequest.class);
	}

}
