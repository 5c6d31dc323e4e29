/*
 * Binds system notifications for SysInfoListActivity. Each MessageUiVo's content is JSON that Gson
 * parses into a MessageIndicationBean, which supplies the display text and a request id. Invite,
 * transfer and apply commands also parse the same content as a SysInfoBean to get the sender's
 * avatar, and they show a status via setMessageStatus. Tapping the status button sends an Accept
 * request through the hosting activity. The constructor casts its context to SysInfoListActivity,
 * so any other context throws ClassCastException.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.activity.SysInfoListActivity;
import com.velnevik.icolleague2.cmp.message.model.CommandType;
import com.velnevik.icolleague2.cmp.message.model.MessageStatus;
import com.velnevik.icolleague2.cmp.message.model.SysInfoBean;
import com.velnevik.icolleague2.cmp.message.service.bean.MessageIndicationBean;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SysInfoAdapter extends BaseAdapter {
	private final DisplayImageOptions mOptions;
	private Context context;
	private List<MessageUiVo> mDataList;
	private Gson mGson;
	private int messageStatus;

	private SysInfoListActivity sysInfoListActivity;

	public SysInfoAdapter(Context context, List<MessageUiVo> messageChatVos) {
		// The cast ties the adapter to the activity that receives the accept requests.
		sysInfoListActivity = (SysInfoListActivity) context;

		mGson = new Gson();
		this.context = context;
		// This runs before mOptions is assigned. It is harmless because notifyDataSetChanged only
		// schedules a redraw.
		setData(messageChatVos);
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_img_sysmsg)
				.showImageForEmptyUri(R.drawable.list_img_sysmsg).showImageOnFail(R.drawable.list_img_sysmsg).build();
	}

	public void setData(List<MessageUiVo> messageChatVos) {
		// A null list becomes an empty one, so getCount and getView never see null.
		if (messageChatVos == null) {
			mDataList = new ArrayList<MessageUiVo>();
		} else {
			// The caller's list is kept by reference. Later changes to it show up after the next
			// notify.
			mDataList = messageChatVos;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		// Returns the position boxed as an Integer, not the message. Callers must read
		// mDataList-backed data another way.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == mGson) {
			mGson = new Gson();
		}
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.sysmsg_list_item, null);

			vh.iconIv = (ImageView) convertView.findViewById(R.id.sysmsg_iv_icon);
			vh.messageTv = (TextView) convertView.findViewById(R.id.sysmsg_tv_message);
			vh.statusTv = (Button) convertView.findViewById(R.id.sysmsg_tv_status);
			vh.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
			// Tags keyed by resource ids let the holder and the bound message share one view
			// without overwriting each other.
			convertView.setTag(R.id.tag_first, vh);
		} else {
			vh = (ViewHolder) convertView.getTag(R.id.tag_first);
		}

		MessageUiVo messageChatVo = mDataList.get(position);
		convertView.setTag(R.id.tag_second, messageChatVo);// 重置convertView的tag
		// Size, text and visibility are reset each bind because setMessageStatus changes the size
		// and hides this view for some states.
		vh.timeTv.setTextSize(12);
		vh.timeTv.setVisibility(View.VISIBLE);
		vh.timeTv.setText(TimeUtil.getChatTime(messageChatVo.getSendTime()));
		final MessageIndicationBean messageIndicationBean = getMessageIndicationBean(messageChatVo);

		// With empty content, the text is cleared and the status button is hidden without a click
		// listener.
		if (null != messageIndicationBean) {
			// The same JSON is parsed a second time, with a fresh Gson, on every non-empty row.
			// The result is used only in the command branch below.
			SysInfoBean sysInfoBean = new Gson().fromJson(messageChatVo.getContent(), SysInfoBean.class);
			String messageStr = messageIndicationBean.getDisp();
			vh.messageTv.setText(messageStr);
			// Only these three command types get a status control and the sender's avatar.
			if (messageChatVo.getCommandType() == CommandType.INVIT || messageChatVo.getCommandType() == CommandType.TRANSFER_CHAT
					|| messageChatVo.getCommandType() == CommandType.APPLY) {
				int status = messageChatVo.getMessageStatus();
				setMessageStatus(vh, status);

				if (null != sysInfoBean) {
					// 获取用户头像的url
					String url = ConfigUtil.getInst().getDownloadContactHeadUrl(sysInfoBean.userId);

					ImageLoader.getInstance().displayImage(url, vh.iconIv, mOptions);
				}
			} else {
				// Other commands hide the button. The null URL makes the loader show the empty-URI
				// drawable, the system icon.
				vh.statusTv.setVisibility(View.GONE);
				vh.statusTv.setEnabled(false);
				ImageLoader.getInstance().displayImage(null, vh.iconIv, mOptions);
			}
			// The listener is reattached on every bind so it captures this row's bean and not a
			// recycled row's. A request goes out only when the adapter's messageStatus field
			// equals NONE and the bean's id is non-empty.
			vh.statusTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (MessageStatus.NONE.getValue() == messageStatus) {
						String id = messageIndicationBean.getId();
						if (!TextUtils.isEmpty(id)) {

							sysInfoListActivity.sendRequest(id, IcolleagueProtocol.MessageRecord.MessageStatus.Accept);
						}
					}

				}
			});
		} else {
			// Clearing the listener stops a recycled view from sending another row's request.
			vh.messageTv.setText("");
			vh.statusTv.setVisibility(View.GONE);
			vh.statusTv.setEnabled(false);
			vh.statusTv.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Each status value matches at most one of these independent checks. A value matching none
	 * leaves the button's visibility and enabled state as the recycled view had them.
	 */
	private void setMessageStatus(ViewHolder vh, int status) {
		// A pending message shows an enabled accept button and hides the time.
		if (MessageStatus.NONE.getValue() == status) {
			vh.statusTv.setText("接受");
			vh.timeTv.setVisibility(View.GONE);
			vh.statusTv.setVisibility(View.VISIBLE);
			vh.statusTv.setEnabled(true);
		}
		// Final states hide the button and put the outcome text into the time view at 14sp.
		if (MessageStatus.ACCEPT.getValue() == status) {
			vh.statusTv.setVisibility(View.GONE);
			vh.timeTv.setText("已接受");
			vh.timeTv.setTextSize(14);
			vh.timeTv.setVisibility(View.VISIBLE);
			vh.statusTv.setEnabled(false);
		}
		if (MessageStatus.REFUSE.getValue() == status) {
			vh.statusTv.setVisibility(View.GONE);
			vh.timeTv.setText("已拒绝");
			vh.timeTv.setTextSize(14);
			vh.timeTv.setVisibility(View.VISIBLE);
			vh.statusTv.setEnabled(false);
		}
		if (MessageStatus.IGNORE.getValue() == status) {
			vh.statusTv.setVisibility(View.GONE);
			vh.timeTv.setText("已忽略");
			vh.timeTv.setTextSize(14);
			vh.timeTv.setVisibility(View.VISIBLE);
			vh.statusTv.setEnabled(false);
		}
		// Unlike the other final states, CANCEL does not make timeTv visible itself; getView has
		// already reset its visibility for this bind.
		if (MessageStatus.CANCEL.getValue() == status) {
			vh.statusTv.setVisibility(View.GONE);
			vh.timeTv.setText("已取消");
			// CANCEL uses a larger 18sp label.
			vh.timeTv.setTextSize(18);
			vh.statusTv.setEnabled(false);
		}

	}

	/**
	 * Empty content returns null, and getView then blanks the row. Malformed JSON makes Gson
	 * throw, and getView does not catch it.
	 */
	private MessageIndicationBean getMessageIndicationBean(MessageUiVo item) {
		String jsonStr = item.getContent();
		if (TextUtils.isEmpty(jsonStr)) {
			return null;
		}
		return mGson.fromJson(jsonStr, MessageIndicationBean.class);
	}

	static class ViewHolder {
		ImageView iconIv;
		TextView timeTv;
		TextView nameTv;
		TextView messageTv;
		Button statusTv;
	}

}
