/*
 * Shows the signed-in user's "mine" panel (name, account, avatar, cache size and version label)
 * and handles its actions. Tapping a row opens the info, settings, about or feedback screen; cache
 * clearing runs on a background task after a confirm dialog; update checks go through
 * ICUpdateUtil; logout goes through a confirm dialog. The fragment registers as a NetWorkObserver
 * for MineContactInfo in onCreate and unregisters in onDestroyView. In between, success parses the
 * contact-detail JSON into the shared data field, and initUserInfoData draws the avatar from that
 * field. onResume refreshes the cache size, the account and the avatar each time the panel comes
 * to the front.
 */
package com.velnevik.icolleague2.cmp.mine.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.activity.AboutActivity;
import com.velnevik.icolleague2.cmp.mine.activity.FeedbackActivity;
import com.velnevik.icolleague2.cmp.mine.activity.MineInfoActivity;
import com.velnevik.icolleague2.cmp.mine.activity.SettingActivity;
import com.velnevik.icolleague2.cmp.mine.controller.impl.ICMineController;
import com.velnevik.icolleague2.cmp.mine.service.request.MineContactInfo;
import com.velnevik.icolleague2.cmp.mine.service.response.ContactDetailNewBean;
import com.velnevik.icolleague2.cmp.mine.service.response.UpdateResponseBean;
import com.velnevik.icolleague2.cmp.mine.service.response.UserInfoResponse;
import com.velnevik.icolleague2.cmp.mine.util.ICUpdateUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.CustomWrapContentDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.velnevik.ui.pattern.LockCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.DecimalFormat;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 我的
 */
public class MineFragment extends BaseFragment implements NetWorkCallback {
    /**
     * Captured once in onCreate and used for intents, dialogs, Picasso and file paths. The click
     * handlers cast it to BaseMainFragmentActivity, so the host must be that type or those
     * handlers throw ClassCastException.
     */
    private FragmentActivity activity;
    /**
     * 个人信息-布局/头像/名字/账号
     */
    private RelativeLayout mSelfInfoLayout;
    private TextView mNameTv;//姓名

    /**
     * Stays null until a successful MineContactInfo response arrives. It is sent as the USER_INFO
     * extra to MineInfoActivity, so that extra may be null, and initUserInfoData draws no avatar
     * while it is null or has an empty userId.
     */
    private ContactDetailNewBean.DataEntity data;

    /**
     * 缓存已清除的标识
     */
    private boolean flag;

    /**
     * 设置布局
     */
    private LinearLayout mSettingLayout;

    /**
     * 清除缓存布局
     */
    private RelativeLayout mClearCacheLayout;

    /**
     * 帮助与反馈
     */
    private RelativeLayout mFeedbackLayout;
    /**
     * 当前版本布局
     */
    private RelativeLayout mCheckUpdateLayout;


    /**
     * 关于布局
     */
    private LinearLayout mAboutLayout;

    /**
     * 退出键
     */
    private TextView mLogoutTv;


    /**
     * Cancelled in onPause and onDestroyView whenever it is non-null.
     */
    private CustomWrapContentDialog updateDialog;

    /**
     * 清理缓存提示框
     */
    private CustomDialog cleanDialog;

    /**
     *个人信息的头像
     */
    private RoundedImageView mHeadIv;

    /**
     * 账号
     */
    private TextView mNameNumTv;

    private UserInfoResponse.UserInfo mUserInfo;


    /**
     * 缓存大小
     */
    private TextView mCacheTv;

    /**
     * 版本号
     */
    private TextView mNewVerTv;
    /**
     * Request code for MineInfoActivity; onActivityResult matches on it to decide whether to
     * reload the avatar.
     */
    public static final int REQUEST_DETAIL_CODE = 1010;


