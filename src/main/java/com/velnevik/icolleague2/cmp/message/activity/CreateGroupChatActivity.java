/*
 * Screen for setting up a new group chat and sending the create request to the server. The name
 * and introduction come back from EditGroupNameIntroduceActivity, members come from the contact
 * chooser, and an optional head image comes from the camera or gallery by way of CutPhotoActivity.
 * All of these arrive through onActivityResult and are kept in views or fields. The create button
 * sends the request and shows a progress dialog. onCreate registers the activity as an observer
 * for the CreateChat_Response type, and receive() hands each reply to MyHandler on the main
 * thread. On success the handler uploads the cropped head image under the new chat id, opens
 * ChatActivity and finishes. onDestroy unregisters the observer.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velnevik.icolleague2.cmp.message.adapter.ChoseeMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 通过该Activity创建一个群聊，创建群聊的时候向服务器发送一个创建群聊的请求。
 *
 */
public class CreateGroupChatActivity extends Activity implements IMessageObserver {
    /**
     * Used both as the MODEL_TYPE extra for the editor screen and as its request code, so the
     * value sent out also picks the onActivityResult branch that reads the reply.
     */
    protected static final int EDIT_GROUP_NAME = 0;
    protected static final int EDIT_GROUP_INTRODUCE = 1;
    private LinearLayout groupNameLl;
    private LinearLayout groupHeadLl;
    private LinearLayout groupInviteLl;
    private LinearLayout groupIntroduceLl;
    private TextView groupNameTv;
    private ImageView groupHeadImg;
    private TextView groupIntroduceTv;
    private TextView groupEllipsis;
    private TextView groupMemberNum;
    private Button createGroupBtn;
    private ToggleButton outerUserTogglebtn;
    private ToggleButton setTopTogglebtn;
    private HorizontalListView horizontalListView;
    private TextView headerBarTvTitle;
    private TextView headerBarLeftTv;

    /**
     * Created while the activity is being built on the main thread, so the handler binds to the
     * main Looper and messages posted from receive() are handled on the UI thread.
     */
    private Handler mHandler = new MyHandler(this);
    /**
     * Null until the member chooser returns a NAME_LIST, and it is passed unchanged to the create
     * request.
     */
    private ArrayList<ContactVo> contactList;
    private ChoseeMemberAdapter memberAdapter;
    private Intent memberIntent;
    /**
     * Request code for the gallery picker; the camera uses 6, the crop screen 7 and the member
     * chooser 20, and each code is matched by a case in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Name of the camera output file inside the image temp directory.
     */
    private String picName;
    /**
     * Path of the cropped head image, set only by a crop result; while empty, uploadImg sends
     * nothing.
     */
    private String filePath;
    /**
     * Static, so the value is shared by all instances and stays set after this activity finishes;
     * it is taken from the launching intent's IS_CREATE extra and is false when that extra is
     * absent.
     */
    public static boolean IS_CREATE = false;

    /**
     * Static nested handler that holds the activity only through a WeakReference, so a queued
     * server reply does not keep a destroyed activity alive; a message that arrives after the
     * activity is collected is dropped.
     */
    public static class MyHandler extends Handler {

        private final WeakReference<CreateGroupChatActivity> mActivity;

