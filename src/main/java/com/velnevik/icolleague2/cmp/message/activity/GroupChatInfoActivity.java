/*
 * Shows and edits the settings of one chat room, identified by the "chatId" intent extra: name,
 * introduction, avatar, QR code, members, pinning and outside visibility, plus the quit, dissolve,
 * transfer and invite actions. Room and member data come from the local stores (ChatDBUtil,
 * ChatMemberDBUtil) in onCreate and again in onResume. The signed-in user's member level and
 * creator flag decide which rows and buttons appear and which rows get edit listeners. Changes go
 * out as protocol messages through NetWork; receive hands each registered response to MyHandler,
 * which updates the stores, shows a toast or closes the screen. Child screens for text editing,
 * contact picking and photo cropping report back through onActivityResult, and a cropped avatar is
 * uploaded on a worker thread.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChoseeMemberAdapter;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.model.MemberLevel;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.request.AddMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.DissolveChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.QuitChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.FilePathUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * @ClassName: GroupChatInfoActivity
 * @Description: 群聊信息
 */
@SuppressLint("HandlerLeak")
public class GroupChatInfoActivity extends BaseActivity implements IMessageObserver{

	// 修改群信息标记
	protected static final int EDIT_GROUP_NAME = 0, EDIT_GROUP_INTRODUCE = 1;
	/**
	 * Request code for the image picker. Its first chosen path goes to the crop screen with
	 * request code 7, which is the same step the camera result (request code 6) takes.
	 */
	private static final int REQUEST_IMAGE = 2;
	/**
	 * Static so that the static MyHandler can read it when it deletes the room after a quit or
	 * dissolve response. onCreate resets it before initData reads the intent extra, and onDestroy
	 * clears it.
	 */
	public static String chatId = null;
	/**
	 * Written with the new name that the name editor returns in onActivityResult; the shown code
	 * never resets it.
	 */
	public static String groupName = "";

	private LinearLayout groupNameLl,groupQRcodeLl,groupHeadLl,  groupIntroduceLl,
			groupClearChatsLl,stickChatLl,groupAllMemberLl,groupOuterLl,groupInviteLl;
	private TextView groupNameTv,groupIntroduceTv,groupEllipsis,groupMemberInviteNum,
			groupNameTitleTv,groupMemberTotalTv,headerBarLeftTv;
	private CheckBox outerUserTogglebtn,setTopTogglebtn;
	private View groupNameLine,groupHeadLine,groupQRcodeLine,groupIntroduceLine,groupAllMemberLine,groupInviteLine,outerUserLine,groupClearLine;
	private Button addGroupBtn,dissolutionGroupBtn,transferGroupBtn,dissolutionDiscussBtn, createGroupBtn;
	private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;
    private ImageView groupHeadImg,group_QRcode_iv;
    private String picName;
    private HorizontalListView horizontalListView;
    private ChoseeMemberAdapter memberAdapter;
    private ChatRoomUiVo chatRoomVo;
    private List<ChatMemberEntity> chatMemberEntities;
    private int memberTotal;
    private ArrayList<MemberListVo> list;
    /**
     * The current user's own entry, found in initData by matching userId against each member's
     * contact id. It stays null when the user is not among the stored members, and then
     * mCurrentLevel stays null too.
     */
    private MemberListVo thisMemberVo;
    /**
     * createrId is refreshed by getChatRoomInfo. isCreater is recomputed only when that id is
     * non-empty, so an empty id keeps the previous value, which is false on the first load.
     */
    private String userId, createrId;
    private long lastAction;
    /**
     * Contacts picked in the invite screen. They are kept so that a successful add-member response
     * can show them in the horizontal member strip.
     */
    private ArrayList<ContactVo> contactList;
    /**
     * Contact ids of the current members. getChatRoomInfo rebuilds this list, and the contact
     * picker receives it as the "list" extra.
     */
    private ArrayList<String> choseUserIds;
    private boolean isCreater;

    private ChatRoomEntity chatRoomEntity;
    /**
     * String form of the user's MemberLevel, compared with MemberLevel.OWNER.toString() and
     * ADMIN.toString(). It is null when the user has no stored member entry, and every check then
     * treats the user as an ordinary member.
     */
    private String mCurrentLevel;
    private IcolleagueProtocol.ModifyChat.ChatField chatField;
    /**
     * Static pinned state. loadView sets it from the store and each pin click sets it again.
     * MyHandler forces the pin checkbox back to this value after every response it handles.
     */
    private static boolean isSetTop;

