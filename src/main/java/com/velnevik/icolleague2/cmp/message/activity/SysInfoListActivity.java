/*
 * Shows the locally stored system notifications as a list and keeps it current from pushed
 * protocol messages. onCreate registers the activity with MessageSubject for indication and
 * interactive-response messages. It then loads the rows from MessageDBUtil into a SysInfoAdapter
 * and builds a MyHandler that shares that adapter. receive() hands each protocol message to the
 * handler, but only while the static isActive flag is set, so list refreshes and toasts run on the
 * main thread where the handler was created. Tapping a row opens a detail or a display screen
 * based on its command type, and the "清空" header action deletes every stored row through a bottom
 * dialog.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SysInfoAdapter;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.model.MessageStatus;
import com.velnevik.icolleague2.cmp.message.model.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.InterActiveRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 消息通知的列表显示界面
 */
public class SysInfoListActivity extends BaseActivity implements IMessageObserver{
	
	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private ImageButton headerBarRightBtn;
	private TextView headerBarTvMore;
	private ListView mListView;
	/**
	 * Replaced with a fresh query result when the clear action runs; pushed updates give the
	 * adapter its own query result instead.
	 */
	public List<MessageUiVo> mDataList;
	private SysInfoAdapter mSysMsgAdapter;
	/**
	 * Created in initData; receive() reaches it only after onStart has set isActive.
	 */
	private MyHandler myHandler;
	
