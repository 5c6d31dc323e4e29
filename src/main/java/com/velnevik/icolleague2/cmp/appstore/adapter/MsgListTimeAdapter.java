/*
 * Shows stored app messages as list rows, reading them through the local SQLite helper singletons.
 * loadData picks a query by app code, swaps in the returned list and refreshes the list. getView
 * then binds each row. Icon and name come from the module record when the message has a module
 * code, and from the app record otherwise. Icon URLs are kept per code in appIconUrlCache. Read
 * messages get an overlay view on their row.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ModuleDBUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListTimeAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts as an empty list so getCount works before loadData runs. loadData may replace it with
	 * whatever the query returns, and getCount and getItem treat a null result as empty.
	 */
	private List<AppMsgVo> dataList = new ArrayList<AppMsgVo>(1);
	private DisplayImageOptions options;
	/**
	 * Maps a module code or app code to the first icon URL seen for it. Entries are only ever
	 * added, never removed or refreshed, for the life of the adapter.
	 */
	private Map<String, String> appIconUrlCache = new HashMap<String, String>();

	public MsgListTimeAdapter(Context context) {
		this.context = context;

	}

	/**
	 * An empty or null appCode loads messages from all push-enabled apps; any other value loads
	 * only that app's messages. The query runs on the calling thread before the refresh.
	 */
	public void loadData(String appCode) {
		if (!TextUtils.isEmpty(appCode)) {
			dataList = AppMsgDBUtil.getInstance().queryAppMsg(appCode);
		} else {
			dataList = AppMsgDBUtil.getInstance().queryAllPushEnableAppMsg();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public AppMsgVo getItem(int position) {
		// Expects position within the list; a position out of range throws from List.get.
		return dataList == null ? null : dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Casts context to Activity, so the adapter must be built with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_msg_list_time, null);
			holder = new ViewHolder();
			holder.headPic = (ImageView) convertView.findViewById(R.id.header_pic_iv);
			holder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title_tv);
			holder.msgContent = (TextView) convertView.findViewById(R.id.msg_content_tv);
			holder.msgSendTime = (TextView) convertView.findViewById(R.id.msg_time_tv);
			holder.cover = convertView.findViewById(R.id.cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppMsgVo msg = getItem(position);
		// A module code takes precedence: the icon and name come from the module record, and the
		// app record is not read.
		if (!TextUtils.isEmpty(msg.getModuleCode())) {
			ModuleVo app = ModuleDBUtil.getInstance().queryAppModule(msg.getModuleCode());
			// The cache is checked before the lookup result, so a cached URL is loaded even when
			// the module query returned null.
			if (appIconUrlCache.containsKey(msg.getModuleCode())) {
				Picasso.with(context).load(appIconUrlCache.get(msg.getModuleCode()))
						.placeholder(R.drawable.appstore_app_loadfail).into(holder.headPic);
			} else if (app != null) {
				// The module looked up above is used here only when found, like the app
				// branch below.
				appIconUrlCache.put(msg.getModuleCode(), app.getIconUrl());
				Picasso.with(context).load(app.getIconUrl()).placeholder(R.drawable.appstore_msg)
						.into(holder.headPic);
			}
			if (app != null) {
				holder.appName.setText(app.getName());
			}
		} else {

			// In this branch the cache is consulted only after the app record is found, unlike the
			// module branch above.
			AppInfoVo app = AppInfoDBUtil.getInstance().queryAppInfo(msg.getAppCode());
			if (app != null) {
				if (appIconUrlCache.containsKey(msg.getAppCode())) {
					Picasso.with(context).load(appIconUrlCache.get(msg.getAppCode()))
							.placeholder(R.drawable.appstore_msg).into(holder.headPic);
				} else {
					appIconUrlCache.put(msg.getAppCode(), app.getIconUrl());

					Picasso.with(context).load(app.getIconUrl()).placeholder(R.drawable.appstore_msg)
							.into(holder.headPic);
				}
				holder.appName.setText(app.getAppName());
			}
		}
		holder.msgTitle.setText(msg.getTitle());
		holder.msgContent.setText(msg.getBody());
		// Formats sendTime through DateUtil with a year-month-day hour:minute pattern.
		holder.msgSendTime.setText(DateUtil.long2String(msg.getSendTime(), "yyyy-MM-dd HH:mm"));
		// Both branches are needed because rows are recycled: without the GONE case, a recycled
		// row from a read message would keep its cover.
		if (msg.isRead()) {
			holder.cover.setVisibility(View.VISIBLE);
		} else {
			holder.cover.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView headPic;
		TextView appName;
		TextView msgTitle;
		TextView msgContent;
		TextView msgSendTime;
		View cover;
	}

}
