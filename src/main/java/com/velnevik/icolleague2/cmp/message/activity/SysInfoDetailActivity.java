/*
 * Shows one system notification, whose details are stored as JSON in a message's content, and lets
 * the user accept or refuse it. initData parses that content with Gson into an indication bean and
 * keeps its id for the reply. Each button sends an interactive request with that id and a status
 * through NetWork, shows a progress dialog and finishes the activity. Interactive responses reach
 * receive and are wrapped in an android.os.Message for a static handler. The handler holds the
 * activity only weakly, shows a toast for the result and cancels the dialog.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.InterActiveRequestTool;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.lang.ref.WeakReference;

/**
 * 消息系统通知详情
 */
public class SysInfoDetailActivity extends BaseActivity implements IMessageObserver {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;
    private Button mOkBtn, mCancelBtn;
    private TextView mGroupNameTv, mContentTv, mStatusTv;
    private MessageUiVo mMessageChatVo;
    private String indicationId;
    /**
     * Not read anywhere in this class; the handler works with its own local message.
     */
    private IcolleagueProtocol.Message message;

    /**
     * Built when the activity is constructed on the main thread, so the handler binds to the main
     * looper and handleMessage runs on the UI thread.
     */
    private MyHandler myHandler = new MyHandler(SysInfoDetailActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysinfo_detial);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.InterActive_Response);
        // Order matters: findViews must fill the views before initData writes to them, and
        // initData must set mMessageChatVo before initHeaderBar reads its title.
        findViews();
        initData();
        initHeaderBar();
        initListener();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        mGroupNameTv = (TextView) findViewById(R.id.sysmsg_tv_name);
        mContentTv = (TextView) findViewById(R.id.sysmsg_tv_message);
        mStatusTv = (TextView) findViewById(R.id.sysmsg_tv_status);
        mOkBtn = (Button) findViewById(R.id.sysmsg_btn_ok);
        mCancelBtn = (Button) findViewById(R.id.sysmsg_btn_cancel);
    }

    private void initData() {
        // The "MessageUiVo" extra is dereferenced right away by getMessageIndicationBean and
        // setText, so the caller must supply it.
        mMessageChatVo = (MessageUiVo) getIntent().getSerializableExtra("MessageUiVo");
        MessageIndicationBean messageIndicationBean = getMessageIndicationBean(mMessageChatVo);
        mGroupNameTv.setText(mMessageChatVo.getTitle());
        // With no bean (empty content), indicationId stays null and the buttons send a request
        // with a null id.
        if (messageIndicationBean != null) {
            this.indicationId = messageIndicationBean.getId();
            // Concatenating with "" turns a null disp into the text "null" instead of failing.
            mContentTv.setText(messageIndicationBean.getDisp() + "");
        }
    }

    /**
     * 将MessageUiVo#content字段转化为{@link MessageIndicationBean} 实体
     *
     * @param messageChatVo MessageUiVo
     * @return 信息实体
     */
    private MessageIndicationBean getMessageIndicationBean(MessageUiVo messageChatVo) {
        String content = messageChatVo.getContent();
        // Both null and "" count as empty here and yield no bean.
        if (TextUtils.isEmpty(content)) {
            return null;
        } else {
            // Gson maps the JSON fields onto the bean by name; malformed content makes fromJson
            // throw JsonSyntaxException.
            return new Gson().fromJson(content, MessageIndicationBean.class);
        }
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(mMessageChatVo.getTitle());
        headerBarRightBtn
                .setBackgroundResource(R.drawable.header_bar_right_home_seletor);
    }

    private void initListener() {
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysInfoDetailActivity.this.finish();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity finishes right after sending, and onDestroy then cancels the
                // progress dialog that sendRequest opened.
                sendRequest(indicationId, IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
                finish();
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest(indicationId, IcolleagueProtocol.MessageRecord.MessageStatus.Refused);
                finish();
            }
        });
    }


    //======================request===========================

    public void sendRequest(String id, IcolleagueProtocol.MessageRecord.MessageStatus messageStatus) {
        // The dialog opens before the send; it is cancelled when the interactive response is
        // handled or in onDestroy, whichever comes first.
        DialogUtil.getInstance().showProgressDialog(SysInfoDetailActivity.this);
        IcolleagueProtocol.Message msg = InterActiveRequestTool.buildRequestMessage(id, messageStatus);
        NetWork.getInstance().sendMessage(msg);
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Carries the protocol message in obj so handling moves onto the handler's main-looper
        // thread.
        Message msg = new Message();
        msg.obj = message;
        myHandler.sendMessage(msg);

    }

    @Override
    protected void onDestroy() {
        // Cancels any dialog still open and stops interactive responses from reaching this
        // instance after it is destroyed.
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.InterActive_Response);
        super.onDestroy();
    }

    /**
     * Static with a weak reference, so queued messages do not keep a finished activity reachable.
     */
    private static class MyHandler extends Handler {
        // 注意下面的“弱引用”，以及上面的“静态”
        private final WeakReference<Activity> mActivity;

        public MyHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get() returns null and the message is dropped.
            if (mActivity.get() == null) {
                return;
            } else {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                // The switch uses the numeric type value rather than the enum; every other type
                // falls to default and is ignored.
                switch (message.getType().getNumber()) {
                    // 32: 交互请求响应
                    case 32:
                        IcolleagueProtocol.Response response = message.getResponse();
                        // The info text is read before the flag is checked but only shown on
                        // success; a failure shows the fixed text instead.
                        String tips = response.getInterActive().getInfo();
                        if (response.getResultFlag() == true) {
                            //成功
                            DialogUtil.showToast(mActivity.get(), tips);
                        } else {
                            DialogUtil.showToast(mActivity.get(), "请求失败");
                        }
                        // The dialog is cancelled whether the request succeeded or failed.
                        DialogUtil.getInstance().cancelProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
