/*
 * Lists apps that have push enabled and have received messages. Each row shows the app's icon and
 * name, the title of its latest message and a new-message dot. loadData fills the list from the
 * app info database, and setData accepts a list from the caller. Both redraw. Each bind looks up
 * the latest message in the message database by the id stored on the app.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppMsgDBUtil;
import com.velnevik.icolleague2.view.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * app消息列表
 */
public class MsgListAppAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list so the adapter is usable before any load.
     */
    private List<AppInfoVo> dataList = new ArrayList<>(1);
    private DisplayImageOptions options ;
    private Map<String,AppMsgVo> latestMsgCache;

    public MsgListAppAdapter(Context context) {
        // The image options need no context, so building them first is harmless.
        initImageOptions();
        this.context = context;
    }

    public void loadData(){
        dataList = AppInfoDBUtil.getInstance().queryPushEnableAndGotMsgApps();
        notifyDataSetChanged();
    }
    /**
     * A null list is allowed here because getCount treats it as empty.
     */
    public void setData(List<AppInfoVo> list){
        this.dataList=list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    @Override
    public AppInfoVo getItem(int position) {
        // Called only for positions below getCount, so dataList is non-null whenever this runs.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The context must be an Activity for this cast.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_msg_list_app, null);
            viewHolder = new ViewHolder();
            viewHolder.headPicIv = (ImageView) convertView
                    .findViewById(R.id.message_fragment_header_pic_iv);
            // One badge is attached to the icon when the row is first inflated and travels with
            // the recycled view.
            viewHolder.numberBv = new BadgeView(context,viewHolder.headPicIv);
            viewHolder.contentTv = (TextView) convertView
                    .findViewById(R.id.message_fragment_content_tv);
            viewHolder.timeTv = (TextView) convertView
                    .findViewById(R.id.message_fragment_time_tv);
            viewHolder.titleTv = (TextView) convertView
                    .findViewById(R.id.message_fragment_title_tv);
            viewHolder.newMsgIv  = (ImageView) convertView.findViewById(R.id.message_fragment_newmessage_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final AppInfoVo appInfo = getItem(position);
        // This database lookup runs on every bind, on the thread that calls getView.
        final AppMsgVo msgInfo = AppMsgDBUtil.getInstance().queryMessage(appInfo.getLatestMsgID());

        ImageLoader.getInstance().displayImage(appInfo.getIconUrl(), viewHolder.headPicIv,options);
        viewHolder.titleTv.setText(appInfo.getAppName());
        // The content line is updated only when a message is found for the stored id.
        if (msgInfo != null){
            viewHolder.contentTv.setText(msgInfo.getTitle());
        }
        // The dot follows the app's red-dot flag and is hidden otherwise, so recycled rows do not
        // keep a stale dot.
        if (appInfo.isHasRedDot()) {
            viewHolder.newMsgIv.setVisibility(View.VISIBLE);
        }else {
            viewHolder.newMsgIv.setVisibility(View.GONE);
        }
        return convertView;
    }
    @SuppressLint("NewApi")
    private void initImageOptions() {
        // The message drawable stands in while loading and for empty URIs, and icons are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.appstore_msg).showImageForEmptyUri(R.drawable.appstore_msg)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }
    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView headPicIv;//头像
        TextView titleTv;//标题
        TextView contentTv;//消息内容
        TextView timeTv;//时间
        ImageView newMsgIv;//最新消息标识
        BadgeView numberBv;
    }
}
