/*
 * Shows a chat's images as a full-screen, swipeable gallery and lets the user forward the image on
 * screen to another chat. onCreate turns each attachment id from the intent into a download URL
 * and feeds those URLs to the pager. It also subscribes to CreateChat_Response messages until
 * onDestroy. Tapping an image opens a bottom sheet whose forward button starts a contact picker
 * for a result. onActivityResult either sends the current image at once or first asks the server
 * to create a private chat. In that case MyHandler sends the image when the reply whose temp id
 * matches createTempId arrives.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.cmp.message.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import com.velnevik.icolleague2.cmp.message.view.ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ScanPhotoActivity extends BaseActivity  implements IMessageObserver {

    /**
     * The list stored under EXTRA_IMAGE_URLS is read as attachment ids, not URLs: each entry is
     * looked up in the attachment table and then turned into a download URL.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_CHATID = "CHAT_ID";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * Raw ids in page order; the dialog and onActivityResult index this list by pager position, so
     * it must stay in step with the adapter's URL list.
     */
    private ArrayList<String> urls;
    // 当前的页面索引
    private int pagerPosition;

    private TextView indicator;
    private GalleryViewPager mPager;


    private static final String STATE_POSITION = "STATE_POSITION";

    public Intent memberIntent;
    private String curCreateId;
    // The temp id of the create-chat request this screen sent; only its reply forwards the image.
    private String createTempId;
    /**
     * Set in onActivityResult from the page on screen and read by sendImageMessage, both directly
     * and later from MyHandler once a created chat comes back.
     */
    private String attachId;

    /**
     * A Handler built in a field initializer binds to the looper of the thread that creates the
     * activity, so messages posted from receive() are handled there.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * Latest create-chat response that matched createTempId; written and read only inside
     * MyHandler.
     */
    private IcolleagueProtocol.Response response;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo_scan);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

        //修改附件id为下载路径
        List<String> items = new ArrayList<String>();
        for(int i = 0 ; i < urls.size() ; i ++){
            String url;
            // getAttachId() is called on the result without a check. An empty id sends the raw
            // entry to getDownloadUrl, otherwise the stored id is used; both ask for the "org"
            // variant.
            AttachUiVo attachUiVo = AttachDBUtil.getInstance().queryAttachById(urls.get(i));
            //如果在他的sqlite中，当做默认，否则是按在自己的sqlite中规则取
            if(TextUtils.isEmpty(attachUiVo.getAttachId())){
                url = ConfigUtil.getInst().getDownloadUrl(urls.get(i), "org");
            } else{
                url = ConfigUtil.getInst().getDownloadUrl(attachUiVo.getAttachId(), "org");
            }
            items.add(url);
        }

        UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(this, items);
        mPager = (GalleryViewPager) findViewById(R.id.pager);
        // Keeps three pages on each side of the current one alive, so nearby swipes do not rebuild
        // those image views.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(pagerAdapter);
        mPager.setOnItemClickListener(new GalleryViewPager.OnItemClickListener() {
            @Override
            public void onItemClicked(View view, int position) {
                // Passes the raw attachment id at the tapped position, not the resolved URL.
                showDialog(ScanPhotoActivity.this, urls.get(position));
            }

        });
        indicator = (TextView) findViewById(R.id.indicator);
        // Starts as page 1 of the adapter count, for example 1 and 5 for five images; the listener
        // below rewrites it when another page is selected.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // arg0 is zero-based, so the third page (arg0 = 2) shows as 3.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A saved page from before recreation overrides the index passed in the intent.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
        // Only CreateChat_Response messages reach receive(); the matching removeObserver in
        // onDestroy keeps the subject from holding this activity after it is gone.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the visible page so onCreate can reopen on it after recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5 is the one showDialog uses for the contact picker; a result without data, such as
        // a cancelled pick, is ignored.
        if(requestCode==5 && data != null)
        {
            String chatid = data.getStringExtra("CHATID");
            int chatType = data.getIntExtra("CHATTYPE",0);
            curCreateId = chatid;
            //获取当前附件id
            attachId = urls.get(mPager.getCurrentItem());
            ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatid);
            //判断当前聊天是否是单聊
            if(chatType == 1){
                if(chatRoomVo != null && chatRoomVo.getChatId() != null ){
                    //判断附件是否存在
                    AttachUiVo attachUiVo = AttachDBUtil.getInstance().queryAttachById(attachId);
                    // The success toast appears only when the attachment has a stored id and the
                    // network is up.
                    if(!TextUtils.isEmpty(attachUiVo.getAttachId()) && NetWorkUtil.isNetworkConnected(this)){
                        sendImageMessage(chatRoomVo.getChatId());
                        DialogUtil.showToast(this, "图片已转发成功");
                    }
                }else{
                    String tempid = UUIDBuilder.getInstance().getRandomUUID();
                    // tempid is a fresh random id for the request; the reply carries it back.
                    createTempId = tempid;
                    IcolleagueProtocol.Message requestMessage = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(tempid, chatid);
                    // The reply comes back through receive() and MyHandler, which compares its
                    // temp id with createTempId before forwarding.
                    IColleagueClient.getInstance().sendMessage(requestMessage, QueueType.FIRST);
                }
            }else if(chatType == 3){
                //判断附件是否存在
                AttachUiVo attachUiVo = AttachDBUtil.getInstance().queryAttachById(attachId);
                if(!TextUtils.isEmpty(attachUiVo.getAttachId()) && NetWorkUtil.isNetworkConnected(this)){
                    sendImageMessage(chatid);
                    DialogUtil.showToast(this, "图片已转发成功");
                }
            }
        }
    }

    /**
     * Forwards the current attachId to chatId. It silently does nothing when offline, so the
     * forward buttons check the connection before they show the success toast.
     */
    public void sendImageMessage(String chatId){
        if(false == NetWorkUtil.isNetworkConnected(this)){
            return;
        }
        // The same fresh temp id goes to the network send and to updateAttachMessage, so the
        // outgoing message and its local row share it.
        String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendImageMessage(chatId, tempMessageId, attachId);
        //插入一条新的消息
        MessageDBUtil.getInstance().updateAttachMessage(tempMessageId,attachId);
    }

    /**
     * 底部对话框
     * @param context
     * @param memberId
     */
    protected void  showDialog(Context context, final String memberId){

        final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.shop_dialog, null);
        // A minimum width far larger than any screen makes the sheet stretch across the full
        // window.
        layout.setMinimumWidth(10000);
        final Button 	take=(Button) layout.findViewById(R.id.dialog_btn_take);
        final Button 	cancel = (Button) layout.findViewById(R.id.dialog_btn_cancel);

        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // 获取转发activity
                memberIntent = ICContext.getInstance().getMyContactsController().getTransmitActivity(ScanPhotoActivity.this);
                // Request code 5 is what onActivityResult checks for.
                startActivityForResult(memberIntent, 5);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // With Gravity.BOTTOM, y is an offset from the bottom edge; the large negative value keeps
        // the sheet against it.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();

    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Handing the message to mHandler moves its handling onto the handler's thread, where
        // views and toasts can be touched.
        Message msg = new Message();
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
    }

    /**
     * Acts only while the activity reference is still set and only on a reply whose temp id equals
     * createTempId, so replies to other create requests are ignored.
     */
    public class MyHandler extends Handler {
        private final WeakReference<ScanPhotoActivity> mActivity;

        public MyHandler(ScanPhotoActivity activity) {
            mActivity = new WeakReference<ScanPhotoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                if (message.getType() == IcolleagueProtocol.MSG.CreateChat_Response
                        && TextUtils.equals(message.getResponse().getCreateChat().getChat().getTempId(), createTempId)) {

                    response = message.getResponse();
                    boolean result = response.getResultFlag();
                    if (result) {
                        // This local shadows the response field, so the field is reached through
                        // ScanPhotoActivity.this.
                        IcolleagueProtocol.CreateChatResponse response = ScanPhotoActivity.this.response.getCreateChat();
                        IcolleagueProtocol.Chat chat = response.getChat();
                        // The image is sent only when the server returned a non-empty chat id.
                        if (!TextUtils.isEmpty(chat.getChatId())) {
                            sendImageMessage(chat.getChatId());
                        }
                        DialogUtil.showToast(ScanPhotoActivity.this, "图片已转发成功");
                    }

                }
            }
        }
    }


}
