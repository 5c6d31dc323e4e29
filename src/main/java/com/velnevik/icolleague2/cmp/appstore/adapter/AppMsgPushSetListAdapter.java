/*
 * Lists the user's followed light apps and lets each one's message push be switched on or off.
 * loadData swaps in the app store controller's module list and redraws. getView binds the icon,
 * name and an on/off ring from the module's receive flag. Tapping the ring shows a progress dialog
 * and sends either a refuse or a receive request for that module. The row's flag is not changed
 * here.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻应用管理列表
 */
public class AppMsgPushSetListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before loadData runs; loadData replaces the reference
     * rather than filling this list.
     */
    private List<ModuleVo> dataList = new ArrayList<>();

    public AppMsgPushSetListAdapter(Context context) {
        this.context = context;
    }

    public void loadData(){
        // getCount and getItem read this list directly, so the controller must hand back a
        // non-null list.
        dataList = ICContext.getInstance().getAppStoreController().getAllConcernedModules();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ModuleVo getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The context must be an Activity, or this cast throws; the row is inflated without a
            // parent.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.item_app_msg_push, null);
            viewHolder = new ViewHolder();
            viewHolder.appPic = (ImageView) convertView.findViewById(R.id.app_pic_iv);
            viewHolder.appName = (TextView) convertView.findViewById(R.id.app_name_tv);
            viewHolder.toggleButton = (ImageView) convertView.findViewById(R.id.setting_toggle);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row reuses its cached holder, so every field below is rebound for the new
            // position.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ModuleVo app = getItem(position);
        // Picasso shows the load-fail drawable as a placeholder until the icon arrives.
        Picasso.with(context).load(app.getIconUrl()).placeholder(R.drawable.appstore_app_loadfail).into(viewHolder.appPic);

        viewHolder.appName.setText(app.getName());

        // Both "true" and "1" count as enabled, and any other value shows the off ring; the flag
        // must be non-null because equals is called on it.
        if(app.getIsReceiveMsg().equals("true")||app.getIsReceiveMsg().equals("1")){
            viewHolder.toggleButton.setBackgroundResource(R.drawable.push_ring_on);
        }else{
            viewHolder.toggleButton.setBackgroundResource(R.drawable.push_ring_off);
        }

        // The listener is set again on each bind so it captures this position's module, not the
        // one a recycled row last showed.
        viewHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username= CacheUtil.getInstance().getUserName();
                String deviceToken = CacheUtil.getInstance().getToken();
                DialogUtil.getInstance().showProgressDialog(context);
                // Uses the same test as the ring, so a row whose flag is "1" sends
                // RefuseLightAppMessageRequest, and "0" sends ReceiveLightAppMessageRequest.
                if (app.getIsReceiveMsg().equals("true")||app.getIsReceiveMsg().equals("1")) {
                    AppStoreNetWork.getInstance().sendRequest(new RefuseLightAppMessageRequest(username,app.getId(),deviceToken));
                }else{
                    AppStoreNetWork.getInstance().sendRequest(new ReceiveLightAppMessageRequest(username,app.getId(),deviceToken));
                }



            }

        });
        return convertView;
    }

    /**
     * Caches the three child views so a recycled row needs no findViewById.
     */
    class ViewHolder {
        ImageView appPic;
        TextView appName;
        ImageView toggleButton;
    }
}
