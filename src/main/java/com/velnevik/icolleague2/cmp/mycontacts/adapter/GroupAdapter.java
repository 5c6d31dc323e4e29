/*
 * A ListView adapter for group chat rooms. Each row shows a title, a time, a preview of the last
 * message, a head image and an optional sort-index header. setChatRoomList replaces a null list
 * with an empty one, so getCount and getView never see null. getView reuses rows through
 * ViewHolder and hands the preview text to setMsgContent. setMsgContent turns media messages into
 * bracketed labels and adds the sender's name in front.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.model.MimeType;
import com.velnevik.icolleague2.cmp.mycontacts.util.TimeUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

    /**
     * Never null after construction, because setChatRoomList swaps null for an empty list.
     */
    private List<ChatRoomVo> chatRoomList;
    private Context context;
    private LayoutInflater inflater;
    private Gson mGson;
    private Thread thread;


    public GroupAdapter(Context context, List<ChatRoomVo> chatRoomList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setChatRoomList(chatRoomList);
    }

    /**
     * Keeps the caller's list object, not a copy, and redraws at once.
     */
    public void setChatRoomList(List<ChatRoomVo> chatRoomList) {
        if (chatRoomList == null) {
            this.chatRoomList = new ArrayList<>();
        } else {
            this.chatRoomList = chatRoomList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chatRoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatRoomList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_list_ll, null);
            viewHolder = new ViewHolder();
            viewHolder.personalIndex = (TextView) convertView.findViewById(R.id.personal_index);
            viewHolder.itemSortLl = (LinearLayout) convertView.findViewById(R.id.item_contact_sort_ll);
            viewHolder.headPicIv = (ImageView) convertView.findViewById(R.id.item_contact_head_img);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.message_fragment_content_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.message_fragment_time_tv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.message_fragment_title_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ChatRoomVo chatRoomVo = chatRoomList.get(position);
        String title = chatRoomVo.getTitle();
        // Prefers sendTime; when it is 0, falls back to lastAction. When both are 0, the time text
        // is left as it is.
        if (chatRoomVo.sendTime == 0) {
            if (chatRoomVo.getLastAction() != 0)
                viewHolder.timeTv.setText(TimeUtil.getChatTime(chatRoomVo.getLastAction()));
        } else {
            viewHolder.timeTv.setText(TimeUtil.getChatTime(chatRoomVo.sendTime));
        }
        // An empty or null title leaves the title text as it is.
        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleTv.setText(title);
        }
        // showIndex on the room decides whether its sort-key header shows.
        if (chatRoomVo.showIndex) {
            viewHolder.personalIndex.setText(chatRoomVo.sortKey);
            viewHolder.itemSortLl.setVisibility(View.VISIBLE);
        } else {
            viewHolder.itemSortLl.setVisibility(View.GONE);
        }
        /** 赋值 **/
        int defaultHeadImg = R.drawable.gw_contact_head;
        // The head image is looked up by chat id, with the default drawable used as both
        // placeholder and error image.
        String headImageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(chatRoomVo.getChatId());
        Picasso.with(context).load(headImageUrl).placeholder(defaultHeadImg).error(defaultHeadImg).into(viewHolder.headPicIv);

        setMsgContent(chatRoomVo, viewHolder.contentTv);
        return convertView;
    }

    /**
     * Audio, image, file and video messages become bracketed labels; any other type shows the raw
     * content. With sender name "A" and text "hi", the preview is "A:hi".
     */
    private void setMsgContent(ChatRoomVo chatRoomVo, TextView contentTv) {
        StringBuffer msg = new StringBuffer();

        String content = chatRoomVo.content;
        MimeType mimeType = chatRoomVo.mimeType;
        if (mimeType == MimeType.AUDIO) {
            msg.append("[语音]");
        } else if (mimeType == MimeType.IMAGE) {
            msg.append("[图片]");
        } else if (mimeType == MimeType.APPLICATION) {
            msg.append("[文件]");
        } else if (mimeType == MimeType.VIDEO) {
            msg.append("[视频]");
        } else {
            // Appending a null String to a StringBuffer adds the four characters "null", which the
            // check below catches.
            msg.append(content);
        }
        // Any preview containing "null" is blanked, whether it came from null content or from real
        // text with that word.
        if (TextUtils.isEmpty(msg) || msg.toString().contains("null")) {
            contentTv.setText("");
        } else {
            if (!TextUtils.isEmpty(chatRoomVo.getSenderName()) && contentTv != null) {
                contentTv.setText(chatRoomVo.getSenderName() + ":" + msg.toString());
            } else {
                contentTv.setText(msg);
            }
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when the row is first inflated.
     */
    class ViewHolder {
        TextView personalIndex;
        LinearLayout itemSortLl;
        ImageView headPicIv;
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
    }
}
