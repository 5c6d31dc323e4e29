/*
 * Shows the chat room list of the messaging screen, opens the matching screen for a tapped room
 * and keeps the list up to date. Every refresh path ends in loadChatListData: protocol messages
 * delivered to receive(), the update-chat-list broadcast while resumed, returning from another
 * activity, becoming visible again, and a swipe delete. loadChatListData reloads chatRoomList from
 * the chat room local service and posts REFRESH_VIEW to MyHandler, which hands the list to the
 * adapter. Setup is split across callbacks: onCreateView creates the views, the observer
 * registration, the receiver and the handler. onActivityCreated then adds the adapter and
 * listeners, and onResume and onPause register and unregister the receiver.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchActivity;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoListActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MessageAdapter;
import com.velnevik.icolleague2.cmp.message.controller.impl.ICMessageController;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.net.NetSubject;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageBean;
import com.velnevik.icolleague2.cmp.message.service.bean.ThirdPartyMessageBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MessageFragment extends BaseFragment implements IMessageObserver {

    private MessageAdapter messageAdapter;

    private BaseMainFragmentActivity activity;

    private UpdateChatListReceiver updateChatListReceiver;

    private TextView netSetTv;

    private ImageButton imageButton;

    private EditText searchEt;

    private ImageButton mMoreLeftBtn;

    private SwipeMenuListView messageListView;

    private List<ChatRoomUiVo> chatRoomList;

    /**
     * Must differ from 0, because receive() posts protocol messages with the default what of 0 and
     * the handler treats every what other than this one as a protocol message.
     */
    private static final int REFRESH_VIEW = 9090;

    private MyHandler myHandler;

    @Override
    public void initController() {
        // 创建消息模块的业务控制器实例
        ICContext.getInstance().setMessageController(ICMessageController.getInstance(ICContext.getInstance().getAndroidContext()));
    }

    /**
     * Casts the host to BaseMainFragmentActivity, so the fragment only works inside such an
     * activity. The header button listeners set up just before read this field at click time, and
     * by then it has been assigned.
     */
    private void initView(View view) {
        iniHeadView(view);
        messageListView = view.findViewById(R.id.fragment_message_swipe_listview);
        netSetTv = view.findViewById(R.id.fragement_message_txt_netset);
        searchEt = view.findViewById(R.id.search_et);
        activity = (BaseMainFragmentActivity) getActivity();
    }

    /**
     * 初始化头部视图
     */
    private void iniHeadView(View view) {
        // 修改文字
        TextView title = view.findViewById(R.id.header_bar_tv_title);
        // The header title is "沟通" followed by the app title string resource.
        title.setText("沟通" + getString(R.string.base_app_title_text));
        // 修改加号
        imageButton = view.findViewById(R.id.header_bar_btn_more);
        imageButton.setBackgroundResource(R.drawable.header_bar_message_seletor);

        // 点击加号显示右侧菜单
        imageButton = view.findViewById(R.id.header_bar_btn_more);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showRightMenu();
            }
        });
        // 左侧菜单按钮
        mMoreLeftBtn = view.findViewById(R.id.header_bar_btn_more_left);
        mMoreLeftBtn.setVisibility(View.VISIBLE);
        mMoreLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLeftMenu();
            }
        });
    }



    /**
     * 初始化数据
     */
    private void initData() {
        // Needs the views from onCreateView and an attached activity, so it is called from
        // onActivityCreated. Until messageAdapter is set here, loadChatListData does nothing.
        chatRoomList = MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlLocalService().getFragmentChatRoomList();
        messageAdapter = new MessageAdapter(getActivity(), chatRoomList);
        messageListView.setAdapter(messageAdapter);
        initSwipeMenu();

        // Hands the network hint text view to NetSubject as an observer.
        NetSubject.getInstance().addObserver(netSetTv);
    }

    /**
     * 监听器
     */
    private void initListeners() {
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 准备要传的数据
                ChatRoomUiVo chatRoomUiVo = (ChatRoomUiVo) messageAdapter.getItem(position);

                // 判断消息是系统消息
                if (chatRoomUiVo.getChatType().getVlaue() == ChatType.SYS.getVlaue()) {
                    Intent intent = new Intent(getActivity(), SysInfoListActivity.class);
                    startActivity(intent);
                } else if (chatRoomUiVo.getChatType().getVlaue() == ChatType.APP.getVlaue()) {
                    // For app rooms the chat id holds the app code. The app message red dot is
                    // cleared before either branch opens the list, and only a non-empty code is
                    // passed on as the "app_code" extra.
                    String appCode = chatRoomUiVo.getChatId();
                    // 去掉app消息列表小红点
                    CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
                    if (TextUtils.isEmpty(appCode)) {
                        Intent intent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(getActivity(),
                                101);
                        startActivity(intent);
                    } else {

                        Intent intent = ICContext.getInstance().getAppStoreController().openAppMsgListActivity(getActivity(),
                                101);
						intent.putExtra("app_code", appCode);
                        startActivity(intent);
                    }
                } else {
                    // 准备Intent
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    // The room was taken from the existing list, so isChatRoomExist is passed as
                    // true.
                    intent.putExtra("chatId", chatRoomUiVo.getChatId());
                    intent.putExtra("isChatRoomExist", true);

                    // 执行跳转
                    startActivity(intent);
                    // The slide transition must come right after startActivity to apply to that
                    // launch.
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
        //跳转到搜索界面
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    getActivity().startActivity(intent);
                    // Clearing focus after opening search lets the next tap focus the field and
                    // fire this listener again; a field that kept focus would not reopen search.
                    searchEt.clearFocus();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        initView(view);
        // 注册一次即可。
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Message_Indication);
        // Created here but registered only between onResume and onPause.
        updateChatListReceiver = new UpdateChatListReceiver();
        // 收到的消息交给handler在主线程处理
        myHandler = new MyHandler(getActivity(), this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        addObservers();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are missed; the reloads in onHiddenChanged and
        // onActivityResult cover the way back to the list.
        removeObservers();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with show and hide get this call instead of a new view, so the list
        // is reloaded each time it becomes visible.
        if (!hidden) {
            loadChatListData();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the addObserver made in onCreateView for the same message kind.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Message_Indication);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any returning activity, whatever the request or result code.
        loadChatListData();
    }

    /**
     * 滑动侧面菜单
     */
    private void initSwipeMenu() {
        // 滑动出侧面菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // A single red delete item 90 dp wide, converted to pixels for the current screen.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63, 0x25)));
                deleteItem.setWidth(DisplayUtil.dip2px(getActivity(), 90));
                deleteItem.setIcon(R.drawable.ic_swipe_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        messageListView.setMenuCreator(creator);
        messageListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        ChatRoomUiVo chatRoomUiVo = (ChatRoomUiVo) messageAdapter.getItem(position);
                        String chatId = chatRoomUiVo.getChatId();
                        // Delete marks the room disabled through updateChatRoomDisabled rather
                        // than deleting it, then reloads the list from the local service.
                        ChatDBUtil.getInstance().updateChatRoomDisabled(chatId);
                        loadChatListData();
                        break;
                }
            }
        });
        // 设置滑动的监听
        messageListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    /**
     * 添加消息观察者
     */
    private void addObservers() {
        // The action string is built from the context by Constants, and the receiver builds it the
        // same way to compare, so both sides must use this builder.
        getActivity().registerReceiver(updateChatListReceiver,
                new IntentFilter(Constants.getUpdateChatlistReceiverAction(getActivity())));
    }

    /**
     * 移除消息观察者
     */
    private void removeObservers() {
        // 注销广播
        if (updateChatListReceiver != null)
            getActivity().unregisterReceiver(updateChatListReceiver);
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Wraps the protocol message in an Android message with what left at 0 and posts it to
        // MyHandler, which unpacks it on the main thread.
        android.os.Message msg = new android.os.Message();
        msg.obj = message;
        myHandler.sendMessage(msg);
    }

    /**
     * 当删除数据库时
     *
     * @param messageRecord
     */
    private void deletedDBChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
        // Content is the JSON of a MessageBean whose chatId names the room to delete. Empty
        // content is skipped, and parse or delete failures are printed and swallowed, so the
        // reload that follows in the handler still runs.
        String content = messageRecord.getContent();
        try {
            if (!TextUtils.isEmpty(content)) {
                MessageBean messageBean = new Gson().fromJson(content, MessageBean.class);
                ChatDBUtil.getInstance().deleteChatRoom(messageBean.getChatId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载聊天列表
     */

    private synchronized void loadChatListData() {
        if (messageAdapter != null) {
            chatRoomList = MessageBizControl.getInstance().getUiControlBizServiceContext()
                    .getChatRoomControlBizService().getChatRoomControlLocalService().getFragmentChatRoomList();
            android.os.Message message = new android.os.Message();
            message.what = REFRESH_VIEW;
            myHandler.sendMessage(message);
        }
    }

    /**
     * 摇一摇
     */
    private void shakeScreen() {

    }

    // 广播接收可以更新聊天列表
    private class UpdateChatListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // Reloads only when the action equals the update-chat-list action built for the
            // receiving context.
            if (TextUtils.equals(Constants.getUpdateChatlistReceiverAction(ctx), action)) {
                loadChatListData();
            }
        }
    }

    /**
     * Holds the activity weakly and drops every message once it has been collected; the fragment
     * reference reaches its adapter, list and reload.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<Activity> mActivity;
        private final MessageFragment fragment;

        public MyHandler(Activity activity, MessageFragment fragment) {
            mActivity = new WeakReference<>(activity);
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                if (msg.what == MessageFragment.REFRESH_VIEW) {
                    // Applies whatever chatRoomList holds at handling time, which is the result of
                    // the latest loadChatListData.
                    fragment.messageAdapter.setChatRoomList(fragment.chatRoomList);
                } else {
                    IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                    // Only the first record of an indication is examined, and an empty or null
                    // record list is ignored.
                    List<IcolleagueProtocol.MessageRecord> messageRecordList = message.getIndication().getMsg().getMessageRecordList();
                    if (messageRecordList != null && !messageRecordList.isEmpty()) {
                        IcolleagueProtocol.MessageRecord messageRecord = messageRecordList.get(0);
                        // The record type number picks the reaction: most listed types reload the
                        // list, 101 and 103 first delete the room named in the content, 201 calls
                        // shakeScreen, and unlisted types do nothing.
                        switch (messageRecord.getType().getNumber()) {
                            case 1:
                                fragment.loadChatListData();
                                break;

                            case 100:
                                fragment.loadChatListData();
                                break;

                            case 101:
                                fragment.deletedDBChatRoom(messageRecord);
                                fragment.loadChatListData();
                                break;

                            case 103:
                                fragment.deletedDBChatRoom(messageRecord);
                                fragment.loadChatListData();
                                break;

                            case 112:
                                fragment.loadChatListData();
                                break;

                            case 200:
                                fragment.loadChatListData();
                                break;

                            case 201:
                                fragment.shakeScreen();
                                break;

                            case 210:
                                fragment.loadChatListData();
                                break;

                            case 211:
                                fragment.loadChatListData();
                                break;

                            case 301:
                                fragment.loadChatListData();
                                break;

                            case 302:
                                fragment.loadChatListData();
                                break;

                            case 310:
                                fragment.loadChatListData();
                                break;

                            case 399:
                                // Parses the record content as a third-party message whose type
                                // string decides the refresh.
                                ThirdPartyMessageBean thirdPartyMessageBean = ThirdPartyMessageBean
                                        .analysisJsonContent(messageRecord.getContent());
                                // Third-party records refresh the list only for the two app
                                // message types. A null type field refreshes nothing.
                                if (thirdPartyMessageBean != null
                                        && ("APP_MESSAGE".equals(thirdPartyMessageBean.type)
                                        || "APP_BADGE_CLEAR_INDICATION".equals(thirdPartyMessageBean.type))) {
                                    fragment.loadChatListData();
                                }
                                break;
                        }
                    }
                }
            }
        }
    }
}