    //外部可见状态
	private static final int OUTERUSER_INVISIBLE = 1;
	/**
	 * Values sent in the searchable field of a modify-chat request by the outside-visibility
	 * switch: 2 when checked, 1 when unchecked.
	 */
	private static final int OUTERUSER_VISIBLE = 2;
	private AlertDialog dialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_info);
		dialog = null;
                // Clearing the static id first makes initData always take the room id from this
                // screen's own intent.
                chatId = null;
		// Subscribes to the five response types that this screen handles. onDestroy removes the
		// same five, so any change to one list must be made in both.
		MessageSubject.getInstance().addObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.GetChat_Response);
		MessageSubject.getInstance().addObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.DissolveChat_Response);
		MessageSubject.getInstance().addObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.ModifyChat_Response);
		MessageSubject.getInstance().addObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.QuitChat_Response);
		MessageSubject.getInstance().addObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.AddMember_Response);
		userId = CacheUtil.getInstance().getUserId();
		findViews();
		initData();
		initListener();
		initHeaderBar();
		loadView();
        // 重置创建标记
		CreateGroupChatActivity.IS_CREATE = false;
        hideView();
	}

	/**
	 * Trace for a DISCUSS or PRIVATE room: the avatar, introduction, QR and outside-visibility
	 * rows and the transfer and dissolve buttons are hidden, and the name label switches to the
	 * discussion text. For any other type, a room with an empty id keeps only the join button.
	 * Otherwise the creator gets transfer and dissolve, and every other member gets the quit
	 * button. If the room is not stored, the method returns early and the layout keeps the
	 * defaults from findViews.
	 */
	private void hideView() {
        if(chatRoomVo == null){
            return ;
        }
		if(chatRoomVo.getChatType() == ChatType.DISCUSS||chatRoomVo.getChatType() == ChatType.PRIVATE){
			groupHeadLl.setVisibility(View.GONE);
			groupIntroduceLl.setVisibility(View.GONE);
			groupQRcodeLl.setVisibility(View.GONE);
			groupOuterLl.setVisibility(View.GONE);
			groupNameTitleTv.setText(R.string.discussName);
			groupHeadLine.setVisibility(View.GONE);
			groupQRcodeLine.setVisibility(View.GONE);
			groupIntroduceLine.setVisibility(View.GONE);
			outerUserLine.setVisibility(View.GONE);
			transferGroupBtn.setVisibility(View.GONE);
			dissolutionGroupBtn.setVisibility(View.GONE);
		}else{
            // A stored room without an id is shown as one the user can only ask to join. The
            // member-only rows are hidden and the join button appears.
            if (TextUtils.isEmpty(chatRoomVo.getChatId())) {
                groupInviteLl.setVisibility(View.GONE);
                stickChatLl.setVisibility(View.GONE);
                groupClearChatsLl.setVisibility(View.GONE);
                groupOuterLl.setVisibility(View.GONE);
                addGroupBtn.setVisibility(View.VISIBLE);
                dissolutionDiscussBtn.setVisibility(View.GONE);
            }else{

                if(isCreater){
                    transferGroupBtn.setVisibility(View.VISIBLE);
                    dissolutionGroupBtn.setVisibility(View.VISIBLE);
                }else {
                    dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                }

                if (chatRoomVo.getChatType()== ChatType.DISCUSS){
                    dissolutionDiscussBtn.setText("退出工作组");
                    dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                }else{
                    dissolutionDiscussBtn.setText("退出群组");
                }
            }
        }

		// Owners and admins can always invite. Ordinary members can invite only in a discussion,
		// where they also get the quit button.
		if (MemberLevel.OWNER.toString().equals(mCurrentLevel)||MemberLevel.ADMIN.toString().equals(mCurrentLevel)) {
			groupInviteLl.setVisibility(View.VISIBLE);
		}else{
			if(chatRoomVo.getChatType() == ChatType.DISCUSS) {
				groupInviteLl.setVisibility(View.VISIBLE);
				dissolutionDiscussBtn.setVisibility(View.VISIBLE);
			} else {
				groupInviteLl.setVisibility(View.GONE);
			}
		}

		// The owner's quit button is hidden here. The DISCUSS check just below runs afterwards and
		// shows it again, so in a discussion every member, the owner included, ends with the quit
		// button visible.
		if (MemberLevel.OWNER.toString().equals(mCurrentLevel)) {
			dissolutionDiscussBtn.setVisibility(View.GONE);
		}
		
		if (chatRoomVo.getChatType()== ChatType.DISCUSS){
			dissolutionDiscussBtn.setVisibility(View.VISIBLE);
		}

        if(thisMemberVo!=null){
        }
	}

    /**
     * Loads the room through getChatRoomInfo, then builds one MemberListVo per stored member into
     * list, collects the member ids and picks out the user's own entry to set mCurrentLevel.
     * getChatRoomInfo runs before mCurrentLevel is set, so its level-based button block does
     * nothing on this first call. onResume repeats that call once the level is known.
     */
    private void initData(){
        if (TextUtils.isEmpty(chatId))
            chatId = getIntent().getStringExtra("chatId");
        getChatRoomInfo();

        memberAdapter = new ChoseeMemberAdapter(this);
        horizontalListView.setAdapter(memberAdapter);
        ChatMemberDBUtil chatMemberDBUtil = ChatMemberDBUtil.getInstance();
        ArrayList<ChatMemberEntity> chatMemberEntities= chatMemberDBUtil.queryChatMemberList(chatId);
        memberTotal = chatMemberEntities.size();
        list = new ArrayList<MemberListVo>();
        choseUserIds = new ArrayList<String>();

        if(chatMemberEntities != null && memberTotal > 0) {
            for (ChatMemberEntity entity : chatMemberEntities){
                MemberListVo memberListVo = new MemberListVo();
                String memberId = entity.getContactId();
                memberListVo.setMemberId(memberId);
                memberListVo.setMemberName(entity.getUserName());
                // The entity's level is converted through its numeric value into the level type
                // that MemberListVo holds. mCurrentLevel later takes the string form of that
                // level.
                memberListVo.setLevel(memberListVo.getEntityLevel(entity.getLevel().getValue()));
                // 获取自己的信息。
                if(this.userId.equals(memberId)){
                    thisMemberVo = memberListVo;
                }
                list.add(memberListVo);
                choseUserIds.add(memberId);
            }
        }

        if(thisMemberVo!=null){
            mCurrentLevel = thisMemberVo.getLevel().toString();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getChatRoomInfo();
    }

    /**
     * Reads nothing when chatId is empty. The QR image is loaded even when the room is missing
     * from the store. The final block applies only to COLLEAGUE rooms: an owner gets transfer and
     * dissolve and loses quit, and anyone else gets the reverse. Because this runs after hideView
     * on every resume, these rules win over hideView's for that room type.
     */
    private void getChatRoomInfo() {
        if(!TextUtils.isEmpty(chatId)){
            ChatDBUtil chatDBUtil = ChatDBUtil.getInstance();
            chatRoomVo = chatDBUtil.queryChatRoomUiVoById(chatId);
            if ( chatRoomVo != null) {
                lastAction = chatRoomVo.getLastAction();
                createrId = chatRoomVo.getCreaterId();
                if(!TextUtils.isEmpty(createrId)){
                    isCreater = TextUtils.equals(createrId,CacheUtil.getInstance().getUserId());
                }
                ChatMemberDBUtil chatMemberDBUtil = ChatMemberDBUtil.getInstance();
                chatMemberEntities = chatMemberDBUtil.queryChatMemberList(chatId);
                if(chatMemberEntities != null){
                    choseUserIds = new ArrayList<String>();
                    for (int i=0; i< chatMemberEntities.size(); i++){
                        choseUserIds.add(chatMemberEntities.get(i).getContactId());
                    }
                    if (groupMemberTotalTv != null) {
                        groupMemberTotalTv.setText(chatMemberEntities.size()+"人");
                    }
                }
            }
            String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
            ImageLoader.getInstance().displayImage(url, group_QRcode_iv);
        }

        if(mCurrentLevel!=null){
            if(MemberLevel.OWNER.toString().equals(mCurrentLevel)&&ChatType.COLLEAGUE.toString().equals(chatRoomVo.getChatType().toString())){
                transferGroupBtn.setVisibility(View.VISIBLE);
                dissolutionGroupBtn.setVisibility(View.VISIBLE);
                dissolutionDiscussBtn.setVisibility(View.GONE);
            }
            else if(!MemberLevel.OWNER.toString().equals(mCurrentLevel)&&ChatType.COLLEAGUE.toString().equals(chatRoomVo.getChatType().toString())){
                transferGroupBtn.setVisibility(View.GONE);
                dissolutionGroupBtn.setVisibility(View.GONE);
                dissolutionDiscussBtn.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only the back label and the title are shown; the right-hand button is hidden.
     */
    private void initHeaderBar() {
    	headerBarLeftTv.setVisibility(View.VISIBLE);
    	headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_group_info_title);
        headerBarRightBtn.setBackgroundResource(R.drawable.header_bar_right_home_seletor);
	}

	/**
	 * The transfer, dissolve and join buttons start hidden. hideView, initListener and
	 * getChatRoomInfo decide later whether they appear.
	 */
	private void findViews() {

		groupNameLl=(LinearLayout) findViewById(R.id.group_name_ll);
		groupQRcodeLl=(LinearLayout) findViewById(R.id.group_QRcode_ll);
		group_QRcode_iv = (ImageView) findViewById(R.id.group_QRcode_iv);
		groupHeadLl=(LinearLayout) findViewById(R.id.group_head_ll);
		groupInviteLl = (LinearLayout) findViewById(R.id.group_invite_ll);

		groupIntroduceLl=(LinearLayout) findViewById(R.id.group_introduce_ll);
		groupAllMemberLl=(LinearLayout) findViewById(R.id.group_all_member_ll);
		groupClearChatsLl=(LinearLayout) findViewById(R.id.group_clear_ll);
		stickChatLl=(LinearLayout) findViewById(R.id.stick_chat_ll);
        groupOuterLl =(LinearLayout)findViewById(R.id.outer_user_Ll);

		groupNameTv=(TextView) findViewById(R.id.group_name_tv);
		groupNameTitleTv=(TextView) findViewById(R.id.group_name_title_tv);
		groupHeadImg=(ImageView) findViewById(R.id.group_head_img);
		groupIntroduceTv=(TextView) findViewById(R.id.group_introduce_tv);
		groupEllipsis=(TextView) findViewById(R.id.group_ellipsis);
		groupMemberInviteNum=(TextView) findViewById(R.id.group_member_invite_num);

		outerUserTogglebtn = (CheckBox) findViewById(R.id.outer_user_togglebtn);
		setTopTogglebtn=(CheckBox) findViewById(R.id.set_top_togglebtn);

		dissolutionGroupBtn = (Button) findViewById(R.id.dissolution_group_btn);
		transferGroupBtn = (Button) findViewById(R.id.transfer_group_btn);

		horizontalListView = (HorizontalListView) findViewById(R.id.invite_listview);
		groupMemberTotalTv=(TextView) findViewById(R.id.group_member_total_tv);
		dissolutionDiscussBtn = (Button) findViewById(R.id.dissolution_discuss_btn);
		addGroupBtn = (Button) findViewById(R.id.add_group_btn);
		addGroupBtn.setVisibility(View.GONE);
		transferGroupBtn.setVisibility(View.GONE);
		dissolutionGroupBtn.setVisibility(View.GONE);

		groupNameLine=findViewById(R.id.group_name_line);
		groupHeadLine=findViewById(R.id.group_head_line);
		groupQRcodeLine=findViewById(R.id.group_QRcode_line);
		groupIntroduceLine=findViewById(R.id.group_introduce_line);
		groupAllMemberLine=findViewById(R.id.group_all_member_line);
		groupInviteLine=findViewById(R.id.group_invite_line);
		outerUserLine = findViewById(R.id.outer_user_Line);
		headerBarLeftTv=(TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarRightBtn=(ImageButton) findViewById(R.id.header_bar_btn_more);

	}

    /**
     * Copies the stored room data into the views once, from onCreate. isTop() is numeric and any
     * value above zero counts as pinned. The same test seeds isSetTop, so the checkbox and the
     * static flag start equal.
     */
    private void loadView()  {

    	if (chatRoomVo != null) {
			groupNameTv.setText(chatRoomVo.getTitle());
			groupIntroduceTv.setText(chatRoomVo.getIntroduction());
			groupMemberInviteNum.setText("");
			outerUserTogglebtn.setChecked((chatRoomVo.isOuterVisible()));
			setTopTogglebtn.setChecked(chatRoomVo.isTop()>0);
			isSetTop = chatRoomVo.isTop()>0;
			Log.i("testLog","chatRoomVo.isTop:>>"+chatRoomVo.isTop());
			ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
		}
        if (chatMemberEntities != null) {
			groupMemberTotalTv.setText(chatMemberEntities.size()+"人");
		}
    }

    /**
     * Listeners that depend on the user's level are bound once, here, using the mCurrentLevel set
     * in initData. A level change while the screen is open neither adds nor removes them.
     */
    private void initListener() {
		groupHeadImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				String url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatId);
				if(!TextUtils.isEmpty(url)){
					// The viewer receives the avatar URL with the fixed suffix "&type=org"
					// appended.
					ICContext.getInstance().getMessageController().openBigImage(GroupChatInfoActivity.this, url+"&type=org");
				}
			}
		});

		groupQRcodeLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
				Intent it = new Intent(GroupChatInfoActivity.this, QrCodeActivity.class);
				it.putExtra("image_urls",url);
				startActivity(it);
			}
		});

        addGroupBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A join request needs a room id; with an empty id the click does nothing.
				if(!TextUtils.isEmpty(chatId)){
					Intent it = new Intent(GroupChatInfoActivity.this, VerifyMsgActivity.class);
					it.putExtra("CHAT_ID",chatId);
					startActivity(it);
				}

			}
		});

        // Only owners and admins get clickable avatar, name and introduction rows. For everyone
        // else these rows have no click listener at all.
        if(MemberLevel.OWNER.toString().equals(mCurrentLevel) || MemberLevel.ADMIN.toString().equals(mCurrentLevel)) {
			groupHeadLl.setOnClickListener(new View.OnClickListener() {

                @Override
				public void onClick(View v) {
                	Log.i("info", "groupHeadLl onclick ");
					showHeadDialog();
                }
            });

			groupNameLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("info", "groupNameLl onclick ");
					String groupName = groupNameTv.getText().toString();
					Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
					intent.putExtra("MODEL_TYPE", 0);
					intent.putExtra("CONTENT", groupName);
					// MODEL_TYPE 0 with request code EDIT_GROUP_NAME routes the returned name to
					// the first case of onActivityResult. The introduction row below pairs
					// MODEL_TYPE 1 with EDIT_GROUP_INTRODUCE in the same way.
					startActivityForResult(intent, EDIT_GROUP_NAME);
				}
			});

            groupIntroduceLl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("info", "groupIntroduceLl onclick ");
					String groupIntroduce = groupIntroduceTv.getText().toString();
					Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
					intent.putExtra("CONTENT", groupIntroduce);
					intent.putExtra("MODEL_TYPE", 1);
					startActivityForResult(intent, EDIT_GROUP_INTRODUCE);
				}
			});
		}

		// Any member of a discussion group may rename it. This is skipped when the room is not
		// stored locally.
		if(chatRoomVo != null && chatRoomVo.getChatType() == ChatType.DISCUSS) {
			// In a discussion this listener is set for any level. For an owner or admin it
			// replaces the identical listener set above.
			groupNameLl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.i("info", "groupNameLl onclick ");
					String groupName = groupNameTv.getText().toString();
					Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
					intent.putExtra("MODEL_TYPE", 0);
					intent.putExtra("CONTENT", groupName);
					startActivityForResult(intent, EDIT_GROUP_NAME);
				}
			});
		}

		// The owner is shown the outside-visibility row here. hideView later hides it again for
		// DISCUSS and PRIVATE rooms and for rooms with no id.
		if(MemberLevel.OWNER.toString().equals(mCurrentLevel)){
            dissolutionGroupBtn.setVisibility(View.VISIBLE);
            transferGroupBtn.setVisibility(View.VISIBLE);
            groupOuterLl.setVisibility(View.VISIBLE);
        }else{
            groupOuterLl.setVisibility(View.GONE);
        }

		groupInviteLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("info", "groupInviteLl onclick ");
				// The picker receives the current member ids under "list". Its choice comes back
				// under request code 20, where an add-member request is sent.
				Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(GroupChatInfoActivity.this);
				memberIntent.putExtra("Mode", 35);
				memberIntent.putExtra("list", choseUserIds);
				startActivityForResult(memberIntent, 20);
			}

		});

        groupAllMemberLl.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// If chatRoomVo is null, reading its type throws. The catch then opens the same
    			// member screen with COLLEAGUE as the room type.
    			try {
    				Log.i("info", "groupAllMemberLl onclick ");
    				Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
    				intent.putExtra("CHAT_ID",chatId);
    				intent.putExtra("ROOM_TYPE",chatRoomVo.getChatType().toString());
    				startActivity(intent);
				} catch (Exception e) {
					Log.i("testLog", "Exception:>>"+e.getMessage());
					Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
					intent.putExtra("CHAT_ID",chatId);
					intent.putExtra("ROOM_TYPE",ChatType.COLLEAGUE);
					startActivity(intent);
				}
    		}
    	});

        groupClearChatsLl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("info", "groupClearChatsLl onclick ");
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
				customBuilder.setTitle("提示").setMessage("确认清除聊天记录?")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Any non-negative return counts as success, so clearing a room
								// that has no messages (0 rows deleted) still reports success. The
								// clear is then announced under the action from Constants, with
								// clearAll set to true.
								if (MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId) >= 0) {
									DialogUtil.showToast(GroupChatInfoActivity.this, "聊天记录清除成功。");
									Intent intent = new Intent(Constants.getClearMessageAction(
											GroupChatInfoActivity.this));
									intent.putExtra("clearAll",true);
									sendBroadcast(intent);
								} else {
									DialogUtil.showToast(GroupChatInfoActivity.this, "聊天记录清除失败。");
								}
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
			}
		});

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerBarRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        dissolutionDiscussBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	String messageInfo;
            	// Confirming sends a quit request; only the dialog wording depends on the room
            	// type.
            	if(chatRoomVo.getChatType() == ChatType.DISCUSS){
            		messageInfo = "确认退出工作组?";
            	}else{
            		messageInfo = "确认退出群组?";
            	}

                CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                customBuilder.setTitle("提示").setMessage(messageInfo)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {
            			// Nothing is removed locally here. The room, messages and members are
            			// deleted and the screen is closed only when a successful response of type
            			// 14 reaches MyHandler.
            			IcolleagueProtocol.Message _message = QuitChatRequestTool.BuildQuitChatRequest(chatId);
                        NetWork.getInstance().sendMessage(_message);
                        DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
                        dialog.dismiss();
            		}
				});
                customBuilder.create().show();
            }
        });

        dissolutionGroupBtn.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {

                CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                customBuilder.setTitle("提示").setMessage("确认解散该群组?")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int which) {

    					// As with quitting, the local deletion and the closing of the screen wait
    					// for a successful response of type 26 in MyHandler.
    					IcolleagueProtocol.Message _message = DissolveChatRequestTool.buildDissolveChatRequestMessage(chatId);
                        NetWork.getInstance().sendMessage(_message);
                        DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
    					dialog.dismiss();
            		}
				});
                customBuilder.create().show();
    		}
    	});

        transferGroupBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Log.i("info", "transferGroupBtn onclick ");
                // The transfer is handled in the member screen, opened with manageMode 3 and the
                // room type.
                Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                intent.putExtra("CHAT_ID",chatId);
                intent.putExtra("manageMode", 3);
                intent.putExtra("ROOM_TYPE",chatRoomVo.getChatType().toString());
                startActivity(intent);
            }
        });

		outerUserTogglebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("info", "outerUserTogglebtn : "+outerUserTogglebtn.isChecked());
				// The click fires after the checkbox has already toggled. A checked box sends
				// OUTERUSER_VISIBLE (2), and an unchecked box sends OUTERUSER_INVISIBLE (1).
				IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.searchableBuilder(outerUserTogglebtn.isChecked() ? OUTERUSER_VISIBLE:OUTERUSER_INVISIBLE);
				// The checkbox keeps its new state whatever the server answers. A successful
				// modify response (type 22) only shows a toast.
				sendModifyInfo(modifyChat);
				chatField = IcolleagueProtocol.ModifyChat.ChatField.searchable;
			}
		});

		// Only logs. Changes are sent from the click listener above, so programmatic setChecked
		// calls, such as those in loadView and MyHandler, send nothing.
		outerUserTogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("info", "outerUserTogglebtn : "+outerUserTogglebtn.isChecked());
			}
		});

        setTopTogglebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state is read after the click has toggled the box: pinned is sent as 1 and
				// unpinned as 0. isSetTop takes the same state so that MyHandler's reset after
				// each response keeps it.
				IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.topBuilder(setTopTogglebtn.isChecked() ? 1 : 0);
				sendModifyInfo(modifyChat);
				chatField = IcolleagueProtocol.ModifyChat.ChatField.top;
				isSetTop = setTopTogglebtn.isChecked();
			}
		});

    }

    @SuppressWarnings("unchecked")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {

            switch (requestCode) {
    		case EDIT_GROUP_NAME:// 编辑群名称

    			if (data == null) {
    				return;
    			}
    			CharSequence charSequence = data.getCharSequenceExtra("GROUP_NAME");
    			// The returned name and introduction only update the text views, and an empty
    			// value leaves the old text. This method sends no modify request for them.
    			if (charSequence != null && !TextUtils.isEmpty(charSequence)) {

    				groupName = data.getCharSequenceExtra("GROUP_NAME").toString();
    				groupNameTv.setText(groupName);
    			}

    			break;
    		case EDIT_GROUP_INTRODUCE:// 编辑群介绍
    			if (data == null) {
    				return;
    			}
    			CharSequence charSequence2 = data.getCharSequenceExtra("GROUP_INTRODUCE");

    			if (charSequence2 != null && !TextUtils.isEmpty(charSequence2)) {
    				String introduce = data.getCharSequenceExtra("GROUP_INTRODUCE").toString();
    				groupIntroduceTv.setText(introduce);
    			}
    			break;
    		case REQUEST_IMAGE:
    			if (data != null) {
    				// 获取返回的图片列表
    				ArrayList<String> mSelectPathth = data.getStringArrayListExtra("select_result");
    				// Only the first selected path is used, which matches the picker's
    				// single-select settings. An empty path does nothing.
    				if(TextUtils.isEmpty(mSelectPathth.get(0))) {
    					
    				} else {
    					Intent intent = new Intent(GroupChatInfoActivity.this, CutPhotoActivity.class);
    					intent.putExtra("path", mSelectPathth.get(0));
    					
    					startActivityForResult(intent, 7);//7代表调用的是图片剪切界面；
    				}
    			}
    			break;
    		case 6:
    			// The camera wrote its photo to the file given in EXTRA_OUTPUT, so data is not
    			// read here. The file name is read back from CacheUtil, where showDialog saved it,
    			// to rebuild the same path.
    			Intent intent6 = new Intent(GroupChatInfoActivity.this, CutPhotoActivity.class);
    			picName = CacheUtil.getInstance().getPicName();
    			intent6.putExtra("path", FilePathUtil.getInstance().getImageTempPath() +picName);
    			
    			startActivityForResult(intent6,7);//7代表调用的是图片剪切界面；
    			overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
    			break;
    			
    		case 7:
    			if (data != null) {
    				// The crop screen returns the cropped file's path under "path". An empty path
    				// skips the upload.
    				String path = data.getStringExtra("path");

    				Log.i("info", "path : "+path);
    				if(TextUtils.isEmpty(path)) {
    					
    				} else {
    				    Uri.fromFile(new File(path));
    				    uploadImg(path);
    				}
    			}
    			break;
    		case 20:
                try {
                    if (data == null) {
                        return;
                    }
                    // The cast is unchecked, which is why the method suppresses that warning. Any
                    // exception in this case is printed and ignored. The list is kept in
                    // contactList so the add-member response can display it.
                    contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (contactList != null && contactList.size() > 0) {
                        IcolleagueProtocol.Message _message = AddMemberRequestTool.buildRequestBuild(chatId,contactList);
                        NetWork.getInstance().sendMessage(_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

    		default:
    			break;
    		}
		}
    }

    /**
     * Bottom sheet whose change button closes the sheet and opens showDialog to choose where the
     * new avatar comes from.
     */
    protected void showHeadDialog() {
    	final Dialog dlg = new Dialog(GroupChatInfoActivity.this, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(GroupChatInfoActivity.this).inflate(R.layout.chose_headimg_dialog, null);
		// A minimum width larger than the window makes the sheet span the full width. The window
		// settings below place it at the bottom, and touching outside it dismisses it.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
        Button changeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        changeBtn.setText("更换头像");
        Button lookBtn = (Button) layout.findViewById(R.id.dialog_btn_pick);
        lookBtn.setText("查看大头像");
        lookBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        
        changeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    
				dlg.dismiss();
				showDialog();
			}
		});
        
        lookBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				CacheUtil.getInstance().getUserId();

				ArrayList<String> urlList = new ArrayList<>();
				urlList.add("test");
				Intent it = new Intent(GroupChatInfoActivity.this, ScanPhotoActivity.class);
				it.putStringArrayListExtra("image_urls", urlList);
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

    /**
     * The take button starts the camera with request code 6, writing to a time-named file in the
     * temporary image folder. The pick button opens the single-image picker with REQUEST_IMAGE.
     * Both paths end in the crop screen.
     */
    protected void showDialog() {
    	final Dialog dlg = new Dialog(GroupChatInfoActivity.this, R.style.MMTheme_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(GroupChatInfoActivity.this).inflate(R.layout.chose_headimg_dialog, null);
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
        Button takeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        Button pickBtn = (Button) layout.findViewById(R.id.dialog_btn_pick);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        
        takeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent i = new Intent(
			            MediaStore.ACTION_IMAGE_CAPTURE);
	        	// The name comes from the current millisecond count: a count of 123456 gives
	        	// "123456.jpg". It is saved in CacheUtil so that case 6 of onActivityResult can
	        	// rebuild the same path.
	        	picName = System.currentTimeMillis()+ ".jpg";
                CacheUtil.getInstance().savePicName(picName);
			    i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath() + picName)));
			    startActivityForResult(i, 6);
			    overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left); 
			    dlg.dismiss();
			}
		});
        
        pickBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupChatInfoActivity.this,MultiImageSelectorActivity.class);
				 // 是否显示照相
		        intent.putExtra("show_camera", false);
		        // 最大图片选择数量
		        intent.putExtra("max_select_count", 1);
		        // 设置模式：单选
		        intent.putExtra("select_count_mode", 0);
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

    /**
     * The upload runs on a new thread. On a response, all ImageLoader caches are cleared so the
     * avatar at the same URL is fetched again, and the redisplay is posted to the UI thread. The
     * failure callback cancels the progress dialog and shows a toast on the UI thread.
     */
    private void uploadImg(String path) {
    	// The progress dialog shown here is cancelled by either callback below.
    	DialogUtil.getInstance().showProgressDialog(this);
		// The room id tells the upload which room's avatar to replace, with request type CHAT.
		UploadHeadImg uploadHeadImg = new UploadHeadImg(chatId, path, UploadHeadImg.ReqType.CHAT);
		uploadHeadImg.setTaskResult(new TaskResult() {

			@Override
			public void taskResult(final String response, int responseCode, String responseMessage) {
				Log.i("info", "responseMessage");
				
				DialogUtil.getInstance().cancelProgressDialog();
				ImageLoader.getInstance().getMemoryCache().clear();
		        ImageLoader.getInstance().getDiscCache().clear();
		        ImageLoader.getInstance().getDiskCache().clear();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
					}
				});
			}
			public void taskResultFail(Exception ex) {
				Log.i("info", ex.toString());
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showCustomToast(GroupChatInfoActivity.this, "头像上传失败，请重试。", Gravity.CENTER);
					}
				});
			}
		});
		Thread thread = new Thread(uploadHeadImg);
		thread.start();
        
    }

	/**
	 * Wraps a field change into a modify request for the current room, sends it and shows the
	 * progress dialog. receive cancels that dialog as soon as any registered response arrives.
	 */
	private void sendModifyInfo(IcolleagueProtocol.ModifyChat modifyChat) {
		IcolleagueProtocol.Message _message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId,modifyChat);
		NetWork.getInstance().sendMessage(_message);
		DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
	}

	/**
	 * Holds the activity weakly, so a queued response does not keep a destroyed screen alive; if
	 * the activity is gone, the message is dropped. Messages are dispatched on the protocol type
	 * number. The quit and dissolve cases delete by the static chatId, so that field must still
	 * hold this room's id when the response arrives.
	 */
	public static class MyHandler extends Handler {

        private final WeakReference<GroupChatInfoActivity> mActivity;

        public MyHandler(GroupChatInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			MessageDBUtil messageDBUtil;
			if (mActivity.get() != null) {
                // receive is the only method shown that posts to mHandler, and it always puts a
                // protocol message in obj.
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                Log.i("testLog", "receive:" + message.toString());
                IcolleagueProtocol.Response _response = message.getResponse();

                switch (message.getType().getNumber()) {
                case 26: // 解散群
                	DialogUtil.getInstance().cancelProgressDialog();
                			// On success the room, its messages and its members are deleted from
                			// the local store, the close-chat broadcast goes out and the screen
                			// finishes. A store error leaves the screen open and shows a toast.
                			if(_response.getResultFlag()){
                                try {
                                	ChatDBUtil.getInstance().deleteChatRoom(chatId);
                                	messageDBUtil = MessageDBUtil.getInstance();
                                    messageDBUtil.deleteMessageByChatRoom(chatId);
                                    ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                                    DialogUtil.showToast(mActivity.get(), "解散群成功。");
                                    Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                                    mActivity.get().sendBroadcast(intent);
                                    mActivity.get().finish();
                                }catch(Exception e){
                                	e.printStackTrace();
                                	DialogUtil.showToast(mActivity.get(), "解散群数据库操作失败。");
                                }
                            } else {
                            	DialogUtil.showToast(mActivity.get(), "解散群失败:" + _response.getErrorDescription());
                            }
                	
                	break;

                case 14: // 退出工作组或群组

                	DialogUtil.getInstance().cancelProgressDialog();
                	
                	// Same sequence as the dissolve case: local deletion, close-chat broadcast,
                	// finish. A failed response shows the server's error description.
                	if (_response.getResultFlag()) {
                        try {
                        	// 删除当前群资料，聊天记录。
                            ChatDBUtil.getInstance().deleteChatRoom(chatId);
                            messageDBUtil = MessageDBUtil.getInstance();
                            messageDBUtil.deleteMessageByChatRoom(chatId);
                            ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                            DialogUtil.showToast(mActivity.get(), "退出工作组或群组成功。");
                            // 发送接收关闭页面消息。
                            Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                            mActivity.get().sendBroadcast(intent);
                            mActivity.get().finish();
						}catch (Exception e) {
							e.printStackTrace();
                            DialogUtil.showToast(mActivity.get(), "退出工作组或群组数据库操作失败。");
						}
                	} else {
                		DialogUtil.showToast(mActivity.get(), "提示:"+_response.getErrorDescription());
                	}
                	
					break;

                case 42:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (_response.getResultFlag()) {
                            Log.i("testLog", "result:>>>" + _response.toString());
                        }
                        break;
                case 34: // 邀请成员
                	 	DialogUtil.getInstance().cancelProgressDialog();

                        // On success the member strip shows the picked contacts. In a discussion
                        // the room is reread from the store 2000 ms later through getChatRoomInfo.
                        // Other room types only show a toast saying the invitation was sent.
                        if (_response.getResultFlag()){
                            if(mActivity.get().contactList != null){
                                mActivity.get().memberAdapter.setData(mActivity.get().contactList);
                            }
                            if(mActivity.get().chatRoomVo.getChatType() == ChatType.DISCUSS) {
                                DialogUtil.showCustomToast(mActivity.get(), "已邀请成功", Gravity.CENTER);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.get().getChatRoomInfo();
                                    }
                                }, 2000);
                            } else {
                                DialogUtil.showCustomToast(mActivity.get(), "已发送邀请", Gravity.CENTER);
                            }
                        }else{
                            DialogUtil.showToast(mActivity.get(), "邀请成员失败："+_response.getErrorDescription());
                        }
                        break;

                case 22: // 修改群资料
                		// Only a successful modify response is acted on, and the toggles keep
                		// whatever state the user clicked. A failure shows no toast, but receive
                		// has already cancelled the progress dialog.
                		if (_response.getResultFlag()){
                			mActivity.get().outerUserTogglebtn.setChecked(mActivity.get().outerUserTogglebtn.isChecked());
                			mActivity.get().setTopTogglebtn.setChecked(mActivity.get().setTopTogglebtn.isChecked());
                			DialogUtil.showToast(mActivity.get(), "更新群资料成功。");
                			DialogUtil.getInstance().cancelProgressDialog();
                			
                		}
                        break;

                default:
                        Log.i("testLog", "TYPE NUM:" + message.getType().getNumber());
                        break;
                }
                // Runs after every handled type, resetting the pin checkbox to the static
                // isSetTop.
                mActivity.get().setTopTogglebtn.setChecked(isSetTop);
            }
        }
    }

    /**
     * Created while the activity is constructed, so the handler is bound to the main thread's
     * Looper and handleMessage runs there.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    public void receive(IcolleagueProtocol.Message message) {
    	DialogUtil.getInstance().cancelProgressDialog();
        Message msg = new Message();
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
    	chatId = null;
    	DialogUtil.getInstance().cancelProgressDialog();
    	MessageSubject.getInstance().removeObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.GetChat_Response);
    	MessageSubject.getInstance().removeObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.DissolveChat_Response);
    	MessageSubject.getInstance().removeObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.ModifyChat_Response);
		MessageSubject.getInstance().removeObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.QuitChat_Response);
		MessageSubject.getInstance().removeObserver(GroupChatInfoActivity.this, IcolleagueProtocol.MSG.AddMember_Response);
    	super.onDestroy();

    }
}
