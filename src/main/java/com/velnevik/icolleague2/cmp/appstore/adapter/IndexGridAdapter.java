/*
 * An adapter backed by a list of apps. The count and items come from that list, and a null list
 * counts as empty. Icons use one shared set of display options that shows the load-fail drawable
 * for empty, failed and loading images. ViewHolder.create looks up the icon and label views of a
 * grid cell.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.fragment.AppGridFragment;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class IndexGridAdapter extends BaseAdapter {

    private final Context context;
    private LayoutInflater mInflater;
    private ArrayList<AppBean> attentionApps;
    private DisplayImageOptions options;
    private boolean isCancelShow = false;


    public IndexGridAdapter(Context ctx, ArrayList<AppBean> attentionApps,
                            AppGridFragment gwIndexAppStoreFragment) {
        mInflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.attentionApps = attentionApps;
        // No caching flags are set, so these options leave the library's default caching in place.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                .showImageOnFail(R.drawable.appstore_app_loadfail)
                .showImageOnLoading(R.drawable.appstore_app_loadfail).build();
    }

    @Override
    public int getCount() {
        // A null list yields 0 here and null from getItem.
        return attentionApps != null ? attentionApps.size() : 0;
    }

    @Override
    public AppBean getItem(int position) {
        return attentionApps != null ? attentionApps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    /**
     * Its constructor is private, so holders come only from create.
     */
    public static class ViewHolder {
        public final ImageView gridIcoBtn;
        public final TextView gridAppTv;

        private ViewHolder(ImageView gridIcon,TextView gridAppTv) {
            this.gridIcoBtn = gridIcon;
            this.gridAppTv = gridAppTv;
        }

        /**
         * The root view must contain both ids; findViewById returns null for a missing one.
         */
        public static ViewHolder create(View rootView) {
            ImageView gridIcon = (ImageView) rootView.findViewById(R.id.grid_ico_btn);
            TextView gridAppTv = (TextView) rootView.findViewById(R.id.grid_app_tv);
            return new ViewHolder(gridIcon,gridAppTv);
        }
    }

}
