/*
 * Backs a contacts list that shows either people or departments from a ContactsListNewBean, with
 * currentType choosing the source list for each row. setData copies the bean's mixed contact list
 * into dataList and keeps the bean, whose userList and deptList serve the PERSON and DEPT modes.
 * getCount, getItem and getView all read the list chosen by currentType, so set the mode before
 * the list view asks for rows. Person rows load a head image and show name, phone and position.
 * Their phone button goes through showChoiceNumCalll to a confirmation dialog, after a choice
 * sheet when the field holds several numbers, and then dials.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean.ContactEntity.UserListEntity;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PersonAdapter extends BaseAdapter
{
	/**
	 * Used both as getItemViewType results and as currentType modes; in getCount and getItem any
	 * other currentType falls back to dataList.
	 */
	private static final int PERSON = 1;

	private static final int DEPT = 2;

	/**
	 * Set by setData and null until then, which makes getCount return 0 and getItem return null.
	 */
	public ContactsListNewBean bean;

	/**
	 * Overwritten by each person row that getView binds, so it holds the most recently bound
	 * entity, not a user selection.
	 */
	public UserListEntity userListEntity;

	private final Context context;

	private LayoutInflater inflater;

	/**
	 * Copied from bean.data.contactList; the same list object is cleared and refilled on each
	 * setData, so the reference returned by getContactsItemList stays valid.
	 */
	private List<ContactsListNewBean.ContactEntity.ContactList> dataList;

	private boolean isSearch;

	/**
	 * Starts at 0, which is neither PERSON nor DEPT, so until setCurrentType is called counts and
	 * items come from dataList.
	 */
	private int currentType;

	public PersonAdapter(Context _context)
	{
		this.context = _context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Clears and refills rather than replacing the list; bean and bean.data.contactList must be
	 * non-null or this throws NullPointerException.
	 */
	public void setData(ContactsListNewBean bean)
	{
		if (dataList == null)
		{
			dataList = new ArrayList<ContactsListNewBean.ContactEntity.ContactList>();
		}
		dataList.clear();
		dataList.addAll(bean.data.contactList);
		this.bean = bean;
	}

	public int getCurrentType()
	{
		return currentType;
	}

	public void setCurrentType(int currentType)
	{
		this.currentType = currentType;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Classifies by the runtime type of the dataList entry, whatever currentType is; an entry
		// of neither subclass counts as PERSON.
		ContactsListNewBean.ContactEntity.ContactList cl = dataList.get(position);
		int headerType = PERSON;
		if (cl instanceof UserListEntity)
		{
			headerType = PERSON;
		}
		else if (cl instanceof ContactsListNewBean.ContactEntity.DeptListEntity)
		{
			headerType = DEPT;
		}
		return headerType;
	}

	public List<ContactsListNewBean.ContactEntity.ContactList> getContactsItemList()
	{
		return dataList;
	}

	@Override
	public int getCount()
	{
		// Example: in DEPT mode with 5 departments the count is 5 even if dataList holds 20
		// entries; a null sublist counts as 0.
		int listSize = 0;
		if (bean != null)
		{
			switch (currentType)
			{
				case PERSON:
					listSize = bean.data.userList == null ? 0 : bean.data.userList.size();
					break;
				case DEPT:
					listSize = bean.data.deptList == null ? 0 : bean.data.deptList.size();
					break;
				default:
					listSize = dataList == null ? 0 : dataList.size();
					break;
			}

		}
		return listSize;
	}

	@Override
	public ContactsListNewBean.ContactEntity.ContactList getItem(int position)
	{
		ContactsListNewBean.ContactEntity.ContactList cl;
		// The position indexes the same list that getCount sized for the current mode.
		if (bean == null)
			cl = null;
		else
			switch (currentType)
			{
				case PERSON:
					cl = bean.data.userList.get(position);
					break;
				case DEPT:
					cl = bean.data.deptList.get(position);
					break;
				default:
					cl = dataList.get(position);
					break;
			}
		return cl;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		PersonViewHolder pHolder = null;
		DeptViewHolder dHolder = null;
		// In PERSON or DEPT mode this is replaced by the entry at the same position in that mode's
		// own list, so the row shows what getItem returns.
		ContactsListNewBean.ContactEntity.ContactList cl = dataList.get(position);
		switch (currentType)
		{
			case PERSON:
				cl = bean.data.userList.get(position);
				break;
			case DEPT:
				cl = bean.data.deptList.get(position);
				break;
		}
		// Layout and holder type follow currentType; a recycled view is expected to carry the
		// holder of the current mode, and for any other mode nothing is inflated or bound.
		if (null == convertView)
		{
			switch (currentType)
			{
				case PERSON:
					convertView = inflater.inflate(R.layout.item_contact_person, null);
					pHolder = PersonViewHolder.create(convertView);
					convertView.setTag(pHolder);
					break;
				case DEPT:
					convertView = inflater.inflate(R.layout.item_contact_dep, null);
					dHolder = DeptViewHolder.create(convertView);
					convertView.setTag(dHolder);
					break;
			}

		}
		else
		{
			switch (currentType)
			{
				case PERSON:
					pHolder = (PersonViewHolder) convertView.getTag();
					break;
				case DEPT:
					dHolder = (DeptViewHolder) convertView.getTag();
					break;
			}
		}
		switch (currentType)
		{
			case PERSON:
				if (cl instanceof UserListEntity && pHolder != null)
				{
					// The list's first user id; comparing it with this row's id picks between two
					// branches that both hide the group header.
					UserListEntity first = bean.data.userList.get(0);
					String unid = first.userId;
					String deptName, pos, name;
					final String phone;
					UserListEntity entity = (UserListEntity) cl;
					deptName = entity.deptName;
					pos = entity.position;
					name = entity.userName;
					phone = entity.cellphone;
					this.userListEntity = entity;
					// Both branches hide the group header; only the first row of a search result
					// gets its label text set.
					if (position == 0 && isSearch)
					{
						pHolder.itemDepGroupLl.setVisibility(View.GONE);
						pHolder.itemDepGroupTv.setText("企业通讯录");
					}
					else
					{
						pHolder.itemDepGroupLl.setVisibility(View.GONE);
					}

					if (unid.equals(entity.userId))
					{
						pHolder.itemDepGroupLl.setVisibility(View.GONE);
					}
					else
					{
						pHolder.itemDepGroupLl.setVisibility(View.GONE);
					}

					int defaultHeadImg = R.drawable.gw_contact_head;
					// Picasso shows the bundled default head while loading and again if the URL
					// fails.
					String headImageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(entity.userId);
					Picasso.with(context).load(headImageUrl).placeholder(defaultHeadImg).error(defaultHeadImg)
							.into(pHolder.itemContactHeadImg);

					// The phone number goes into the view held as itemContactDep; a null phone
					// shows as empty text.
					pHolder.itemContactDep.setText(phone == null ? "" : phone);
					pHolder.itemContactName.setText(name);
					pHolder.itemContactPosition.setText(pos);
					// A keyed tag, so the bound entity can be read from the row view without
					// replacing the holder stored with setTag(Object).
					convertView.setTag(R.id.tag_first, cl);
					// The listener captures this row's phone, so a recycled view gets a fresh
					// listener on every bind.
					pHolder.itemContactPhone.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showChoiceNumCalll(phone);
						}
					});
				}
				break;
			case DEPT:
				if (dHolder != null && cl instanceof ContactsListNewBean.ContactEntity.DeptListEntity)
				{
					String deptName = ((ContactsListNewBean.ContactEntity.DeptListEntity) cl).deptName;
					dHolder.itemContactDep.setText(deptName);
					// memberSize is joined with "" so setText gets text, not an int that it would
					// treat as a resource id.
					dHolder.itemContactNum.setText(((ContactsListNewBean.ContactEntity.DeptListEntity) cl).memberSize
							+ "");
				}
				break;
		}

		return convertView;
	}

	public void setIsSearch(boolean isSearch)
	{
		this.isSearch = isSearch;
	}

	/**
	 * Null or empty input shows a hint toast. Otherwise DataUtil splits the text into numbers:
	 * more than one result opens a choice sheet, and zero or one goes straight to the confirmation
	 * dialog with the original text.
	 */
	private void showChoiceNumCalll(final String text)
	{
		if (TextUtils.isEmpty(text))
		{
			DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
		}
		else
		{
			String[] arr = DataUtil.getNumArrFromString(text);
			if (arr != null && arr.length > 1)
			{
				showMutiNumCall(arr);
			}
			else
			{
				showCallDialog(text);
			}
		}
	}

	private void showCallDialog(String text)
	{
		// The dialog shows the raw text but dials only the number extracted from it; if no number
		// can be extracted, a toast replaces the dialog.
		final String temp = DataUtil.getNumFromString(text);
		if (TextUtils.isEmpty(temp))
		{
			DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
		}
		else
		{
			CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
			customBuilder.setTitle("提示").setMessage(text).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton("呼叫", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// ACTION_CALL dials at once without the dialer's own confirmation, so the
					// positive button is the only confirmation step; it needs the CALL_PHONE
					// permission.
					Intent intent = new Intent();
					// 意图：要执行拨打电话
					intent.setAction(Intent.ACTION_CALL);
					// 给这个意图设置数据
					intent.setData(Uri.parse("tel:" + temp));
					// 开启一个打电话的activity，会跳转到拨打电话的界面
					context.startActivity(intent);
					dialog.dismiss();
				}
			});
			CustomDialog cleanDialog = customBuilder.create();
			cleanDialog.show();
		}
	}

	private void showMutiNumCall(String[] arr)
	{
		if (arr != null)
		{
			final ActionSheet actionSheet = new ActionSheet(context);
			for (int i = 0; i < arr.length; i++)
			{
				// Each entry is cleaned again and blanks are dropped, so the sheet lists only
				// entries that yield a number; showCallDialog extracts it once more before
				// dialing.
				final String text = DataUtil.getNumFromString(arr[i]);
				if (!TextUtils.isEmpty(text))
				{
					actionSheet.addMenuItem(text, new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							showCallDialog(text);
						}
					});
				}
			}
			actionSheet.show();
		}

	}

	/**
	 * Caches a person row's child views once per inflated layout, so rebinding a recycled row
	 * needs no findViewById calls.
	 */
	public static class PersonViewHolder
	{

		private final LinearLayout itemSortLl;

		public final TextView itemDepGroupTv;

		public final LinearLayout itemDepGroupLl;

		public final TextView personalIndex;

		public final ImageView itemContactHeadImg;

		public final TextView itemContactName;

		public final TextView itemContactDep;

		public final TextView itemContactPosition;

		public final ImageButton itemContactPhone;

		private PersonViewHolder(TextView personalIndex, ImageView itemContactHeadImg, TextView itemContactName,
				TextView itemContactDep, TextView itemContactPosition, ImageButton itemContactPhone,
				TextView itemDepGroupTv, LinearLayout itemDepGroupLl, LinearLayout itemSortLl)
		{
			this.itemDepGroupTv = itemDepGroupTv;
			this.itemDepGroupLl = itemDepGroupLl;
			this.personalIndex = personalIndex;
			this.itemContactHeadImg = itemContactHeadImg;
			this.itemContactName = itemContactName;
			this.itemContactDep = itemContactDep;
			this.itemContactPosition = itemContactPosition;
			this.itemContactPhone = itemContactPhone;
			this.itemSortLl = itemSortLl;
		}

		public static PersonViewHolder create(View rootView)
		{
			TextView personalIndex = (TextView) rootView.findViewById(R.id.personal_index);
			ImageView itemContactHeadImg = (ImageView) rootView.findViewById(R.id.item_contact_head_img);
			TextView itemContactName = (TextView) rootView.findViewById(R.id.item_contact_name);
			TextView itemContactDep = (TextView) rootView.findViewById(R.id.item_contact_dep);
			TextView itemContactPosition = (TextView) rootView.findViewById(R.id.item_contact_position);
			ImageButton itemContactPhone = (ImageButton) rootView.findViewById(R.id.item_contact_phone);
			TextView itemDepGroupTv = (TextView) rootView.findViewById(R.id.item_contact_dep_group_tv);
			LinearLayout itemDepGroupLl = (LinearLayout) rootView.findViewById(R.id.item_contact_dep_group_ll);
			LinearLayout itemSortLl = (LinearLayout) rootView.findViewById(R.id.item_contact_sort_ll);
			return new PersonViewHolder(personalIndex, itemContactHeadImg, itemContactName, itemContactDep,
					itemContactPosition, itemContactPhone, itemDepGroupTv, itemDepGroupLl, itemSortLl);
		}
	}

	/**
	 * Caches a department row's name and member-count views once per inflated layout.
	 */
	public static class DeptViewHolder
	{

		public final TextView itemContactDep;

		public final TextView itemContactNum;

		private DeptViewHolder(TextView itemContactDep, TextView itemContactNum)
		{
			this.itemContactDep = itemContactDep;
			this.itemContactNum = itemContactNum;
		}

		public static DeptViewHolder create(View rootView)
		{
			TextView itemContactDep = (TextView) rootView.findViewById(R.id.item_contact_dep);
			TextView itemContactNum = (TextView) rootView.findViewById(R.id.item_contact_num);

			return new DeptViewHolder(itemContactDep, itemContactNum);
		}
	}
}
