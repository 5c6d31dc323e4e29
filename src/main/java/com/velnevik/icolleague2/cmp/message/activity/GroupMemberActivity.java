/*
 * Shows the members of one chat, read from the local chat-member table, and lets a manager switch
 * the list into delete, set-admin or transfer modes. It sends member-management and group-transfer
 * requests over the network. Responses come in through receive(), which is registered in onCreate,
 * and are passed to MyHandler. MyHandler matches each management response to its cached request by
 * sequence number, then updates the list, the title count and the local table. The adapter holds
 * the current mode, which setMode changes from the intent extra, the bottom dialog, the header
 * button and the back key. mPosition and messageSparseArray carry state from sendMemberRequest to
 * the handler.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MemberListAdapter;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MemberLevel;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.request.ManageChatMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.TransferChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberResponse;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.TransferChatResponse;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群成员管理页面
 */
public class GroupMemberActivity extends BaseActivity implements IMessageObserver, AdapterView.OnItemClickListener{
	private TextView headerBarLeftTv; // actionbar 顶部标题返回键
	private TextView headerBarTvTitle; // actionbar 顶部标题
	private TextView headerBarRightTv; // actionbar 顶部完成键
	private ListView memberListView;
	/**
	 * Boxed flags are null until initData assigns them, so initData must run before initHeaderBar
	 * or showDialog reads them.
	 */
	private Boolean showManagerButton; //是否显示 + -按钮
	private Boolean showSetManagerButton; //是否显示设置管理员按钮
	/**
	 * Row count of the local table when initData ran; it is used only for the first title, and
	 * after a kick the title is rebuilt from adapter.getCount().
	 */
	private int memberTotal; //成员总数
	private String chatId;
	private String roomType;//判断是哪种类型的群
	private String userId;//本用户ID
	/**
	 * Stays null when the current user has no row in the table, which isManager() checks for.
	 */
	private MemberListVo thisMemberVo;//本用户的vo
	private List<MemberListVo> list;
	private MemberListAdapter adapter;
	private CustomDialog dialog = null;
	// netty
	private MyHandler myHandler = new MyHandler(this); // 将此handler传递给子线程使用
	/**
	 * Adapter position passed to the latest sendMemberRequest, which the kick response uses to
	 * find the member; it is reset to -1 after a kick is handled.
	 */
	private int mPosition = -1; // 记录位置用于删除
	public static final String GROUP_TOTAL = "GROUP_TOTAL";
	/**
	 * Created lazily in sendMemberRequest and keyed by request sequence, so a response can be
	 * traced back to the request that caused it.
	 */
	private SparseArray<Message> messageSparseArray; // 发送请求的缓存

	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive;
	 * messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<GroupMemberActivity> mActivity;

