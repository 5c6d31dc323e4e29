/*
 * Lets the user edit either a group's name or its introduction, picked by the MODEL extra and
 * prefilled from the CONTENT extra. Saving by the button or the keyboard's done action with
 * non-empty text puts the text in the result intent and builds a matching ModifyChat request.
 * During group creation (CreateGroupChatActivity.IS_CREATE) the screen just closes. Otherwise the
 * request goes out for GroupChatInfoActivity.chatId and a progress dialog waits for the reply. The
 * reply reaches receive, registered in onCreate and removed in onDestroy, which passes it to the
 * handler on the main thread.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;

/**
 * 设置讨论组名称和简介的界面
 */
public class EditGroupNameIntroduceActivity extends Activity implements IMessageObserver {
    /**
     * Intent extra key for the mode; it holds one of the two constants below and defaults to the
     * name mode when absent.
     */
    public static final String MODEL = "MODEL_TYPE";
    public static final int EDIT_GROUP_NAME_MODEL = 0;
    public static final int EDIT_GROUP_INTRODUCE_MODEL = 1;
    private int currentModel;
    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private EditText groupNameEt;
    private Button saveGroupNameBtn;
    /**
     * Text passed in under "CONTENT"; it prefills the edit box in both modes.
     */
    private String content;
    /**
     * Built in onComplete from the entered text for the current mode, and sent only when no group
     * is being created.
     */
    private IcolleagueProtocol.ModifyChat modifyChat;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * receive forwards server messages here so the UI work runs on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
           IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            // Only type number 22 is acted on; any other message type matches no case and is
            // ignored.
            switch (message.getType().getNumber()) {
                // 修改讨论组资料的响应
                case 22:
                    IcolleagueProtocol.Response response = message.getResponse();
                    if (response.getResultFlag()){
                        finish();
                    }else {
                        String errorDescription = response.getErrorDescription();
                        DialogUtil.showCustomToast(EditGroupNameIntroduceActivity.this, "更新群资料出错:" + errorDescription + "，请与管理员联系。", Gravity.CENTER);
                    }
                    // Runs after both the success and error branches, so the dialog shown in
                    // onComplete is closed either way.
                    DialogUtil.getInstance().cancelProgressDialog();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_group_name);
        // Registered before any request can be sent, so the reply cannot be missed; onDestroy
        // removes this same registration.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        currentModel = getIntent().getIntExtra(MODEL, EDIT_GROUP_NAME_MODEL);
        content = getIntent().getStringExtra("CONTENT");
        content = getIntent().getExtras().getString("CONTENT");
        findViews();
        initListener();
        // Runs after findViews because it writes the title and the prefilled text into the views
        // found there.
        initHeaderBar();
    }

    private void findViews() {
        groupNameEt = (EditText) findViewById(R.id.group_name_et);
        saveGroupNameBtn = (Button) findViewById(R.id.save_group_name_btn);
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.sh_header_ibtn_back);
        // setCompoundDrawables draws only within the drawable's bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        headerBarLeftTv.setCompoundDrawables(drawable, null, null, null);

        if (currentModel == EDIT_GROUP_NAME_MODEL) {
            headerBarTvTitle.setText("工作组名称");
            groupNameEt.setText(content);
        }
        if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
            headerBarTvTitle.setText(R.string.group_introduce);
            groupNameEt.setText(content);
        }
    }

    private void initListener() {
        saveGroupNameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onComplete();
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        groupNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onComplete();
                }
                // Returning false leaves the editor's default handling of the action in place
                // after onComplete runs.
                return false;
            }
        });
    }

    /**
     * Empty text does nothing: no result is set, nothing is sent and the screen stays open.
     */
    private void onComplete() {
        String name = groupNameEt.getText().toString();
        if (!TextUtils.isEmpty(name)) {
            Intent intent = new Intent();
            if (currentModel == EDIT_GROUP_NAME_MODEL) {
                intent.putExtra("GROUP_NAME", name);
                setResult(0, intent);
                // The last setResult call wins, so the caller gets RESULT_OK; the extra's key,
                // GROUP_NAME or GROUP_INTRODUCE, shows which field changed.
                setResult(Activity.RESULT_OK, intent);
                modifyChat = ChatRoomDetailRequestTool.titleBuilder(name);
            }
            if (currentModel == EDIT_GROUP_INTRODUCE_MODEL) {
                intent.putExtra("GROUP_INTRODUCE", name);
                setResult(1, intent);
                setResult(Activity.RESULT_OK, intent);
                modifyChat = ChatRoomDetailRequestTool.descBuilder(name);
            }
            // When creating a group, the result intent alone carries the text; otherwise the
            // screen stays open until the handler sees the reply.
            if (CreateGroupChatActivity.IS_CREATE) {
                finish();
            } else {
                IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(GroupChatInfoActivity.chatId, modifyChat);
                NetWork.getInstance().sendMessage(message);
                DialogUtil.getInstance().showProgressDialog(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also closes the dialog when the screen is left before a reply arrives.
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        super.onDestroy();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Wraps the protocol message in an Android Message so the handler can deliver it on the
        // main thread.
        Message msg = new Message();
        msg.obj = message;
        handler.sendMessage(msg);
    }

}
