/*
 * Backs a list of chat members, and each row shows the contact name and an avatar that ImageLoader
 * loads from a URL built from the contact id. Data arrives either as a ready ContactVo list, which
 * replaces the current one, or as protocol ChatMember entries, which are converted and appended.
 * Rows reuse their views through a ViewHolder kept in each row's tag.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChoseeMemberAdapter extends BaseAdapter {
	private ArrayList<ContactVo> contactVos = new ArrayList<ContactVo>();
	private List<IcolleagueProtocol.ChatMember> member;
	private Context mContext;
	private final LayoutInflater inflater;

	/**
	 * Keeps the given list object itself; null is allowed and yields an empty list.
	 */
	public void setData(ArrayList<ContactVo> contactVos) {
		this.contactVos = contactVos;
		notifyDataSetChanged();
	}
	/**
	 * Appends without clearing, so passing the same members twice lists them twice, and entries go
	 * into whatever list is held, including one passed to the other setData. Null input changes
	 * nothing and sends no notification.
	 */
	public void setData(List<IcolleagueProtocol.ChatMember> members) {

		if(members != null){
			if (this.contactVos == null) {
				this.contactVos = new ArrayList<ContactVo>();
			}
			for(IcolleagueProtocol.ChatMember chatMember : members){
				String userId = chatMember.getUserId();
				String userName = chatMember.getUserName();
				ContactVo contactVo = new ContactVo();
				contactVo.setContactId(userId);
				contactVo.setContactName(userName);
				this.contactVos.add(contactVo);

			}
			notifyDataSetChanged();
		}
	}
	public ChoseeMemberAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {

		// A null list counts as empty, so the list view never asks getItem for a position then.
		return contactVos != null ? contactVos.size() : 0;
	}

	@Override
	public ContactVo getItem(int position) {

		return contactVos != null ? contactVos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			View view = inflater.inflate(R.layout.item_member, parent, false);
			// The layout's root must be a LinearLayout, since it is cast here.
			vh = ViewHolder.create((LinearLayout) view);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ContactVo item = getItem(position);
		final String headUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(item.getContactId());
		// The reused ImageView is handed over again for each position, so it takes this row's
		// avatar.
		ImageLoader.getInstance().displayImage(headUrl, vh.memberImg);
		vh.memberTv.setText(item.getContactName());
		return vh.rootView;
	}
	
	private static class ViewHolder {
		public final LinearLayout rootView;
		public final ImageView memberImg;
		public final TextView memberTv;

		private ViewHolder(LinearLayout rootView, ImageView memberImg,
				TextView memberTv) {
			this.rootView = rootView;
			this.memberImg = memberImg;
			this.memberTv = memberTv;
		}

		/**
		 * Looks up the child views once per inflated row, so a reused row needs no findViewById.
		 */
		public static ViewHolder create(LinearLayout rootView) {
			ImageView memberImg = (ImageView) rootView
					.findViewById(R.id.member_img);
			TextView memberTv = (TextView) rootView.findViewById(R.id.member_tv);
			return new ViewHolder(rootView, memberImg, memberTv);
		}
	}
}