		public MyHandler(GroupMemberActivity groupMemberActivity) {
			this.mActivity = new WeakReference<GroupMemberActivity>(groupMemberActivity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			GroupMemberActivity groupMemberActivity = mActivity.get();
			if (groupMemberActivity != null) {
				// receive() is the only shown sender to this handler, and it always puts a
				// protocol Message in obj.
				Message message = (Message) msg.obj;
				message.getResponse();
				switch (message.getType().getNumber()) {

					case 30: // 管理成员
						ManageChatMemberResponse manageChatMember = message.getResponse().getManageChatMember();
						// The request is looked up at the response sequence minus one; for
						// example, a response carrying 42 finds the request cached under 41.
						Message localMsg = groupMemberActivity.messageSparseArray.get(message.getSequence() - 1);
						if(localMsg != null) {
							ManageChatMemberRequest request = localMsg.getRequest().getManageChatMember();
							ManageChatMemberType manageChatMemberType = request.getManageChatMemberType();
							ChatMemberDBUtil instance = null;
							if (manageChatMemberType == ManageChatMemberType.KickMember) {
								// The member is read before mPosition is reset. The adapter row is
								// removed only for positions above 0, while the table row is
								// deleted in every kick case.
								MemberListVo memberListVo = groupMemberActivity.list.get(groupMemberActivity.mPosition);
								if (groupMemberActivity.mPosition > 0) {
									groupMemberActivity.adapter.removeItem(groupMemberActivity.mPosition);
								}
								groupMemberActivity.mPosition = -1;
								instance = ChatMemberDBUtil.getInstance();
								instance.deleteChatMember(groupMemberActivity.chatId, memberListVo.getMemberId());
								// The count is taken after the removal, so the title reflects the
								// shrunken adapter.
								groupMemberActivity.headerBarTvTitle.setText("成员管理( " + groupMemberActivity.adapter.getCount() + " )");
								//更新成员总数的标识
							}

							if (manageChatMemberType == ManageChatMemberType.CancelAdmin) {
								// Only the stored level changes here; the list row keeps its old
								// level until initData rebuilds the list.
								groupMemberActivity.handleManager(request, MemberLevel.LEAGUER.getValue());
							}
							if (manageChatMemberType == ManageChatMemberType.SetAdmin) {
								groupMemberActivity.handleManager(request, MemberLevel.ADMIN.getValue());
							}
							// Closes the progress dialog that sendMemberRequest opened, once a
							// cached request has been matched.
							DialogUtil.getInstance().cancelProgressDialog();
						}

						break;
					case 28: // 转让群组
						TransferChatResponse transferChat = message.getResponse().getTransferChat();
						String info = transferChat.getInfo();
						DialogUtil.getInstance().cancelProgressDialog();
						break;
					default:
						// 错误包或者其他
						break;
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// (观察者注册)
		MessageSubject.getInstance().addObserver(this, MSG.TransferChat_Response);
		MessageSubject.getInstance().addObserver(this, MSG.ManageChatMember_Response);
		setContentView(R.layout.activity_group_member);
		chatId = getIntent().getStringExtra("CHAT_ID");
		roomType = getIntent().getStringExtra("ROOM_TYPE");
		userId = CacheUtil.getInstance().getUserId();
		// findViews must come first because initData touches headerBarRightTv and memberListView.
		// initData must precede initHeaderBar, which reads the flags and memberTotal that initData
		// sets.
		findViews();
		initListener();
		initData();
		initHeaderBar();
	}

	/**
	 * Also run when the header shows "complete": it rebuilds the list from the table, creates a
	 * new adapter and resets the mode from the intent extra.
	 */
	private void initData() {
		showManagerButton = false;
		showSetManagerButton = false;
		// 聊天成员放到ChatMemberEntity表中，从其中来获取成员名称
		ChatMemberDBUtil chatMemberDBUtil = ChatMemberDBUtil.getInstance();
		ArrayList<ChatMemberEntity> chatMemberEntities = chatMemberDBUtil.queryChatMemberList(chatId);
		memberTotal = chatMemberEntities.size();
		list = new ArrayList<MemberListVo>();
		if (chatMemberEntities != null) {
			if (memberTotal > 0) {
				for (ChatMemberEntity entity : chatMemberEntities) {
					MemberListVo memberListVo = new MemberListVo();
					String memberId = entity.getContactId();
					memberListVo.setMemberId(memberId);
					memberListVo.setMemberName(entity.getUserName());
					// Converts the stored level value into a MemberLevel through MemberListVo.
					MemberLevel entityLevel = memberListVo.getEntityLevel(entity.getLevel().getValue());
					memberListVo.setLevel(entityLevel);
					if (userId.equals(memberId)) {
						thisMemberVo = memberListVo;
					}
					list.add(memberListVo);
				}
			}

		}
		// Uses MemberListVo's natural ordering, so the row order is defined by that class.
		Collections.sort(list);

		// modeType值：0,浏览成员   1, 删除成员  2,设成员  3,转让群
		int manageMode = getIntent().getIntExtra("manageMode", 0);
		// In transfer mode both flags stay false, so initHeaderBar also leaves the right button
		// hidden.
		if (manageMode == 3) {
			// 转让群直接返回
			headerBarRightTv.setVisibility(View.GONE);
		} else {
			// For any manager, both room-type branches give the same result: the +/- button is
			// shown and set-admin is hidden. Only a COLLEAGUE room whose current user is OWNER
			// enables set-admin.
			if (isManager()) {
				headerBarRightTv.setVisibility(View.VISIBLE);
				if (ChatType.DISCUSS.toString().equals(roomType)) {
					showSetManagerButton = false; //不显示 管理员按钮
					showManagerButton = true; // 显示 +-按钮
				} else {
					showSetManagerButton = false; //不显示 管理员按钮
					showManagerButton = true; // 显示 +-按钮
				}

				if (ChatType.COLLEAGUE.toString().equals(roomType) && thisMemberVo.getLevel() == MemberLevel.OWNER) {
					showSetManagerButton = true;//显示 管理员按钮
				}
			} else {
				this.showManagerButton = false; //不显示 +-按钮
				this.showSetManagerButton = false; // 不显示管理员按钮
			}
		}
		// The adapter receives thisMemberVo even when it is null, that is, when the user is not a
		// member.
		adapter = new MemberListAdapter(this, list, chatId, thisMemberVo);
		// 设置modeType
		setMode(manageMode);
		memberListView.setAdapter(adapter);
	}

	/**
	 * True for any level other than LEAGUER, such as OWNER or ADMIN, and false when the current
	 * user was not found.
	 */
	private boolean isManager() {
		return thisMemberVo != null && thisMemberVo.getLevel() != MemberLevel.LEAGUER;
	}

	@SuppressLint("NewApi")
	private void initListener() {

		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headerBarRightTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button text doubles as state: the manage label opens the action sheet, and
				// "complete" rebuilds everything through initData.
				if (headerBarRightTv.getText().equals(getString(R.string.create_group_member_manager))) {
					showDialog();
				}
				if (headerBarRightTv.getText().equals(getString(R.string.complete))) {
					initData();
				}
			}
		});
		memberListView.setOnItemClickListener(this);
	}

