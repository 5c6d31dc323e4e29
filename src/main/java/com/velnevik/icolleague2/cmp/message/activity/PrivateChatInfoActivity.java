/*
 * Shows the detail screen for a one-to-one chat. It loads the chat room from the local database
 * using the id passed in the intent, then shows the other party's head image, the chat title and
 * whether the chat is pinned. From here the user can pin or unpin the chat, clear its messages,
 * open the contact, or pick more people to start a group discussion. Pin changes and discussion
 * creation go out over the network, and their responses come back through receive, which posts
 * them to MyHandler so they are applied on the main thread. The observer registrations made in
 * onCreate are removed in onDestroy.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.CustomDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PrivateChatInfoActivity extends BaseActivity implements IMessageObserver {
    private ImageView infoAddBtn;
    private ImageView headImage;
    private TextView nameTextView;
    /**
     * Set from the chat room's creator id in getChatRoomInfo. It is used as the contact to open,
     * as the key for the head image URL and as the first member of a new discussion. Because the
     * field is public static, its value outlives this instance.
     */
    public static String senderId;
    private LinearLayout contacts_info;
    private LinearLayout ClearChatsLl;
    private CheckBox setTopTogglebtn;
    private CheckBox disturbingTopTogglebtn;
    private ArrayList<ContactVo> contactList;
    private ChatRoomUiVo chatRoomVo;
    /**
     * Records which field the last modify request changed, and stays null until the pin toggle is
     * clicked. MyHandler only updates the pin toggle's checked state when this is top.
     */
    private IcolleagueProtocol.ModifyChat.ChatField chatField;
    /**
     * Public static. It is cleared in onCreate and then filled from the intent, so each new
     * instance works on its own intent's chat.
     */
    public static String chatId;
    /**
     * Created while the activity is constructed on the main thread, so messages posted from
     * receive are handled on that thread.
     */
    private Handler mHandler = new MyHandler(this);
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_info);
        // Cleared so that initData always takes the id from this activity's intent rather than one
        // left by an earlier instance.
        chatId = null;
        findViews();
        // Subscribes to the two response types that MyHandler handles; both subscriptions are
        // removed in onDestroy.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        initData();
        initListener();
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setTopTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("info", "setTopTogglebtn : " + setTopTogglebtn.isChecked());
                // The checkbox has already toggled by the time onClick runs, so its current state
                // is the requested value: checked sends 1 and unchecked sends 0.
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.topBuilder((setTopTogglebtn.isChecked()) ? 1 : 0);
                sendModifyInfo(modifyChat);
                // This is set after the send but still before the response is handled, because the
                // handler runs on the main thread only after this click callback returns.
                chatField = IcolleagueProtocol.ModifyChat.ChatField.top;
            }
        });

        disturbingTopTogglebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
            }
        });


        contacts_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity(PrivateChatInfoActivity.this);

                // Opens the contact screen for the chat's creator id.
                intent.putExtra("userid", senderId);
                PrivateChatInfoActivity.this.startActivity(intent);
            }
        });

        infoAddBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(PrivateChatInfoActivity.this);
                memberIntent.putExtra("Mode", 35);
                // Request code 20 is matched in onActivityResult, which turns the picked contacts
                // into a discussion request.
                startActivityForResult(memberIntent, 20);
            }
        });


        ClearChatsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("info", "groupClearChatsLl onclick ");
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(PrivateChatInfoActivity.this);
                customBuilder
                        .setTitle("提示")
                        .setMessage("确认清除聊天记录?")
                        .setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .setPositiveButton("确定",
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        // Any result of zero or more counts as success, including
                                        // zero when there were no messages to delete; only a
                                        // negative result is reported as a failure.
                                        if (MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId) >= 0) {
                                            DialogUtil.showToast(PrivateChatInfoActivity.this, "聊天记录清除成功。");

                                            Intent intent = new Intent(Constants.getClearMessageAction(PrivateChatInfoActivity.this));
                                            // Sends the clear-message action with clearAll set, so
                                            // receivers of that action learn that this chat was
                                            // emptied.
                                            intent.putExtra("clearAll", true);
                                            sendBroadcast(intent);
                                        } else {
                                            DialogUtil.showToast(PrivateChatInfoActivity.this, "聊天记录清除失败。");
                                        }
                                        dialog.dismiss();
                                    }
                                }
                        );

                customBuilder.create().show();
            }
        });

    }

    /**
     * The toggle stays disabled and the progress dialog stays up until a response is handled.
     */
    private void sendModifyInfo(IcolleagueProtocol.ModifyChat modifyChat) {
        // Wraps the change in a modify request addressed to the current chatId before it is sent.
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, modifyChat);
        NetWork.getInstance().sendMessage(message);
        setTopTogglebtn.setEnabled(false);
        DialogUtil.getInstance().showProgressDialog(this);
    }

    private void initData() {
        // Because onCreate has just cleared chatId, this branch always runs during creation.
        if (TextUtils.isEmpty(chatId))
            chatId = getIntent().getStringExtra("chatId");

        getChatRoomInfo();
    }


    private void getChatRoomInfo() {
        // With no chat id nothing is filled in, and senderId keeps whatever value it held before.
        if (!TextUtils.isEmpty(chatId)) {
            chatRoomVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
            String createrId = chatRoomVo.getCreaterId();
            senderId = createrId;
            int defaultHeadImg = R.drawable.list_img_selfish;
            // The same placeholder image is used while loading, for an empty or bad URI, and when
            // decoding fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defaultHeadImg) // 设置图片下载期间显示的图片
                    .showImageForEmptyUri(defaultHeadImg) // 设置图片Uri为空或是错误的时候显示的图片
                    .showImageOnFail(defaultHeadImg) // 设置图片加载或解码过程中发生错误显示的图片
                    .build();
            // The head image URL is derived from senderId, that is, from the chat's creator.
            String headImageurl = ConfigUtil.getInst().getDownloadContactHeadUrl(senderId);
            ImageLoader.getInstance().displayImage(headImageurl, headImage, options);
            nameTextView.setText(chatRoomVo.getTitle());
            // isTop is numeric, and any positive value shows the chat as pinned.
            setTopTogglebtn.setChecked(chatRoomVo.isTop() > 0);
        }
    }

    private void findViews() {
        infoAddBtn = (ImageView) findViewById(R.id.private_info_head_add);
        headImage = (ImageView) findViewById(R.id.private_info_head_img);
        nameTextView = (TextView) findViewById(R.id.item_contact_name);
        contacts_info = (LinearLayout) findViewById(R.id.contacts_info_ll);
        ClearChatsLl = (LinearLayout) findViewById(R.id.private_info_Clean_ll);
        setTopTogglebtn = (CheckBox) findViewById(R.id.set_top_togglebtn);
        disturbingTopTogglebtn = (CheckBox) findViewById(R.id.No_disturbing_cb);
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        initHeaderBar();
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        // The right button is hidden, so the background set below only shows if something later
        // makes the button visible.
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText("聊天详情");
        headerBarRightBtn.setBackgroundResource(R.drawable.header_bar_right_home_seletor);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // NAME_LIST holds the picked contacts; if it is null, nothing is done.
                    contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (contactList != null) {
                        List<String> memberList = new ArrayList<String>();
                        // The sender goes in first, and the loop skips the sender among the picked
                        // contacts so the sender is never listed twice. For example, picking A and
                        // the sender gives [sender, A], while picking only the sender gives
                        // [sender].
                        memberList.add(senderId);
                        for (int i = 0; i < contactList.size(); i++) {
                            if (!TextUtils.equals(senderId, contactList.get(i)
                                    .getContactId())) {
                                memberList.add(contactList.get(i).getContactId());
                            }
                        }
                        // A size of 1 means nobody besides the chat partner was picked, so no
                        // request is sent.
                        if (memberList.size() == 1) {
                            Toast.makeText(PrivateChatInfoActivity.this, "至少选择一人", Toast.LENGTH_SHORT).show();
                        } else {
                            // The CreateChat_Response that follows this request is handled in
                            // MyHandler, which closes the screen on success.
                            MessageBizControl.getInstance().getUiControlBizServiceContext()
                                    .getDiscussControlBizService().getDiscussControlNetService().sendDiscussChatRequest(memberList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Holds the activity through a weak reference so queued messages do not keep a finished
     * activity in memory. Each message's obj is the protocol Message passed in through receive.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<PrivateChatInfoActivity> mActivity;

        public MyHandler(PrivateChatInfoActivity activity) {
            mActivity = new WeakReference<PrivateChatInfoActivity>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // If the activity has already been collected, the response is dropped.
            if (mActivity.get() != null) {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                IcolleagueProtocol.Response response = message.getResponse();

                if (message.getType() == IcolleagueProtocol.MSG.ModifyChat_Response) {
                    if (response.getResultFlag()) {

                        // The checkbox already shows the requested state, so on success it keeps
                        // that state and is simply re-enabled.
                        if (mActivity.get().chatField != null && mActivity.get().chatField.equals(IcolleagueProtocol.ModifyChat.ChatField.top)) {
                            boolean checked = mActivity.get().setTopTogglebtn.isChecked();
                            mActivity.get().setTopTogglebtn.setChecked(checked);
                            mActivity.get().setTopTogglebtn.setEnabled(true);
                        }

                        // On success the dialog is cancelled here; a failed modify response is
                        // handled in the else branch below.
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showToast(mActivity.get(), "更新个人详情成功。");
                    } else {
                        if (mActivity.get().chatField != null && mActivity.get().chatField.equals(IcolleagueProtocol.ModifyChat.ChatField.top)) {
                            // On failure the checkbox is flipped back, because the click had
                            // already toggled it. For example, a failed pin request returns it
                            // from checked to unchecked.
                            mActivity.get().setTopTogglebtn.setChecked(!mActivity.get().setTopTogglebtn.isChecked());
                        }
                        // The toggle is re-enabled on failure whatever field was changed.
                        mActivity.get().setTopTogglebtn.setEnabled(true);
                        DialogUtil.getInstance().cancelProgressDialog();
                        // The server's error text is shown when it is present; otherwise a generic
                        // failure message is used.
                        DialogUtil.showToast(mActivity.get(), TextUtils.isEmpty(response.getErrorDescription()) ? "更新个人详情失败。"
                                : response.getErrorDescription());
                    }
                } else if (message.getType() == IcolleagueProtocol.MSG.CreateChat_Response) {
                    if (response.getResultFlag()) {
                        DialogUtil.showToast(mActivity.get(), mActivity.get().getResources().getString(R.string.new_discuss_success));
                        // After the discussion is created, a close-chat broadcast is sent through
                        // the application context and this screen finishes.
                        Intent intent = new Intent(Constants.getCloseChatReceiverAction(ICContext.getInstance().getAndroidContext()));
                        ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
                        mActivity.get().finish();
                    } else {
                        DialogUtil.showToast(mActivity.get(), TextUtils.isEmpty(response.getErrorDescription()) ? "创建失败"
                                : response.getErrorDescription());
                    }
                }
            }
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // receive may be called off the main thread, so it only wraps the protocol message and
        // posts it; all view changes happen in handleMessage.
        android.os.Message msg = new android.os.Message();
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    protected void onDestroy() {
        super.onDestroy();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);

        // Dismisses the progress dialog in case the activity is destroyed while a modify request
        // is still pending.
        DialogUtil.getInstance().cancelProgressDialog();
    }
}
