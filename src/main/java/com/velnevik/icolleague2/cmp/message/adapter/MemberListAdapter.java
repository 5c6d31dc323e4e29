/*
 * Lists a chat group's members with avatar, name, department and a role badge, and switches each
 * row's right-side controls by manageMode. checkStatus runs parallel to list positions and is
 * seeded by initCheck, which marks ADMIN members. The admin checkbox and the delete button do not
 * change local data. Instead they pass the row position to GroupMemberActivity.sendMemberRequest,
 * so the context must be that activity. Tapping a row, outside mode 3, opens the member's contact
 * page. setManageMode and setData both trigger a redraw.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.GroupMemberActivity;
import com.velnevik.icolleague2.cmp.message.model.MemberLevel;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.ManageChatMemberRequest.ManageChatMemberType;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	private String chatId;
	private Context context;
	private List<MemberListVo> list;
	private LayoutInflater inflater;
	private int manageMode = 0;// 0不管理 1删除 2设置管理员 3查看
	/**
	 * Keyed by list position; true means the member at that position is currently an admin.
	 */
	private SparseBooleanArray checkStatus;
	/**
	 * The member viewing the list, compared against rows in delete mode.
	 */
	private MemberListVo thisMemberVo;

	/**
	 * The list must be non-null, because its size is read right away.
	 */
	public MemberListAdapter(Context context, List<MemberListVo> list, String chatId, MemberListVo thisMemberVo) {
		this.chatId = chatId;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.thisMemberVo = thisMemberVo;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
	}

	/**
	 * Every position is overwritten from the member's level, so checkbox state not yet reflected
	 * in the levels reverts whenever this runs.
	 */
	private void initCheck() {
		for (int i = 0; i < this.list.size(); i++) {
			MemberListVo temp = this.list.get(i);
			MemberLevel memberLevel = temp.getLevel();
			if (memberLevel == MemberLevel.ADMIN) {
				checkStatus.put(i, true);
			} else {
				checkStatus.put(i, false);
			}
		}
	}

	/**
	 * A new status array is built for the new list. A reference taken earlier through
	 * getCheckStatus stops tracking after this call.
	 */
	public void setData(List<MemberListVo> list) {
		this.list = list;
		checkStatus = new SparseBooleanArray(list.size());
		initCheck();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null?list.size():0;
	}

	@Override
	public MemberListVo getItem(int position) {
		return list != null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 删除群主成员操作，更新数据
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// Positions after the removed item shift down by one.
		list.remove(position);
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_list_item, null, false);
			vh = ViewHolder.create(convertView);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		final MemberListVo item = getItem(position);
		
		MemberLevel level = item.getLevel();
		vh.memberListDept.setText(item.getMemberDept());
		vh.memberListName.setText(item.getMemberName());
		int img2 = R.drawable.list_img_selfish;
		// The placeholder avatar is used while loading, for an empty URL and on failure, and
		// images are cached in memory and on disk.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder().showImageOnLoading(img2).showImageForEmptyUri(img2).cacheInMemory(true).cacheOnDisk(true).showImageOnFail(img2).build();
		String imgUrl =  ConfigUtil.getInst().getDownloadContactHeadUrl(item.getMemberId());
		ImageLoader.getInstance().displayImage(imgUrl, vh.memberListHeadimg, options2);
		
		//关联员工跳转到联系人
		if(manageMode == 3){
			vh.memberRootView.setFocusable(false);
		}else {
			vh.memberRootView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = ICContext.getInstance().getMyContactsController().getContactActivity((Activity) context);
					intent.putExtra("userid", item.getMemberId());
					context.startActivity(intent);
				}
			});
		}
		
		// Owner rows show their badge with no delete button. Admin rows show their badge, unless
		// the viewer is the owner and the row is someone else, in which case the delete button
		// replaces it. Every other level shows the delete button. Example: an owner viewing
		// another admin sees the delete button.
		if (manageMode == 1) {// 右侧显示删除按钮
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.VISIBLE);
			vh.memberLevel.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
			setMemberLevel(vh, level);
			switch (level) {
			case OWNER:
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.deleteMemberBtn.setVisibility(View.GONE);
				break;
			case ADMIN:
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.deleteMemberBtn.setVisibility(View.GONE);
				if(item.getMemberId().equals(thisMemberVo.getMemberId())) {
					vh.memberLevel.setVisibility(View.VISIBLE);
					vh.deleteMemberBtn.setVisibility(View.GONE);
				}else {
					vh.memberLevel.setVisibility(View.VISIBLE);
					vh.deleteMemberBtn.setVisibility(View.GONE);
					if(thisMemberVo.getLevel() == MemberLevel.OWNER){
						vh.memberLevel.setVisibility(View.GONE);
						vh.deleteMemberBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				vh.memberLevel.setVisibility(View.GONE);
				vh.deleteMemberBtn.setVisibility(View.VISIBLE);
				break;
			}
		} else if (manageMode == 2) {// 右侧显示选择管理员的checkbox
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(true);
			vh.choiceMember.setVisibility(View.VISIBLE);
			vh.choiceMember.setChecked(checkStatus.get(position));
			if(level == MemberLevel.OWNER){
				vh.memberLevel.setVisibility(View.VISIBLE);
				vh.choiceMember.setVisibility(View.GONE);
			}
			setMemberLevel(vh, level);
		} else if (manageMode == 0) {// 右侧显示普通群员标识
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
			setMemberLevel(vh, level);
		}else if (manageMode == 3) {// 查看所有员工
			initCheck();
			vh.deleteMemberBtn.setVisibility(View.GONE);
			vh.choiceMember.setVisibility(View.GONE);
			vh.choiceMember.setEnabled(false);
			setMemberLevel(vh, level);
		}
		setListener(position,vh);
		return convertView;
	}

	/**
	 * The listeners are replaced on each bind so they capture the current position. The checkbox's
	 * state after the click chooses SetAdmin or CancelAdmin, and checkStatus is not updated here.
	 */
	private void setListener(final int position,final ViewHolder vh) {
		vh.choiceMember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (vh.choiceMember.isChecked()) {
					//设置管理员请求
					ManageChatMemberType manageChatMemberTypeType = ManageChatMemberType.SetAdmin;
					((GroupMemberActivity) context).sendMemberRequest(position, manageChatMemberTypeType);
				} else {
					//取消管理员请求
					ManageChatMemberType manageChatMemberTypeType = ManageChatMemberType.CancelAdmin;
					((GroupMemberActivity) context).sendMemberRequest(position, manageChatMemberTypeType);
				}
			}
		});
		//踢出群组
		vh.deleteMemberBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ManageChatMemberType manageChatMemberTypeType = ManageChatMemberType.KickMember;
				((GroupMemberActivity) context).sendMemberRequest(position, manageChatMemberTypeType);
			}
		});
	}

	/**
	 * ADMIN and OWNER get a visible badge with their own background and text, LEAGUER hides it,
	 * and any other level leaves visibility as it was.
	 */
	private void setMemberLevel(ViewHolder vh, MemberLevel level) {
		if (level == MemberLevel.ADMIN) {
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.group_admin);
			vh.memberLevel.setText(R.string.admin);
		}
		if (level == MemberLevel.OWNER) {
			vh.memberLevel.setVisibility(View.VISIBLE);
			vh.memberLevel.setBackgroundResource(R.drawable.group_owner);
			vh.memberLevel.setText(R.string.owner);
		}
		if (level == MemberLevel.LEAGUER) {
			vh.memberLevel.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches the row's child views, found by id once per inflated row.
	 */
	public static class ViewHolder {

		public final ImageView memberListHeadimg;
		public final TextView memberListName;
		public final TextView memberListDept;
		public final TextView memberLevel;
		public final ImageButton deleteMemberBtn;
		public final CheckBox choiceMember;
		public final LinearLayout memberRootView;

		private ViewHolder(ImageView memberListHeadimg, TextView memberListName, TextView memberListDept, TextView memberLevel, ImageButton deleteMemberBtn, CheckBox choiceMember, LinearLayout rootView) {

			this.memberListHeadimg = memberListHeadimg;
			this.memberListName = memberListName;
			this.memberListDept = memberListDept;
			this.memberLevel = memberLevel;
			this.deleteMemberBtn = deleteMemberBtn;
			this.choiceMember = choiceMember;
			this.memberRootView = rootView;
		}

		public static ViewHolder create(View rootView) {
			LinearLayout memberRootView = (LinearLayout) rootView.findViewById(R.id.member_list_rootview);
			ImageView memberListHeadimg = (ImageView) rootView.findViewById(R.id.member_list_headimg);
			TextView memberListName = (TextView) rootView.findViewById(R.id.member_list_name);
			TextView memberListDept = (TextView) rootView.findViewById(R.id.member_list_dept);
			TextView memberLevel = (TextView) rootView.findViewById(R.id.member_level);
			ImageButton deleteMemberBtn = (ImageButton) rootView.findViewById(R.id.delete_member_btn);
			CheckBox choiceMember = (CheckBox) rootView.findViewById(R.id.choice_member);

			return new ViewHolder(memberListHeadimg, memberListName, memberListDept, memberLevel, deleteMemberBtn, choiceMember, memberRootView);
		}
	}

	public int getManageMode() {
		return manageMode;
	}

	/**
	 * Changing the mode redraws every row, because getView reads the mode on each bind.
	 */
	public void setManageMode(int manageMode) {
		this.manageMode = manageMode;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the live array rather than a copy, so the caller sees later changes until setData
	 * replaces it.
	 */
	public SparseBooleanArray getCheckStatus() {
		return checkStatus;
	}

}