    @Override
    public void initController() {
        // Puts the mine controller singleton into the shared ICContext, where code that reads the
        // context can reach it.
        ICContext.getInstance().setMineController(ICMineController.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        initController();
        // Paired with removeObserver in onDestroyView, so success and fail are only delivered
        // between these two lifecycle points.
        NetWorkObserver.getInstance().addObserver(this, MineContactInfo.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // initView must run before initListeners, since the listeners are set on the fields that
        // initView assigns.
        initView(view);
        initListeners();
        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the cache size and avatar reflect changes
        // made in the screens this fragment opened.
        initData();
    }



    private void  initData(){
        // Any exception from the size calculation or the cache lookups is printed, and the
        // remaining steps of the refresh are skipped.
        try {
            mCacheTv.setText(getCacheSize());
            mCacheTv.setText(getCacheSize());
            mNameNumTv.setText(CacheUtil.getInstance().getUserName());
            // Passing false reloads the avatar from the network and bypasses Picasso's caches;
            // nothing happens until data has been filled by success.
            initUserInfoData(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取缓存大小
     * 计算imageload缓存、图片临时文件和附件目录的大小
     * @return
     */
    private String getCacheSize(){
        // Adds up three directories: the ImageLoader disk cache, the image temp path and
        // DIRPATH_FILE. The app cache and WebView folders that clearCache also deletes are not
        // part of this total.
        String fileSizeStr = "";
        File headImgDir = ImageLoader.getInstance().getDiskCache()
                .getDirectory();
        // 图片临时文件
        File cameraPhotoDir = new File(FileUtil.getImageTempPath());
        long fileSize = FileUtil.getFileSize(headImgDir)+FileUtil.getFileSize(cameraPhotoDir);
        File attachDir  = new File(FileUtil.DIRPATH_FILE);
        fileSize = fileSize + FileUtil.getFileSize(attachDir);

        // Converts bytes to megabytes. For example, 1,572,864 bytes gives 1.5, formatted as
        // "1.50M". For 524,288 bytes the value is 0.5; "#.00" formats it as ".50" with no leading
        // digit, so a "0" is prepended to give "0.50M". Zero bytes becomes "0.00M".
        double l = (double)fileSize/1024/1024;
        if (fileSize == -1) {
            fileSizeStr = "0M";
        } else {
            DecimalFormat df = new DecimalFormat("#.00");
            String s = df.format(l);
            if (l < 1) {
                fileSizeStr = "0"+s+"M";
            } else {
                fileSizeStr = s+"M";
                Log.i("testLog","getCacheSize fileSizeStr : "+fileSizeStr);
            }
        }

        return fileSizeStr;
    }

    /**
     * Called from doInBackground, so it runs off the main thread. It clears both ImageLoader
     * caches, the temp images, the feedback files, the app cache directory, the crash logs and the
     * WebView databases, then recursively removes the WebView and cache folders under the app's
     * data directory.
     */
    private void clearCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
        //缓存图片上传文件
        FileUtil.deleteFiles(FileUtil.getImageTempPath());
        //帮助反馈文件删除
        FileUtil.deleteFiles(FileUtil.DIRPATH_FILE);

        File file = activity.getCacheDir();
        if (file != null && file.exists() && file.isDirectory()) {
            // These entries are deleted non-recursively, and File.delete returns false for a
            // non-empty directory, so nested folders survive this loop until the recursive
            // deleteFile calls further down.
            for(File item : file.listFiles()) {
                item.delete();
            }
            file.delete();
        }
        //删除crash文件
        FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getCrashLogPath());
        try {
            // Wrapped in its own try so that a failure here does not stop the directory deletions
            // that follow.
            activity.deleteDatabase("webview.db");
            activity.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File webviewCacheDir = new File(activity.getCacheDir().getAbsolutePath()+"/webviewCache");
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        // getFilesDir().getParent() is the app's data directory, which holds the app_webview,
        // app_database and cache folders deleted below.
        File webviewDir = new File(activity.getFilesDir().getParent()+"/app_webview");
        if (webviewDir.exists()) {
            deleteFile(webviewDir);
        }
        File webviewDBDir = new File(activity.getFilesDir().getParent()+"/app_database");
        if (webviewDBDir.exists()) {
            deleteFile(webviewDBDir);
        }
        File cacheDirDir = new File(activity.getFilesDir().getParent()+"/cache");
        if (cacheDirDir.exists()) {
            deleteFile(cacheDirDir);
        }
    }

    /**
     * 删除文件目录
     * @param file
     */
    public void deleteFile(File file) {

        if (file.exists()) {//判断文件是否存在
            if (file.isFile()) {//判断是否是文件
                file.delete();//删除文件
            } else if (file.isDirectory()) {//否则如果它是一个目录
                File[] files = file.listFiles();//声明目录下所有的文件 files[];
                for (int i = 0; i < files.length; i++) {//遍历目录下所有的文件
                    deleteFile(files[i]);//把每个文件用这个方法进行迭代
                }
            }
            file.delete();//删除文件夹
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        // Binds each field to its view in fragment_mine; every later use of these fields assumes
        // this has already run from onCreateView.
        mSelfInfoLayout = (RelativeLayout) view.findViewById(R.id.mine_self_layout);
        mHeadIv = (RoundedImageView) view.findViewById(R.id.mine_head_img);
        mNameTv = (TextView) view.findViewById(R.id.mine_name);
        mNameNumTv = (TextView) view.findViewById(R.id.mine_num);
        mHeadIv.setCornerRadius(100f);

        mSettingLayout = (LinearLayout) view.findViewById(R.id.mine_setting_layout);
        mClearCacheLayout = (RelativeLayout) view.findViewById(R.id.mine_clear_layout);
        mCacheTv = (TextView) view.findViewById(R.id.mine_cache_tv);
        mCheckUpdateLayout = (RelativeLayout) view.findViewById(R.id.mine_update_layout);
        mFeedbackLayout = (RelativeLayout) view.findViewById(R.id.mine_feedback_layout);
        mNewVerTv = (TextView) view.findViewById(R.id.mine_curr_version);
        mAboutLayout = (LinearLayout) view.findViewById(R.id.mine_about_layout);
        mLogoutTv = (TextView) view.findViewById(R.id.mine_logout_tv);

    }

    /**
     * 每个控件监听事件管理
     */
    private void initListeners() {
        // Opens MineInfoActivity for a result with the current data and user id; the reply comes
        // back through onActivityResult with REQUEST_DETAIL_CODE.
        mSelfInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, MineInfoActivity.class);
                intent.putExtra("USER_INFO", data);
                intent.putExtra("userid", CacheUtil.getInstance().getUserId());
                startActivityForResult(intent, REQUEST_DETAIL_CODE);
                // After 300 ms the host's slide menu is toggled. The settings, about and feedback
                // rows below follow the same pattern.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainFragmentActivity) activity).toggleSlideMenu();
                    }
                }, 300);
            }
        });

        mSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainFragmentActivity) activity).toggleSlideMenu();
                    }
                }, 300);
            }
        });
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AboutActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainFragmentActivity) activity).toggleSlideMenu();
                    }
                }, 300);
            }
        });
        mFeedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FeedbackActivity.class);
                startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseMainFragmentActivity) activity).toggleSlideMenu();
                    }
                }, 300);
            }
        });
        mClearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When flag is true, only a toast is shown and no dialog or cleanup runs.
                if (flag) {
                    Toast.makeText(getActivity(), "缓存已清除", Toast.LENGTH_SHORT).show();
                } else {
                    // A new AsyncTask is built on each click because an AsyncTask instance can
                    // only be executed once. It shows a progress dialog, runs clearCache in the
                    // background, then dismisses the dialog and recomputes the size label on the
                    // main thread.
                    AsyncTask<String, Void, Void> clean = new AsyncTask<String, Void, Void>() {
                        @Override
                        protected void onPreExecute() {
                            DialogUtil.getInstance().showProgressDialog(activity, "清除缓存中...");
                        }

                        @Override
                        protected Void doInBackground(String... params) {
                            clearCache();

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            DialogUtil.getInstance().cancelProgressDialog();
                            mCacheTv.setText(getCacheSize());
                        }
                    };
                    // Kept in a field so onDestroyView can cancel a dialog that is still open.
                    cleanDialog = null;
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
                    customBuilder.setTitle("提示").setMessage("是否清除缓存？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cleanup starts only on confirm; choosing cancel leaves every file in
                            // place.
                            clean.execute("");
                            dialog.dismiss();
                        }
                    });
                    cleanDialog = customBuilder.create();
                    cleanDialog.show();
                }
            }
        });
        mCheckUpdateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the response says an update is available, only the version label changes:
                // it shows "新版本：" plus appVersion, or a single space when appVersion is null.
                // Otherwise a "latest version" dialog with a single confirm button is shown.
                ICUpdateUtil.sendUpdateRequest(new ICUpdateUtil.ICUpdateCallback() {
                    @Override
                    public void onUpdate(UpdateResponseBean bean) {
                        if (bean.data.updatable) {
                            mNewVerTv.setText(bean.data.appVersion != null ? "新版本：" + bean.data.appVersion : " ");
                        } else {
                            CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
                            customBuilder.setTitle("当前已是最新版本").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            customBuilder.create().show();
                        }
                    }
                });
            }
        });

        mLogoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogout();
            }
        });

    }

    /**
     * @description 显示退出提示框
     */
    private void showLogout() {
        // On confirm, the message controller is logged out if one is registered, then the lock
        // cache and CacheUtil data are cleared, then the login screen is started and the host
        // activity is finished. An exception at any step is printed and skips the steps after it,
        // including dismissing the dialog.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
        customBuilder.setTitle("温馨提示");
        customBuilder.setMessage("确定退出当前用户吗？");
        customBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {

                    if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().logoutIC(activity);
                    }

                    LockCache.clearData(activity);

                    CacheUtil.getInstance().clearData();
                    Intent intent = new Intent();
                    // The login activity is named by a string, so this module needs no
                    // compile-time reference to the class.
                    intent.setClassName(activity.getPackageName(), "com.velnevik.icolleague2.icinit.activity.LoginActivity");
                    startActivity(intent);
                    // Finishing the host keeps the signed-in main screen from remaining on the
                    // back stack behind the login screen.
                    activity.finish();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        CustomDialog dialogw = customBuilder.create();
        dialogw.show();
    }


    /**
     * 头像
     * @param isCache 加载是否使用缓存的标识符
     */
    private void initUserInfoData(boolean isCache) {
        try {
            if (data != null && !TextUtils.isEmpty(data.userId)) {
                if (isCache) {
                    Picasso.with(activity).load(ConfigUtil.getInst().getDownloadContactHeadUrl(data.userId)).placeholder(R.drawable.mine_default_man).into(mHeadIv);
                } else {
                    Picasso.with(activity).invalidate(Uri.parse(ConfigUtil.getInst().getDownloadContactHeadUrl(CacheUtil.getInstance().getUserId())));
                    Picasso.with(activity).load(ConfigUtil.getInst().getDownloadContactHeadUrl(data.userId)).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).placeholder(R.drawable.mine_default_man).into(mHeadIv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only REQUEST_DETAIL_CODE is handled. When the returned intent carries refresh=true, the
     * avatar is reloaded bypassing the cache; a missing extra counts as false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_DETAIL_CODE://个人信息
                if (data != null) {
                    Boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh) {
                        initUserInfoData(false);
                    }

                }
                break;
        }
    }

    /**
     * Closes any open update dialog so it is not left showing once the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        if (updateDialog != null) {
            updateDialog.cancel();
        }
        super.onPause();

    }

    /**
     * Dialogs are cancelled before the view is torn down, and the observer registration made in
     * onCreate is removed here.
     */
    @Override
    public void onDestroyView() {
        if (updateDialog != null) {
            updateDialog.cancel();
        }
        if (cleanDialog != null) {
            cleanDialog.cancel();
        }
        NetWorkObserver.getInstance().removeObserver(this, MineContactInfo.class);
        super.onDestroyView();
    }


    /**
     * Callbacks may arrive off the main thread, so UI work is posted with runOnUiThread. A
     * callback that arrives after detach finds no activity and is ignored, and only responses
     * whose request tag text equals "MineContactInfo" are handled.
     */
    @Override
    public void success(final String responseString, Response response, Object... args) {
        if (getActivity() != null) {
            try {
                Request request = response.request();
                if (request != null) {
                    if (!TextUtils.isEmpty(responseString) && TextUtils.equals(request.tag().toString(), "MineContactInfo")) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!TextUtils.isEmpty(responseString)) {
                                        // On success, data is replaced and the name is updated
                                        // only when it is non-empty, so an empty name keeps the
                                        // previous text. The avatar is then loaded with caching
                                        // allowed.
                                        ContactDetailNewBean detailNewBean = new Gson().fromJson(responseString, ContactDetailNewBean.class);
                                        if (null != detailNewBean) {
                                            if (detailNewBean.success) {
                                                data = detailNewBean.data;
                                                if (!TextUtils.isEmpty(data.userName)) {
                                                    mNameTv.setText(data.userName);
                                                }
                                                initUserInfoData(true);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void fail(final int errorCode, String message, Object... args) {
        // Like success, a failure that arrives after detach finds no activity and is dropped.
        final FragmentActivity currentActivity = getActivity();
        if (currentActivity == null) {
            return;
        }
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For error codes 7002, 1011 or 1010, the registered message controller logs out
                // with an extra argument of 0; all other error codes are ignored.
                if (errorCode == 7002 || errorCode == 1011 || errorCode == 1010) {//用户异常退出
                    if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().logoutIC(currentActivity, 0);
                    }
                }
            }
        });

    }
}