	/**
	 * Static, so it is shared across instances. It is set in onStart and cleared only in
	 * onDestroy, so messages are still handled while the screen is stopped.
	 */
	static boolean isActive = false;   // 活动是否活动中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysinfo_list);
		// Observers are registered before initData creates myHandler. That is safe because
		// receive() checks isActive, which stays false until onStart, so an early message is
		// dropped rather than posted to a null handler.
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
		// findViews must run first because initData attaches the adapter to mListView and
		// initHeaderBar uses the header views.
		findViews();
		initData();
		initHeaderBar();	
		initListener();
	}
	
	
	
	private void findViews(){
		headerBarLeftTv = (TextView)findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView)findViewById(R.id.header_bar_tv_title);
		headerBarRightBtn = (ImageButton)findViewById(R.id.header_bar_btn_more);
		headerBarTvMore = (TextView)findViewById(R.id.header_bar_tv_more);
		// This text view carries the clear action; initHeaderBar wires it to showDialog.
		headerBarTvMore.setVisibility(View.VISIBLE);
		headerBarTvMore.setText("清空");
		
		mListView = (ListView)findViewById(R.id.list);
	}
	
	private void initHeaderBar(){
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarRightBtn.setVisibility(View.GONE);
		headerBarTvTitle.setText(R.string.message_sys_info_list_title);
		headerBarRightBtn.setBackgroundResource(R.drawable.header_bar_right_home_seletor);
		headerBarTvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(SysInfoListActivity.this);
			}
		});
	}
	
	
	private void initData() {
		// 清除系统通知的未读角标
		clearSysMessageBadgeNum();
		mDataList = MessageDBUtil.getInstance().querySysMessageList();
		mSysMsgAdapter = new SysInfoAdapter(this,mDataList);
		// The handler is given the same adapter instance, so pushed updates refresh this list
		// directly.
		myHandler = new MyHandler(this,mSysMsgAdapter);
		mListView.setAdapter(mSysMsgAdapter);
	}

	
	private void initListener(){
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headerBarRightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 跳转到相应的界面
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row model comes from the row view's tag under R.id.tag_second, not from the
                // adapter position.
                MessageUiVo messageUiVo = (MessageUiVo) view.getTag(R.id.tag_second);
                // Only rows whose status equals MessageStatus.NONE react to a tap; rows with any
                // other status ignore it.
                if (messageUiVo.getMessageStatus() == MessageStatus.NONE.getValue()) {
                    // INVIT, TRANSFER_CHAT and APPLY open SysInfoDetailActivity and NOTIFY opens
                    // SysinfoShowActivity. Any other command type does nothing.
                    if (messageUiVo.getCommandType() == CommandType.INVIT || messageUiVo.getCommandType() == CommandType.TRANSFER_CHAT || messageUiVo.getCommandType() == CommandType.APPLY) {
                        Intent intent = new Intent(SysInfoListActivity.this, SysInfoDetailActivity.class);
                        intent.putExtra("MessageUiVo", messageUiVo);
                        startActivity(intent);
                    } else if (messageUiVo.getCommandType() == CommandType.NOTIFY) {
                        Intent intent = new Intent(SysInfoListActivity.this, SysinfoShowActivity.class);
                        // SysinfoShowActivity reads the row back with getSerializableExtra under
                        // this same key, so the two key strings must match.
                        intent.putExtra("MessageUiVo", messageUiVo);
                        startActivity(intent);
                    }
                }
            }
        });
	}
	
	
	//-------------------------------------------- 网络请求交互 begin --------------------------------
		
    /**
     * 发起网络交互请求 
     * @param requestId  请求id
     * @param request 交互状态
     */
    public void sendRequest(String requestId, IcolleagueProtocol.MessageRecord.MessageStatus request){
    	// This progress dialog is cancelled by MyHandler when either a type 32 or a type 1000
    	// message arrives.
    	DialogUtil.getInstance().showProgressDialog(this);
    	IcolleagueProtocol.Message message = InterActiveRequestTool.buildRequestMessage(requestId, request);
    	NetWork.getInstance().sendMessage(message);
    }
	
	//------------------------------------ 网络请求交互 end ----------------------------------------
	
	private void clearSysMessageBadgeNum() {
		MessageBizControl.getInstance().getUiControlBizServiceContext()
        .getChatRoomControlBizService().getChatRoomControlLocalService()
        .clearSysMessageBadgeNum();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		isActive = true;
	}
	
	@Override
	protected void onResume() {
		// Removing before adding means a resume does not stack a second response registration on
		// top of the one made in onCreate. Between onPause and onResume, interactive responses are
		// not delivered, but indications still are.
		MessageSubject.getInstance().removeObserver(this,IcolleagueProtocol.MSG.InterActive_Response);
		MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MessageSubject.getInstance().removeObserver(this,IcolleagueProtocol.MSG.InterActive_Response);
		MessageSubject.getInstance().removeObserver(this,IcolleagueProtocol.MSG.InterActive_Response);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		MessageSubject.getInstance().removeObserver(this,IcolleagueProtocol.MSG.InterActive_Response);
		MessageSubject.getInstance().removeObserver(this,IcolleagueProtocol.MSG.Message_Indication);
		// Clearing again on destroy also resets the badge for notifications that arrived while
		// this screen was open.
		clearSysMessageBadgeNum();
		isActive = false;
		super.onDestroy();
	}
	
		
	@Override
	public void receive(IcolleagueProtocol.Message message) {
		// Views are not touched here; the protocol message is wrapped in an android.os.Message and
		// queued. Nothing is queued when isActive is false.
		if (isActive) {
			android.os.Message msg = new android.os.Message();
			msg.obj = message;
			myHandler.sendMessage(msg);
		}
	}
	
	
	
	/**
	 * The activity is held only weakly, so a queued message does not keep a finished activity
	 * reachable. The adapter, however, is held strongly.
	 */
	public static class MyHandler extends Handler{
		
		private final WeakReference<Activity> mActivity;
		private SysInfoAdapter mSysMsgAdapter;
		
		public MyHandler(Activity activity,SysInfoAdapter sysMsgAdapter){
			mActivity = new WeakReference<Activity>(activity);
			mSysMsgAdapter = sysMsgAdapter;
		};
		
		@Override
		public void handleMessage(android.os.Message msg) {
			// If the activity has been collected, the message is silently dropped, including the
			// progress-dialog cancel.
			if (mActivity.get() != null){
				IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
				// Dispatches on the protocol type number; numbers other than 32 and 1000 are
				// ignored.
				switch (message.getType().getNumber()) {
					case 32:
			     		 // 系统通知响应处理结果
					     IcolleagueProtocol.Response response = message.getResponse();
					     String info = response.getInterActive().getInfo();
					     // On success the server-supplied info text is shown; on failure a fixed
					     // text is shown. The progress dialog is cancelled in both cases.
					     if(response.getResultFlag()){
					    	 DialogUtil.showToast(mActivity.get(), info);
					     } else {
					    	 DialogUtil.showToast(mActivity.get(), "请求失败");
					     }
					     DialogUtil.getInstance().cancelProgressDialog();
						break;
					case 1000:
						// 收到系统消息的刷新不会有会话消息的界面的刷新
						List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
						if (messageRecordList != null && !messageRecordList.isEmpty()){
							IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
							
							// Only record type 104 is handled; other record types leave the list
							// unchanged.
							switch (messageRecord.getType().getNumber()) {
								// 系统通知消息
								case 104:
						
									String pushType = messageRecord.getContent();
									// The record content is parsed as JSON into SysInfoBean. Its
									// id and value update the stored row, and the list is then
									// re-queried from the database and handed to the adapter.
									SysInfoBean sysInfoBean = new Gson().fromJson(pushType,SysInfoBean.class);
									MessageDBUtil.getInstance().updateSysMessageList(sysInfoBean.id, sysInfoBean.value); 
									// The database update above runs even when the activity is
									// destroyed; only the adapter refresh is skipped.
									if(!mActivity.get().isDestroyed()){
										mSysMsgAdapter.setData(MessageDBUtil.getInstance().querySysMessageList()); //判断界面destroy
									}
									
									break;
							}
						}
						DialogUtil.getInstance().cancelProgressDialog();
						break;
				}
			}
		}
		
	}
	
	
	/**
	 * Builds a bottom sheet from the shop_dialog layout. The confirm button is relabelled to the
	 * clear text, and the cancel button only dismisses.
	 */
	protected void showDialog(Context context) {
		final Dialog dlg;
		dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout;
		layout = (LinearLayout) inflater.inflate(R.layout.shop_dialog, null);
		layout.setMinimumWidth(10000);
		Button takeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
		takeBtn.setText("清空");
		Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
		takeBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes all stored notifications, then re-queries, so the adapter and mDataList
				// show whatever remains in storage.
				MessageDBUtil.getInstance().delSysMessageList();
				mDataList = MessageDBUtil.getInstance().querySysMessageList();
				mSysMsgAdapter.setData(mDataList);
				mSysMsgAdapter.notifyDataSetChanged();
				dlg.dismiss();
			}
		});

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// The window attributes are edited and pushed back through onWindowAttributesChanged
		// before the content is set and the dialog shown. BOTTOM gravity anchors the sheet to the
		// screen bottom.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// A tap outside the sheet dismisses it, the same as cancel.
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout);
		dlg.show();
	}
}