	/**
	 * Records the position for the handler, opens a progress dialog, then caches and sends a
	 * management request for the member at that adapter position.
	 */
	public void sendMemberRequest(int position, ManageChatMemberType manageChatMemberType) {
		mPosition = position;

		//初始化messageSparseArray数组
		if(messageSparseArray == null) {
			messageSparseArray = new SparseArray<Message>();
		}
		
		DialogUtil.getInstance().showProgressDialog(this);
		
		// Each request gets the next sequence from SequenceContext and is cached under it before
		// sending, so the response handler can find it.
		int nextRequestSequence = SequenceContext.getInstance().getNextRequestSequence();
		Message message = ManageChatMemberRequestTool.buildRequestBuild(manageChatMemberType, adapter.getItem(position).getMemberId(), chatId, nextRequestSequence);
		//将要发送的消息网络请求以sequence为key添加messageSparseArray
		messageSparseArray.put(nextRequestSequence, message);
		
		NetWork.getInstance().sendMessage(message);
	}

	/**
	 * The positive button builds and sends the transfer, shows a toast and closes the page. The
	 * negative button builds a request without sending it, dismisses the dialog and closes the
	 * page.
	 */
	private void showTransferDialog(final String memberId, final String memberName) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setTitle("转让群组").setMessage("确定将群主身份转让给" + memberName + "?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				TransferChatRequestTool.buildTransferChatRequest(chatId, memberId);
				dialog.dismiss();
				finish();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Message message = TransferChatRequestTool.buildTransferChatRequest(chatId, memberId);
				NetWork.getInstance().sendMessage(message);
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "请等待" + memberName + "接受群转让申请", Toast.LENGTH_LONG).show();
				finish();
			}
		});

		// Kept in a field so onDestroy can dismiss it if the activity goes away while it is
		// showing.
		dialog = customBuilder.create();
		dialog.show();
	}

	private void findViews() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
		memberListView = (ListView) findViewById(R.id.member_list);

	}

	private void initHeaderBar() {
		if (showManagerButton) {
			headerBarRightTv.setVisibility(View.VISIBLE);
		} else {
			headerBarRightTv.setVisibility(View.GONE);
		}
		headerBarLeftTv.setVisibility(View.VISIBLE);
		// The title count comes from memberTotal, which initData set.
		headerBarTvTitle.setText(getString(R.string.group_member_manager) + "( " + memberTotal + " )");
		headerBarRightTv.setText(R.string.create_group_member_manager);

	}

	protected void showDialog() {
		final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
		LinearLayout layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.member_manage_dialog, null);
		// A minimum width larger than any screen makes the sheet stretch to the full dialog width.
		layout1.setMinimumWidth(10000);

		Button dialogDeleteGroup = (Button) layout1.findViewById(R.id.dialog_delete_group);
		Button dialogSetGroup = (Button) layout1.findViewById(R.id.dialog_set_group);
		Button dialogCancel = (Button) layout1.findViewById(R.id.dialog_cancel);
		// The set-admin option appears only for the owner of a COLLEAGUE room, per initData.
		if (showSetManagerButton == true) {
			//显示设置管理员操作项
			dialogSetGroup.setVisibility(View.VISIBLE);
		} else {
			//不显示设置管理员操作项
			dialogSetGroup.setVisibility(View.GONE);
		}
		if (ChatType.DISCUSS.toString().equals(roomType)) {
			dialogDeleteGroup.setText("删除工作组成员");
		} else {
			dialogDeleteGroup.setText(R.string.delete_colleague_member);
		}

		dialogDeleteGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option switches the adapter mode (1 delete, 2 set, 0 browse) and closes the
				// sheet.
				setMode(1);
				dlg.dismiss();
			}
		});

		dialogSetGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(2);
				dlg.dismiss();
			}
		});

		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(0);
				dlg.dismiss();
			}
		});

		// 设置对话框显示在底部
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		// Applies the changed position and gravity to the dialog window.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setContentView(layout1);
		dlg.show();
	}

	/**
	 * 设置浏览的模式 modeType值：0,浏览成员 1,删除成员 2,设成员 3,转让群
	 * 
	 * @param modeType 浏览的模式
	 */
	private void setMode(int modeType) {
		// The adapter holds the mode. The header shows the manage label only in mode 0; every
		// other mode shows "complete".
		adapter.setManageMode(modeType);
		if (modeType == 0) {
			headerBarRightTv.setText(R.string.create_group_member_manager);
		} else {
			headerBarRightTv.setText(R.string.complete);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The menu key opens the action sheet for managers only and is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (isManager()) {
				showDialog();
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adapter.getManageMode() == 3) {
				return super.onKeyDown(keyCode, event);
			} else {
				// In delete or set mode, back returns to browse mode instead of closing; in browse
				// or transfer mode, the default back handling runs.
				if (adapter.getManageMode() != 0) {
					setMode(0);
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops receive() from posting to the handler after the page is gone.
		MessageSubject.getInstance().removeObserver(this, MSG.ManageChatMember_Response);
		MessageSubject.getInstance().removeObserver(this, MSG.TransferChat_Response);
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> prent, View view, int position, long id) {
		// In set mode, a tap toggles the row checkbox and records its state by position in the
		// adapter's status map.
		if (adapter.getManageMode() == 2) {
			MemberListAdapter.ViewHolder holder = (MemberListAdapter.ViewHolder) view.getTag();
			holder.choiceMember.toggle();
			adapter.getCheckStatus().put(position, holder.choiceMember.isChecked());
		}
		if (adapter.getManageMode() == 3) {
			MemberListVo memberListVo = list.get(position);
			// A transfer is offered only when the tapped member's level differs from the user's
			// own. For example, an owner tapping an admin gets the dialog, while tapping a row of
			// the same level does nothing.
			if (!thisMemberVo.getLevel().toString().equals(memberListVo.getLevel().toString())) {
				String memberId = memberListVo.getMemberId();
				MemberListAdapter.ViewHolder holder = (MemberListAdapter.ViewHolder) view.getTag();
				String memberName = holder.memberListName.getText().toString();
				showTransferDialog(memberId, memberName);
			}
		}
		if (adapter.getManageMode() == 1) {
			MemberListAdapter.ViewHolder tag = (MemberListAdapter.ViewHolder) view.getTag();
		}
	}

	private void complete() {
	}

	private void handleManager(ManageChatMemberRequest request, int memberLevel) {
		// The chat and user ids come from the request rather than the activity fields, so the row
		// changed is the one the request named.
		String chatId = request.getChatId();
		String userId = request.getUserId();
		ContentValues contentValues = new ContentValues();
		contentValues.put("member_level", memberLevel);
		ChatMemberDBUtil.getInstance().updateChatMember(contentValues, userId, chatId);
	}

	@Override
	public void receive(Message message) {
		// Wraps the protocol message and posts it to myHandler, so views are changed on the
		// handler's thread rather than on the caller's thread.
		android.os.Message msg = new android.os.Message();
		msg.obj = message;
		myHandler.sendMessage(msg);
	}
}
