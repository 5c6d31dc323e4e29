/*
 * Builds a side menu of three text entries. Each click first schedules the host's slide menu to
 * toggle 300 ms later, then starts a screen. The create-group entry opens CreateGroupChatActivity
 * directly. The discuss entry opens the contacts controller's picker for a result under request
 * code 20. onActivityResult handles only a RESULT_OK result for code 20: exactly one picked
 * contact opens a private chat, and more than one sends a discuss-chat request built from their
 * contact ids.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

/**
 * Side-menu fragment. Both create entries open the contact picker. Picking one contact opens a private
 * chat, and picking several sends a discuss-chat request. 添加好友 opens the add-friend screen.
 */
public class SlideMenuFragment extends Fragment {

	/**
	 * Besides being a menu entry, this view is used to post the delayed menu toggle.
	 */
	private TextView createGroup;
	/**
	 * Host activity captured in onCreateView and used as the Context for every intent and
	 * controller call, so clicks and results rely on onCreateView having run.
	 */
	private Activity context;
	private TextView createDiscussGroup;
	private TextView addFriend;



	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_slidemenu, container, false);
		context = getActivity();
		// findViews must run before initListener, which dereferences the fields it fills.
		findViews(view);
		initListener();
		return view;
	}


	private void findViews(View view) {
		createGroup = (TextView) view.findViewById(R.id.create_group);
		createDiscussGroup = (TextView) view.findViewById(R.id.create_discuss_group);
		addFriend = (TextView) view.findViewById(R.id.add_friend);
	}

	private void initListener() {
		createGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSlideMenu();
				Intent intent = new Intent(context, CreateGroupChatActivity.class);
				intent.putExtra("IS_CREATE", true);
				startActivity(intent);
			}
		});
		createDiscussGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSlideMenu();
				Intent memberIntent = ICContext.getInstance().getMyContactsController()
						.getChoiceContactsActivity(context);
				// Mode 35 and CREATE_DISCUSS are read by the picker; request code 20 must match
				// the case handled in onActivityResult.
				memberIntent.putExtra("Mode", 35);
				memberIntent.putExtra("CREATE_DISCUSS", true);
				startActivityForResult(memberIntent, 20);
			}
		});
		addFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleSlideMenu();
				startActivity(ICContext.getInstance().getMyContactsController().getAddFriendActivity(context));
			}
		});
	}

	/**
	 * Posting on createGroup's queue lets the startActivity in the same click run first.
	 * getActivity is read only when the runnable fires, and the host must be a
	 * BaseMainFragmentActivity for the cast to succeed.
	 */
	private void toggleSlideMenu() {
		createGroup.postDelayed(new Runnable() {
			@Override
			public void run() {
				((BaseMainFragmentActivity)getActivity()).toggleSlideMenu();
			}
		}, 300);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled pick, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 20: {
					ArrayList<ContactVo> contactList = (ArrayList<ContactVo>)data
							.getSerializableExtra("NAME_LIST");
					// One contact opens a private chat; an empty list does nothing.
					if (contactList.size() == 1) {
						ContactVo vo = contactList.get(0);
						ICContext.getInstance().getMessageController()
								.sendPrivateChat(vo.getContactId(), vo.getContactName(), context);
					
					} else if (contactList.size() > 1) {
						//创建讨论组
						ArrayList<String> idlist=new ArrayList<String>();
						if(contactList!=null&&contactList.size()>0){
							for(ContactVo vo:contactList){
								// For example, three picked contacts give an idlist of their three
								// contact ids in list order.
								idlist.add(vo.getContactId());

							}
							MessageBizControl.getInstance().getUiControlBizServiceContext()
									.getDiscussControlBizService().getDiscussControlNetService().sendDiscussChatRequest(idlist);
						}
					}
					
				} break;
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
