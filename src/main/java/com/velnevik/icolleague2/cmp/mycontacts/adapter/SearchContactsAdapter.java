/*
 * Shows a flat list of SearchBean results as person rows, with a section header on each entry
 * flagged as first of its group. setData replaces the contents of the list that getCount, getItem
 * and getView read. getView binds name, department, head image and a phone button, which runs the
 * same steps as the contacts adapter: pick a number, confirm, then dial. The head image source
 * depends on each entry's searchType.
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

import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 搜索联系人的适配器
 */
public class SearchContactsAdapter extends BaseAdapter
{

	private final Context context;

	private LayoutInflater inflater;

	/**
	 * Null until setData is called; getCount returns 0 then, while getItem would throw
	 * NullPointerException.
	 */
	private ArrayList<SearchBean> dataList;

	/**
	 * Overwritten by each row that getView binds, and read only right after being set, so it
	 * always matches the current entry there.
	 */
	private int searchType;

	public SearchContactsAdapter(Context _context)
	{
		this.context = _context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Contents are copied, so later changes to the caller's list don't show until setData runs
	 * again; the caller still has to call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(ArrayList<SearchBean> bean)
	{
		if (dataList == null)
		{
			dataList = new ArrayList<SearchBean>();
		}
		dataList.clear();
		dataList.addAll(bean);
	}

	@Override
	public int getCount()
	{
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public SearchBean getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public ArrayList<SearchBean> getDataList()
	{
		return dataList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		PersonViewHolder pHolder = null;
		// One layout serves every row, so any recycled view carries a PersonViewHolder.
		if (null == convertView)
		{
			convertView = inflater.inflate(R.layout.item_contact_person, null);
			pHolder = PersonViewHolder.create(convertView);
			convertView.setTag(pHolder);
		}
		else
		{
			pHolder = (PersonViewHolder) convertView.getTag();
		}
		SearchBean entity = dataList.get(position);
		String department = entity.deptName;
		// Search results have no position text; setting an empty string clears any value left in a
		// recycled view.
		String pos = "";
		String name = entity.userName;
		final String phone = entity.cellphone;
		searchType = entity.searchType;
		// isfrist marks the first entry of a section, so only that row shows the group header.
		// Types 1 to 4 each get a label, and any other value sets no text. Example: the first
		// result with searchType 3 shows its header, and the rows after it hide theirs.
		if (entity.isfrist)
		{
			pHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
			switch (entity.searchType)
			{
			case 1:
				pHolder.itemDepGroupTv.setText("常用联系人");
				break;
			case 2:
				pHolder.itemDepGroupTv.setText("企业通讯录");
				break;
			case 3:
				pHolder.itemDepGroupTv.setText("同事群");
				break;
			case 4:
				pHolder.itemDepGroupTv.setText("讨论组");
				break;

			default:
				break;
			}

			pHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
		}
		else
		{
			// Hidden explicitly because a recycled view may come from a header row.
			pHolder.itemDepGroupLl.setVisibility(View.GONE);
		}
		String headImageUrl;
		int defaultHeadImg = R.drawable.gw_contact_head;
		// Example: searchType 2 loads the contact head URL for userId, while searchType 3 or 4
		// loads the chat head URL.
		if (searchType == 1 || searchType == 2)
		{
			headImageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(entity.userId);
		}
		else
		{
			headImageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(entity.userId);
		}

		Picasso.with(context).load(headImageUrl).placeholder(defaultHeadImg).error(defaultHeadImg)
				.into(pHolder.itemContactHeadImg);

		pHolder.itemContactDep.setText(department);
		pHolder.itemContactName.setText(name);
		pHolder.itemContactPosition.setText(pos);
		// The button is hidden when there is no phone, but the listener is attached anyway;
		// showChoiceNumCalll answers an empty value with a toast.
		if (TextUtils.isEmpty(phone))
		{
			pHolder.itemContactPhone.setVisibility(View.GONE);
		}
		else
		{
			pHolder.itemContactPhone.setVisibility(View.VISIBLE);
		}

		pHolder.itemContactPhone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showChoiceNumCalll(phone);
			}
		});

		return convertView;
	}

	/**
	 * Null or empty text shows a hint toast. Text that DataUtil splits into more than one number
	 * opens a choice sheet, and otherwise the confirmation dialog opens with the original text.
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
		// The raw text is shown in the dialog, but only the extracted number is dialed; no number
		// means a toast instead.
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
					// ACTION_CALL places the call directly, so this button is the user's only
					// confirmation; it needs the CALL_PHONE permission.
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
				// Entries are listed as split, without the per-entry cleanup PersonAdapter does;
				// showCallDialog still extracts the number before dialing and shows a toast if
				// none is found.
				final String text = arr[i];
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
	 * Caches the row's child views once per inflated layout, so rebinding a recycled row needs no
	 * findViewById calls.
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

}
