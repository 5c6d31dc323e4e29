/*
 * The work-desktop tab: a four-wide draggable grid of subscribed modules, a banner carousel and a
 * header bar. In onCreate it subscribes to changes of the "moduletbl" table, and onDestroy
 * unsubscribes. Each change arrives in onChange and reloads the adapter on the UI thread, and a
 * successful attention-list request also goes through onChange. The isEditState flag is shared by
 * the grid's click and long-click handlers, the header buttons and the back handler. Outside edit
 * mode, taps launch modules according to their type. In edit mode, taps uninstall or unsubscribe
 * them. Starting an uninstall sets refresh, and onResume then reloads the grid.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.activity.AllAppActivity;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppStoreDynamicAdapter;
import com.velnevik.icolleague2.cmp.appstore.adapter.PmdAdapter;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppMsgController;
import com.velnevik.icolleague2.cmp.appstore.controller.impl.ICAppStoreController;
import com.velnevik.icolleague2.cmp.appstore.drggridview.DynamicGridView;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.IAppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.CancelAttentionAppRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppStoreDBObserver;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.OnBack;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomDialog;
import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

public class AppStoreFragment3 extends BaseFragment implements
		 IAppStoreDBObserver,OnBack {

	/**
	 * Request code for AllAppActivity; onActivityResult reloads whenever this code comes back,
	 * whatever the result code.
	 */
	private final static int APPS_MANAGER = 100;

	private BaseMainFragmentActivity activity;
	private ImageButton mMoreLeftBtn;
	private ImageButton imageButton;
	private TextView mRightButton;
	private Boolean isEditState = false;

    private CustomDialog cleanDialog;


	private DynamicGridView gridView;

	private AppStoreDynamicAdapter mAdapter;
	/**
	 * Set just before handing a package to the system uninstaller. onResume reloads the grid once
	 * and clears the flag, so the removal shows after the user returns.
	 */
	private boolean refresh;

	@Override
	public void initController() {
		// Registers this module's message and store controllers in the shared context so other
		// parts can reach them. The tab bar calls this before the page is attached, so the
		// databases are opened with the application context.
		ICContext.getInstance().setAppMsgController(ICAppMsgController.getInstance(ICContext.getInstance().getAndroidContext())).
				setAppStoreController(ICAppStoreController.getInstance());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Table-change callbacks arrive in onChange; the same table name must be passed to
		// removeObserver in onDestroy.
		AppStoreDBObserver.getInstance().addObserver(this, "moduletbl");

		// The host must be a BaseMainFragmentActivity, or this cast throws.
		activity = (BaseMainFragmentActivity) getActivity();
		
		// Registers this fragment as the back handler, so onBackClick can leave edit mode before
		// the activity handles the back press.
		activity.setOnBack(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		 View layout = inflater.inflate(R.layout.fragment_app_store_fragment3,
                container, false);
		
		iniHeadView(layout);
		// 工作台轮播图（跑马灯），点击打开其目标页
		RollPagerView rollPagerView = (RollPagerView) layout.findViewById(R.id.roll_view_pager);
		PmdAdapter pmdAdapter = new PmdAdapter(rollPagerView);
		pmdAdapter.setmOnItemClick(new RollPagerView.RollPagerOnItemClick() {
			@Override
			public void onItemClick(int position, String targetUrl, String summary) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("OA_NAME", summary);
				intent.putExtra("OA_URL", targetUrl);
				getActivity().startActivity(intent);
			}
		});
		rollPagerView.setAdapter(pmdAdapter);
		gridView = (DynamicGridView) layout.findViewById(R.id.dynamic_grid);

		// The adapter starts with an empty list; loadData fills it before the grid is attached.
		mAdapter = new AppStoreDynamicAdapter(activity, new ArrayList<ModuleVo>(),
				4);

		mAdapter.setOnItemOperate(onItemOperate);
		
		mAdapter.loadData();
		
		gridView.setAdapter(mAdapter);
		gridView.setOnDragListener(new DynamicGridView.OnDragListener() {

			@Override
			public void onDragStarted(int position) {
			}

			@Override
			public void onDragPositionsChanged(int oldPosition, int newPosition) {

			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				//判断是否是“添加应用” 按钮
				if(!TextUtils.equals("添加应用",((ModuleVo)mAdapter.getItem(position)).getName())){
					
					// The adapter gets the edit flag first so tiles draw in edit style, then the
					// grid starts edit mode at the pressed cell, then the header swaps its more
					// button for the "完成" button.
					mAdapter.setIsEditState(true);
					gridView.startEditMode(position);
					
					isEditState = true;
					imageButton.setVisibility(View.GONE);
					mRightButton.setVisibility(View.VISIBLE);
				}
				// Returning true consumes the long press, so no item click fires for the same
				// gesture, including on the add tile.
				return true;
			}
		});
		
		gridView.setOnTouchInvalidPositionListener(new DynamicGridView.OnTouchInvalidPositionListener() {
			@Override
			public boolean onTouchInvalidPosition(int motionEvent) {
				// Touching a spot that is not a tile leaves edit mode.
				cancelEdit();
				return true;
			}
		});

		//工作桌面点击监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Any exception in the dispatch below is caught and printed, so one bad module
				// cannot crash the page.
				try {
                    ModuleVo module = (ModuleVo) mAdapter.getItem(position);


					if(!TextUtils.equals("添加应用",module.getName())){
						
						//编辑界面
						if(isEditState){

							// Edit mode: type "1" maps to 0 and starts an uninstall of the local
							// package. Every other type shows the delete dialog, unless its
							// default-attention flag is "true".
							int switchCode = -1;
							switch (module.getType()) {
								case "1"://本地插件（默认）
									switchCode = 0;
									break;
								default:
									break;
							}
							
							switch (switchCode) {
							case 0:
								refresh = true;
								PackageUtils.uninstall(getActivity(), module.getAppCode());
								break;
							default:
								//此模块是必订
								if(!module.getIsDefaultAttion().equals("true")){
									showDialog(module);
							    }
								break;
						    }
							
					  //非编辑  （默认）
						}else{

							// Normal mode: type "1" maps to 0 and launches the installed package,
							// type "5" maps to 1 and is resolved by keyword, and any other type
							// opens as a web page.
							int switchCode = -1;
							switch (module.getType()){
								case "1"://本地插件（默认）
									switchCode = 0;
									break;
								case "5": //三方应用包
									switchCode = 1;
									break;
								default:
									break;
							}
							
							switch (switchCode) {
							case 0:
								try {
									PackageManager packageManager = getActivity().getPackageManager();
									// For a package that is not installed the lookup returns null,
									// and the failure from starting it lands in this catch, which
									// shows the install hint.
									Intent intent = packageManager.getLaunchIntentForPackage(module.getAppCode());
									getActivity().startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getActivity(), "请先下载安装此应用", Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								// For this type the install URL field holds a keyword, not a URL.
								startActivityIntentByKeyword(module.getInstallUrl());
								break;
							default:
							// Web modules need a network connection; the install URL is sent both
							// as the page URL and as OA_INSTALL_URL.
							if (NetWorkUtil.isNetworkConnected(activity)) {

								Intent intent = new Intent(getActivity(), WebActivity.class);
								intent.putExtra("OA_NAME", module.getName());
								intent.putExtra("OA_APPID", module.getId());
								intent.putExtra("OA_URL", module.getInstallUrl());
								intent.putExtra("OA_INSTALL_URL", module.getInstallUrl());
								getActivity().startActivity(intent);
							} else {
								Toast.makeText(activity, "网络连接出问题....", Toast.LENGTH_SHORT).show(); 

							}
								break;
							}
						}
					}else{//点击加号
						
						// The add tile opens the full app list only outside edit mode.
						if(!isEditState){
							goToAllAppActivity();
						}
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					
				}
			}
		});
		
		// Fetches the subscription list, then calls cancelEdit to put the header in its default
		// state. cancelEdit uses the grid, the adapter and both header buttons, so it must run
		// after they are all set up.
		getAttentionList();
		
		cancelEdit();
		
		return layout;
	}

	/**
	 * Does nothing when offline. On success it reloads from local data through onChange, and
	 * failures are ignored.
	 */
	private void getAttentionList(){
		if (NetWorkUtil.isNetworkConnected(activity)) {
			AppStoreNetWork.getInstance().sendRequest(new AttentionAppListRequest(), new NetWorkCallback() {
				@Override
				public void success(String responseString, Response response, Object... formats) {
					onChange();
				}

				@Override
				public void fail(int errorCode, String message, Object... formats) {

				}
			});
        }
	}


	
	/**
	 * Confirmation dialog: "删除" unsubscribes through chageStatus, and "取消" only dismisses.
	 */
	private void showDialog(final ModuleVo module) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(activity);
		customBuilder
				.setTitle("温馨提示")
				.setMessage("是否删除" + module.getName() + "？")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								chageStatus(module);
								dialog.dismiss();
							}
						});
		
		cleanDialog = customBuilder.create();
		cleanDialog.show();
	}

	/**
	 * Handles the adapter's delete action with the same type rules as an edit-mode tap.
	 */
	private AppStoreDynamicAdapter.OnItemOperate onItemOperate = new AppStoreDynamicAdapter.OnItemOperate() {
        @Override
        public void onDelete(ModuleVo moduleVo) {
			switch (moduleVo.getType()){
				case "1"://本地插件（默认）
					refresh = true;
					PackageUtils.uninstall(getActivity(), moduleVo.getAppCode());
					break;
				default:
					//此模块是必订
					if(!moduleVo.getIsDefaultAttion().equals("true")){
						showDialog(moduleVo);
					}
					break;
			}
        }
    };
	
	@Override
		public void onResume() {
			super.onResume();
		if(refresh){
			if(mAdapter!=null){
				mAdapter.loadData();
				refresh = false;
			}
		}
		}
	
	@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if(!hidden){
				getAttentionList();
			if((null!=mAdapter&&mAdapter.getCount()==1)){
				onChange();
				}
			}
		}

	public void chageStatus(final ModuleVo module){

		// The request carries the cached user name and the module id converted to a string.
		AppStoreNetWork.getInstance().sendRequest(new CancelAttentionAppRequest(CacheUtil.getInstance().getUserName(), module.getId() + ""), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... formats) {
				// The response is handled on the UI thread because it shows a toast through the
				// activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject json = new JSONObject(responseString);
							//取消订阅成功
							if(json.get("result")!=null&&json.getInt("result")==2000){
								ModuleDBUtil.getInstance().updateModuleStauts(module.getId() + "", false);
							}else{
								DialogUtil.showToast(activity, "操作失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}



			@Override
			public void fail(int errorCode, String message, Object... formats) {
				if(getActivity()!=null||activity==null){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
						}
					});
				}
			}
		});
	}
	
	
	
	/**
	 * Sets up the header: the left button leaves edit mode if it is on and otherwise opens the
	 * side menu, the more button opens the full app list, and the "完成" text button leaves edit
	 * mode.
	 */
	private void iniHeadView(View layout){
	
		imageButton = (ImageButton)layout.findViewById(R.id.header_bar_btn_more);
		imageButton.setVisibility(View.VISIBLE);
		TextView textView = (TextView) layout.findViewById(R.id.header_bar_tv_title);
		textView.setText("工作桌面");
		mMoreLeftBtn = (ImageButton)layout.findViewById(R.id.header_bar_btn_more_left);
		mMoreLeftBtn.setVisibility(View.VISIBLE);
		mMoreLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isEditState){
					cancelEdit();
					return;
				}
				activity.showLeftMenu();
			}
		});
		
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToAllAppActivity();
			}
		});

		mRightButton = (TextView) layout.findViewById(R.id.header_bar_tv_more);
		mRightButton.setText("完成");
		mRightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelEdit();
			}
		});
	}

	private void goToAllAppActivity(){
		Intent i = new Intent(activity,AllAppActivity.class);
		// Started for a result so that returning from the list reloads the grid in
		// onActivityResult.
		startActivityForResult(i,APPS_MANAGER);
	}

	/**
	 * Leaving edit mode resets the flag, the grid, the adapter and the header together, so the
	 * four always agree.
	 */
	private void cancelEdit(){
		isEditState = false;
		gridView.stopEditMode();
		mAdapter.setIsEditState(isEditState);
		mRightButton.setVisibility(View.GONE);
		imageButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads local data and refetches subscriptions, because the user may have changed
		// subscriptions in the list screen.
		if(requestCode == APPS_MANAGER){
			mAdapter.loadData();
			getAttentionList();
		}
	}
	
	@Override
	public void onChange() {
		// This can be called before the view exists or from a non-UI thread, so it returns early
		// without an activity or adapter and otherwise posts the reload to the UI thread.
		if(activity==null||null == mAdapter){
			return;
		}
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdapter.loadData();
				
			}
		});
	}

	@Override
	public void onDestroy() {
		AppStoreDBObserver.getInstance().removeObserver(this,"moduletbl");
		super.onDestroy();
	}

	@Override
	public boolean onBackClick() {
		// Returns true only when the back press was used up by leaving edit mode; otherwise the
		// activity handles it.
		boolean isHandle = false;
		if(isEditState){
			cancelEdit();
			isHandle = true;
		}
		return isHandle;
	}

	public void startActivityIntentByKeyword(String tagetKeyword) {
		// Only the cloud-disk keyword is handled, and only when a cloud-disk controller is
		// registered; any other keyword does nothing.
		if (TextUtils.equals(tagetKeyword, "velnevik.pluginapp.clouddisk")) {
			if(ICContext.getInstance().getCloudDistController() != null) {
				ICContext.getInstance().getCloudDistController().loginCloudDisk(getActivity());
			}

		}
	}
}