        public MyHandler(CreateGroupChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            // Every message posted by receive() carries a protocol Message in obj, so this cast
            // holds for all messages this handler gets.
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;

            switch (message.getType().getNumber()) {
                // 创建群聊的响应
                case 10:
                    IcolleagueProtocol.Response response = message.getResponse();
                    // On success the new chat id from the response becomes both the ChatActivity
                    // extra and the key for the head image upload.
                    if (response.getResultFlag()) {

                        Intent intent = new Intent(mActivity.get(), ChatActivity.class);
                        String chatId = response.getCreateChat().getChat().getChatId();
                        intent.putExtra("chatId", chatId);
                        intent.putExtra("isChatRoomExist", true);
                        // 上传群组头像
                        mActivity.get().uploadImg(chatId);
                        // 取消加载框
                        DialogUtil.getInstance().cancelProgressDialog();
                        mActivity.get().startActivity(intent);
                        DialogUtil.showToast(mActivity.get(), "同事群创建成功。");
                        mActivity.get().finish();

                    } else {
                        DialogUtil.getInstance().cancelProgressDialog();
                        DialogUtil.showCustomToast(mActivity.get(), "创建同事群出错，请与管理员联系。", Gravity.CENTER);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        // The returned intent is kept in memberInvent... is not read anywhere else in this class;
        // the invite row builds a fresh one.
        memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(this);
        // Paired with removeObserver in onDestroy for the same message type.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        findViews();
        initData();
        initListener();
        initHeaderBar();
        // Read after the views and listeners are set up; none of those steps depends on it.
        IS_CREATE = getIntent().getBooleanExtra("IS_CREATE",false);
    }

    private void initData() {
        memberAdapter = new ChoseeMemberAdapter(this);
        horizontalListView.setAdapter(memberAdapter);
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.drawable.header_ibtn_back);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        headerBarLeftTv.setCompoundDrawables(drawable, null, null, null);
        headerBarTvTitle.setText(R.string.message_create_group_title);
    }

    private void findViews() {
        groupNameLl = (LinearLayout) findViewById(R.id.group_name_ll);
        groupHeadLl = (LinearLayout) findViewById(R.id.group_head_ll);
        groupInviteLl = (LinearLayout) findViewById(R.id.group_invite_ll);
        groupIntroduceLl = (LinearLayout) findViewById(R.id.group_introduce_ll);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (ImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        groupEllipsis = (TextView) findViewById(R.id.group_ellipsis);
        groupMemberNum = (TextView) findViewById(R.id.group_member_num);
        outerUserTogglebtn = (ToggleButton) findViewById(R.id.outer_user_togglebtn);
        setTopTogglebtn = (ToggleButton) findViewById(R.id.set_top_togglebtn);
        createGroupBtn = (Button) findViewById(R.id.create_group_btn);
        horizontalListView = (HorizontalListView) findViewById(R.id.hlv_selected);
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    private void initListener() {
        createGroupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info", "createGroupBtn onclick ");
                // Outer-user flag sent to the server: a checked toggle gives 2, an unchecked one
                // gives 1.
                final int GroupflagOut;
                if (outerUserTogglebtn.isChecked()) {
                    GroupflagOut = 2;
                } else {
                    GroupflagOut = 1;
                }
                boolean flagSet = setTopTogglebtn.isChecked();

                String groupname = groupNameTv.getText().toString();
                String description = groupIntroduceTv.getText().toString();
                // A fresh random UUID is made on every tap, so pressing the button twice sends two
                // requests with different image ids.
                String imageID = UUIDBuilder.getInstance().getRandomUUID();
                MessageBizControl.getInstance().getUiControlBizServiceContext().getGroupControlBizService()
                        .getGroupControlNetService()
                        .sendGroupChatRequest(groupname, GroupflagOut, flagSet, description, imageID, contactList);
                // 显示加载框
                DialogUtil.getInstance().showProgressDialog(CreateGroupChatActivity.this);
            }
        });
        groupNameLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.i("info", "groupNameLl onclick ");
                String groupName = groupNameTv.getText().toString();
                Intent intent = new Intent(CreateGroupChatActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                intent.putExtra("CONTENT", groupName);
                // Result comes back under EDIT_GROUP_NAME with the new text in the GROUP_NAME
                // extra.
                startActivityForResult(intent, EDIT_GROUP_NAME);

            }
        });
        groupHeadLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info", "groupHeadLl onclick ");
                showHeadDialog();
            }
        });
        groupIntroduceLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info", "groupIntroduceLl onclick ");
                String groupIntroduce = groupIntroduceTv.getText().toString();
                Intent intent = new Intent(CreateGroupChatActivity.this, EditGroupNameIntroduceActivity.class);
                intent.putExtra("CONTENT", groupIntroduce);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_INTRODUCE);
                startActivityForResult(intent, EDIT_GROUP_INTRODUCE);

            }
        });
        groupInviteLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("info", "groupInviteLl onclick ");
                Intent intent = ICContext.getInstance().getMyContactsController()
                        .getChoiceContactsActivity(CreateGroupChatActivity.this);
                // The chooser's selection is read back in the request-code-20 branch as the
                // NAME_LIST extra.
                intent.putExtra("Mode", 35);
                startActivityForResult(intent, 20);
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        outerUserTogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("info", "outerUserTogglebtn : " + isChecked);
            }
        });

        setTopTogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("info", "setTopTogglebtn : " + isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored entirely, so every field keeps its previous
        // value.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case EDIT_GROUP_NAME:
                    if (data != null) {
                        CharSequence charSequence = data.getCharSequenceExtra("GROUP_NAME");
                        // An empty returned name leaves the current label as it is, so the user
                        // cannot clear it this way.
                        if (charSequence != null && !TextUtils.isEmpty(charSequence)) {
                            String name = data.getCharSequenceExtra("GROUP_NAME").toString();
                            groupNameTv.setText(name);
                        }

                    }
                    break;
                case EDIT_GROUP_INTRODUCE:
                    if (data != null) {
                        CharSequence charSequence = data.getCharSequenceExtra("GROUP_INTRODUCE");
                        if (charSequence != null && !TextUtils.isEmpty(charSequence)) {
                            String introduce = data.getCharSequenceExtra("GROUP_INTRODUCE").toString();
                            groupIntroduceTv.setText(introduce);
                        }
                    }
                    break;
                // The camera wrote its image to the path given in EXTRA_OUTPUT, so the result
                // intent is not read; the file name is taken again from CacheUtil, not the field,
                // so it still resolves if the activity instance was recreated while the camera was
                // in front, since this class saves no instance state.
                case 6:// 摄像头
                    Intent intent2 = new Intent(CreateGroupChatActivity.this, CutPhotoActivity.class);
                    picName = CacheUtil.getInstance().getPicName();
                    intent2.putExtra("path", FilePathUtil.getInstance().getImageTempPath() + picName);
                    // Both the camera and the gallery paths end here, with the crop screen
                    // replying under request code 7.
                    startActivityForResult(intent2, 7);
                    break;
                case 7:// 裁剪结果
                    if (data != null) {
                        filePath = data.getStringExtra("path");
                        Log.i("info", "path : " + filePath);
                        if (!TextUtils.isEmpty(filePath)) {
                            Uri imagepath = Uri.fromFile(new File(filePath));
                            // Only the local preview is shown now; the file is uploaded later,
                            // once the server has assigned a chat id.
                            ImageLoader.getInstance().displayImage(imagepath.toString(), groupHeadImg);
                        }
                    }
                    break;
                case 20:
                    // An exception from a missing intent or a wrong-typed extra is caught and
                    // logged, leaving the earlier list and count in place.
                    try {
                        contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                        if (contactList != null) {
                            // The count label shows the list size followed by the unit 人, for
                            // example 3人 for three chosen contacts.
                            groupMemberNum.setText(contactList.size() + "人");
                            memberAdapter.setData(contactList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case REQUEST_IMAGE:// 相册选图
                    if (data != null) {
                        // The picker was opened with a select count of 1, so only the first path
                        // is used.
                        ArrayList<String> mSelectPathth = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        boolean isEmpty = TextUtils.isEmpty(mSelectPathth.get(0));
                        if (!isEmpty) {
                            Intent intent = new Intent(this, CutPhotoActivity.class);
                            intent.putExtra("path", mSelectPathth.get(0));
                            startActivityForResult(intent, 7);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 上传群组头像。
     *
     * @param chatId
     */
    private void uploadImg(final String chatId) {
        // Skipped when no image was cropped or the chat id is empty, so a group can be created
        // without a head image.
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(chatId)) {
            DialogUtil.getInstance().showProgressDialog(CreateGroupChatActivity.this);
            UploadHeadImg uploadHeadImg = new UploadHeadImg(chatId, filePath, UploadHeadImg.ReqType.CHAT);
            uploadHeadImg.setTaskResult(new TaskResult() {

                @Override
                public void taskResult(String response, int responseCode, String responseMessage) {

                    Log.i("info", "responseMessage");
                    DialogUtil.getInstance().cancelProgressDialog();
                    // Only HTTP 200 counts as success, and the image is then reloaded from the
                    // server's chat-head URL for this chat id.
                    if (responseCode == 200) {
                        // The callback may run off the main thread, so the view update is posted
                        // to the UI thread.
                        CreateGroupChatActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ImageLoader.getInstance().displayImage(
                                        ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
                            }
                        });
                    }

                }

                @Override
                public void taskResultFail(Exception e) {
                    Log.i("info", e.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.showCustomToast(CreateGroupChatActivity.this, "头像上传失败，请重试。", Gravity.CENTER);
                        }
                    });
                }
            });

            // UploadHeadImg is run on a new plain thread, so the upload never blocks the main
            // thread.
            new Thread(uploadHeadImg).start();
        }
    }

    /**
     * First bottom sheet for the head row. The look button is hidden, so only change, which opens
     * showDialog, and cancel can be reached.
     */
    protected void showHeadDialog() {
        final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
        LinearLayout layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chose_headimg_dialog, null);
        layout1.setMinimumWidth(10000);
        Button changeBtn = (Button) layout1.findViewById(R.id.dialog_btn_take);
        changeBtn.setText("更换头像");
        Button lookBtn = (Button) layout1.findViewById(R.id.dialog_btn_pick);
        lookBtn.setText("查看大头像");
        lookBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) layout1.findViewById(R.id.dialog_btn_cancel);

        changeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first sheet is dismissed before the second one opens, so only one sheet is
                // shown at a time.
                dlg.dismiss();
                showDialog();

            }
        });
        lookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();
                CacheUtil.getInstance().getUserId();

                ArrayList<String> picList = new ArrayList<String>();
                picList.add("test");

                Intent it = new Intent(CreateGroupChatActivity.this, ScanPhotoActivity.class);
                it.putStringArrayListExtra("image_urls", picList);
                it.putExtra("image_index", 0);
                startActivity(it);

            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();

            }
        });

        // The window parameters anchor the sheet to the bottom and are applied through
        // onWindowAttributesChanged before the content is set and the dialog is shown.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout1);
        dlg.show();
    }

    // ---------- 更换头像相关
    protected void showDialog() {
        final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chose_headimg_dialog, null);
        layout.setMinimumWidth(10000);
        Button takeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        Button pickBtn = (Button) layout.findViewById(R.id.dialog_btn_pick);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);

        takeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A file name built from the current millisecond time gives each capture its own
                // file, and saving it to CacheUtil lets the request-code-6 branch find it again.
                picName = System.currentTimeMillis() + ".jpg";
                CacheUtil.getInstance().savePicName(picName);
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath() + picName)));
                // The result comes back under request code 6, which sends the file on to the crop
                // screen.
                startActivityForResult(i, 6);
                dlg.dismiss();
            }
        });
        pickBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CreateGroupChatActivity.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                // 最大可选择图片数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, 0);
                // The gallery result comes back under REQUEST_IMAGE and is then cropped like a
                // camera photo.
                startActivityForResult(intent, REQUEST_IMAGE);

                dlg.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dlg.dismiss();

            }
        });

        // Same bottom placement as the first sheet.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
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
        Message msg = new Message();
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog left open, and then unregisters so that later responses are
        // no longer sent to this destroyed instance.
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        super.onDestroy();
    }

}
