/*
 * Collects a feedback form: the user picks an app from a popup list, writes an opinion and
 * attaches photos from the camera or a single-pick gallery, then everything is posted as one
 * FeedBackRequest. The photo grid is backed by dataList, whose last entry is kept as an "add"
 * tile, while mPhotoBeans holds the same photos in the same order for the full-screen viewer.
 * Results from the camera, the gallery and the viewer all come back through onActivityResult,
 * which inserts new photos before the add tile or rebuilds the grid after deletions. The submit
 * outcome arrives through this activity's success and fail callbacks, which are registered with
 * NetWorkObserver in onCreate and removed in onDestroy.
 */
package com.velnevik.icolleague2.cmp.mine.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.mime.R;
import com.velnevik.icolleague2.cmp.mine.adapter.FeedbackAppListAdapter;
import com.velnevik.icolleague2.cmp.mine.adapter.ImageListAdapter;
import com.velnevik.icolleague2.cmp.mine.bean.PhotoBean;
import com.velnevik.icolleague2.cmp.mine.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.mine.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.mine.service.request.FeedBackRequest;
import com.velnevik.icolleague2.cmp.mine.view.CustomGridView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;
import com.velnevik.icolleague2.view.ActionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements NetWorkCallback {
	private TextView mBackTv;
	private TextView mTitleTv;
	private TextView mVersionTv;
	private TextView mAppTv;
	private EditText mOpinionEt;
	private CustomGridView mGridView;
	private PopupWindow mPopupWindow;
	private FeedbackAppListAdapter mFeedbackAppListAdapter;
	// 要发送的view图片适配器
	private ImageListAdapter mImageAdapter;
	// 要发送的图片视图数据
	private List<Image> dataList = new ArrayList<Image>();

	/**
	 * Same photos as dataList without the add tile, in the same order, so a grid position doubles
	 * as an index into this list for LookPicActivity.
	 */
	private ArrayList<PhotoBean> mPhotoBeans = new ArrayList<PhotoBean>();
	/**
	 * Set only by picking an entry in the app popup; submit refuses to send until it is set.
	 */
	private AppInfoVo mModuleVo;
	/**
	 * Request codes for the viewer and the gallery picker; the camera uses the literal code 6 in
	 * gotoCamera.
	 */
	public final int LOOK_PIC = 1020;
	public final int SELECT_PIC = 1010;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sh_activity_feedback);
		// Routes FeedBackRequest results to this activity's success and fail; the matching removal
		// is in onDestroy.
		NetWorkObserver.getInstance().addObserver(this, FeedBackRequest.class);
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mAppTv = (TextView) findViewById(R.id.app_tv);
		mTitleTv.setText("意见反馈");

		mOpinionEt = (EditText) findViewById(R.id.opinion_et);
		mGridView = (CustomGridView) findViewById(R.id.gridview);

		mBackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mAppTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter exists from getData onward, so this branch depends on whether the
				// app list has been loaded; an empty list triggers a fetch whose success opens the
				// popup.
				if (null != mFeedbackAppListAdapter && mFeedbackAppListAdapter.getCount() > 0) {
					showAppList();
				} else {
					getAttentionData();
				}

			}
		});

		findViewById(R.id.submit_feedback_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		getData();
	}

	private void getData() {
		mFeedbackAppListAdapter = new FeedbackAppListAdapter(FeedbackActivity.this);

		// Placeholder tile with no path; it stays last in dataList and opens the photo choice when
		// tapped.
		Image bean = new Image(null, "add", 1);
		dataList.add(bean);

		mImageAdapter = new ImageListAdapter(this, dataList);

		mGridView.setAdapter(mImageAdapter);

		// Column width needs the grid's measured width, which is only known after layout, so the
		// sizing runs in a one-shot layout listener.
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						int width = mGridView.getWidth();
						// Width is zero before the first real layout; returning here keeps the
						// listener attached for the next pass.
						if (width <= 0) {
							return;
						}
						int desireSize = getResources().getDimensionPixelOffset(R.dimen.mine_image_size);
						// Fits as many columns of the desired size as possible, at least one, then
						// shares the width minus the gaps among them; for example width 1000, size
						// 200 and space 10 give 5 columns of (1000 - 4*10)/5 = 192.
						int numCount = Math.max(1, width / desireSize);
						// （GridView的宽度）= 每列宽度 × 列数 + 每列之间间距 × (列数 - 1)
						int columnSpace = getResources().getDimensionPixelOffset(R.dimen.mine_space_size);
						int columnWidth = (width - (columnSpace * (numCount - 1))) / numCount;
						mImageAdapter.setItemSize(columnWidth);
						mImageAdapter.notifyDataSetChanged();
						// The listener is removed after the first successful sizing; API 16
						// renamed the removal method, hence the version branch.
						if (Build.VERSION.SDK_INT >= 16) {
							mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The last position is the add tile; any other position is a photo whose index
				// matches mPhotoBeans, so the viewer opens at that photo.
				if (arg2 == dataList.size() - 1) {
					showChoice();
				} else {
					Intent intent = new Intent(FeedbackActivity.this,
							LookPicActivity.class);
					intent.putExtra("images", mPhotoBeans);
					intent.putExtra("index", arg2);
					startActivityForResult(intent, LOOK_PIC);
				}

			}
		});
	}

	private void submit() {
		if (mModuleVo == null) {
			Toast.makeText(FeedbackActivity.this, "请选择应用", Toast.LENGTH_SHORT).show();
			return;
		}
		List<File> list = new ArrayList<File>();
		// Only entries with a path become files, which skips the add tile whose path is null.
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				if (!TextUtils.isEmpty(dataList.get(i).path)) {
					File file = new File(dataList.get(i).path);
					list.add(file);
				}
			}
		}
		// DeviceUtils is initialised with this context before its getters are read below.
		DeviceUtils.init(this);
		String url = ConfigUtil.getInst().getFeedBackUrl();
		// Insertion order is kept, so fields are sent in the order they are put; "filename"
		// carries the list of attached files, which may be empty.
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("filename", list);
		map.put("content", mOpinionEt.getText().toString().trim());
		map.put("deviceModel", DeviceUtils.getIMEI());
		map.put("osVersion", DeviceUtils.getRelease());
		map.put("osName", DeviceUtils.getOS());
		map.put("userCode", CacheUtil.getInstance().getUserName());
		map.put("userName", CacheUtil.getInstance().getChineseName());

		map.put("subAppVersion", mModuleVo.getVersionName());
		map.put("subAppCode", mModuleVo.getAppCode());
		map.put("subAppName", mModuleVo.getAppName());
		map.put("appVersion", PackageUtils.getVersionName(this));
		map.put("appCode", this.getPackageName());
		map.put("appName", this.getString(R.string.app_name));

		// The dialog is dismissed in success or fail, which receive this request's result through
		// the observer registered in onCreate.
		DialogUtil.getInstance().showProgressDialog(this, "上传中...");
		NetWork.getInstance().sendRequest(new FeedBackRequest(map, url));
	}

	private void showChoice() {
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem("拍照", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoCamera(FeedbackActivity.this, null);
			}
		});
		actionSheet.addMenuItem("相册选择", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotoPicImg(FeedbackActivity.this);
			}
		});
		actionSheet.show();
	}

	private void getAttentionData() {
		// Fetches the app list with its own callback, so its result does not reach this activity's
		// success or fail.
		NetWork.getInstance().sendRequest(new AttentionAppListRequest(CacheUtil
				.getInstance().getUserName(), "android_phone",""), new NetWorkCallback() {

			@Override
			public void success(final String responseString, Response response, Object... agrs) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Runs on the UI thread because it feeds the adapter and opens the popup;
						// a parse error only prints a stack trace, and the progress dialog is
						// cancelled either way.
						if (!TextUtils.isEmpty(responseString)) {
							try {
								AllAppListBean allAppListBean = new Gson().fromJson(responseString, AllAppListBean.class);
								mFeedbackAppListAdapter.loadData(allAppListBean);
								showAppList();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						DialogUtil.getInstance().cancelProgressDialog();
					}
				});
			}

			@Override
			public void fail(int errorCode, String errorMsg, Object... args) {

			}
		});
	}

	// 在mAppTv下方弹出应用列表的popupWindow
	private void showAppList() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.sh_activity_feedback_app_list_popu, null);
		// The popup takes the width of mAppTv and drops down directly beneath it.
		mPopupWindow = new PopupWindow(contentView, mAppTv.getWidth(),
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.color.transparent));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(mAppTv, 0, 0);

		ListView list = (ListView) contentView.findViewById(R.id.listview);
		// Only reached if the adapter was never created; a new one is filled through its
		// no-argument loadData before being attached.
		if (null == mFeedbackAppListAdapter) {
			mFeedbackAppListAdapter = new FeedbackAppListAdapter(FeedbackActivity.this);
			mFeedbackAppListAdapter.loadData();
		}
		list.setAdapter(mFeedbackAppListAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The chosen item becomes the app that submit reports on and is shown as the
				// label.
				mModuleVo = mFeedbackAppListAdapter
						.getItem(arg2);
				mAppTv.setText(mModuleVo.getAppName());
				mPopupWindow.dismiss();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays empty unless a camera or gallery result supplies a photo; an empty path ends the
		// method after the switch.
		String path = "";
		switch (requestCode) {
			case 6:
				// Camera results are read from the path gotoCamera stored in CacheUtil before
				// launching, not from the returned Intent.
				path = CacheUtil.getInstance().getCameraPhotoPath();
				break;

			case SELECT_PIC:
				if (data != null) {
					// The gallery is limited to one pick, so only the first returned path is used.
					ArrayList<String> list = data
							.getStringArrayListExtra("select_result");
					if (list != null && !list.isEmpty()) {
						if (!TextUtils.isEmpty(list.get(0))) {
							path = list.get(0);
						}
					}
				}
				break;
			case LOOK_PIC:
				if (data != null) {
					// The grid is rebuilt only when the viewer deleted something: the add tile
					// first, then each returned photo inserted before it, with mPhotoBeans
					// replaced by the returned list.
					if (data.getBooleanExtra("refresh", false)) {

						if (dataList == null) {
							dataList = new ArrayList<Image>();
							mImageAdapter.setDataList(dataList);
						}
						dataList.clear();
						Image bean = new Image(null, "add", 1);
						dataList.add(bean);

						ArrayList<PhotoBean> list = (ArrayList<PhotoBean>) data
								.getSerializableExtra("images");
						if (list != null) {
							mPhotoBeans.clear();
							mPhotoBeans.addAll(list);
							for (int i = 0; i < list.size(); i++) {
								Image bean0 = new Image(list.get(i).sourcePath, "",
										System.currentTimeMillis());
								// Inserting at size - 1 keeps the add tile last; for example [add]
								// becomes [A, add] and then [A, B, add].
								dataList.add(dataList.size() - 1, bean0);
							}
							mImageAdapter.notifyDataSetChanged();
						}
					}
				}

				break;
			default:
				break;
		}
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Checked after the path test because the camera path is set even when the capture was
		// cancelled, so a cancelled capture or pick adds nothing.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		Image bean = new Image(path, "", System.currentTimeMillis());
		if (dataList == null) {
			dataList = new ArrayList<Image>();
			mImageAdapter.setDataList(dataList);
		}
		// Adds the photo before the add tile and appends the matching PhotoBean, keeping both
		// lists aligned by index.
		dataList.add(dataList.size() - 1, bean);

		PhotoBean photoBean = new PhotoBean();
		photoBean.sourcePath = path;
		mPhotoBeans.add(photoBean);
		mImageAdapter.notifyDataSetChanged();

	}

	private void gotoCamera(Activity act, String loginName) {
		// 定义Intent
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String path = "";
		// The only caller passes null, so the file name is the current time in milliseconds plus
		// .jpg.
		if (!TextUtils.isEmpty(loginName)) {
			path = loginName + ".jpg";
		} else {
			path = System.currentTimeMillis() + ".jpg";
		}
		// 定义照片文件
		File saveFile = new File(FileUtil.getImageTempPath() + path);
		// 将照片文件转成可识别的Uri，并放入Intent
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(saveFile));
		// The full path is saved before launch so onActivityResult can find the photo under
		// request code 6.
		CacheUtil.getInstance().setCameraPhotoPath(saveFile.getAbsolutePath());
		act.startActivityForResult(intent, 6);
	}

	/**
	 * 选择一张图片
	 *
	 * @param act
	 */
	private void gotoPicImg(Activity act) {
		Intent intent = new Intent(act, MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", false);
		// max select image amount
		intent.putExtra("max_select_count", 1);
		// select mode (single)
		intent.putExtra("select_count_mode", 0);
		act.startActivityForResult(intent, SELECT_PIC);
	}

	/**
	 * Only a JSON "result" field equal to "success" shows the toast and closes the screen; any
	 * other value just dismisses the dialog, while unparsable text or a missing field shows the
	 * failure toast.
	 */
	@Override
	public void success(final String responseString, Response response, Object... agrs) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				try {
					JSONObject josn = new JSONObject(responseString);
					if (josn != null
							&& TextUtils.equals(josn.getString("result"), "success")) {
						Toast.makeText(FeedbackActivity.this, "成功收到反馈，已通知管理员！",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FeedbackActivity.this, "操作失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	public void fail(final int errorCode, final String message, Object... args) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				// These three codes log the user out through the message controller when one is
				// present; any other code shows a generic failure toast.
				if (errorCode == 7002 || errorCode == 1011 || errorCode == 1010) {
					if (ICContext.getInstance().getMessageController()!=null){
						ICContext.getInstance().getMessageController().logoutIC(FeedbackActivity.this,0);
					}
				} else {
					Toast.makeText(FeedbackActivity.this, "操作失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetWorkObserver.getInstance().removeObserver(this, FeedBackRequest.class);
	}
}
