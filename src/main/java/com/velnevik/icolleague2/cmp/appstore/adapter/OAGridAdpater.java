/*
 * Binds a grid of one-level app entries, each showing an icon loaded by Universal Image Loader and
 * the app's name. Callers supply the list through setDataList and mark the first page through
 * setIsFirstPage. While binding, the adapter records the icon view of the first entry on the first
 * page whose name equals a fixed title, and does so at most once.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class OAGridAdpater extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Stays null until setDataList runs. getCount dereferences it, so setDataList must be called
     * before the adapter is attached.
     */
    private ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> mDataList;
    private Context mCtx;
    private DisplayImageOptions mOptions;
    private ImageView mTodoIv;
    /**
     * True until the matching icon view is captured. Once cleared it is never set back, so only
     * the first match over the adapter's life is kept.
     */
    private boolean mHaveLoaded = true;
    private boolean mIsFirstPage;

    public OAGridAdpater(Context ctx) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(ctx);
        // Shows the launcher icon while loading or for an empty URL, and a separate image when
        // loading fails.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.appstore_oa_load_fail).build();
    }

    public void setDataList(ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> dataList) {
        // A null list is replaced by an empty one, so getCount and getItem never see null.
        if (dataList != null) {
            mDataList = dataList;
        } else {
            mDataList = new ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity>();
        }
        notifyDataSetChanged();
    }

    /**
     * Affects only rows bound after the call, since getView reads the flag at bind time.
     */
    public void setIsFirstPage(boolean isFirstPage) {
        mIsFirstPage = isFirstPage;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholer;
        if (convertView == null) {
            viewholer = new ViewHolder();
            // Passes the parent so layout params resolve, but does not attach the view; the list
            // view does that itself.
            convertView = mInflater.inflate(R.layout.item_oa_grid_item,
                    parent, false);
            viewholer.mIcon = (ImageView) convertView
                    .findViewById(R.id.grid_ico_btn);
            viewholer.mTitle = (TextView) convertView
                    .findViewById(R.id.grid_app_tv);
            convertView.setTag(viewholer);
        } else {
            viewholer = (ViewHolder) convertView.getTag();
        }

        AllAppListBean.CategoryListEntity.OneLevelAppListEntity oaEntity = mDataList
                .get(position);
        //使用Universal-Image-Loader加载网络图片
        ImageLoader.getInstance().displayImage(oaEntity.appIco, viewholer.mIcon,
                mOptions);
        // Example: on the first page, if the third entry has the matching name, binding it sets
        // mTodoIv to that row's icon and clears mHaveLoaded. Later binds, even of the same entry,
        // leave mTodoIv unchanged.
        if (mHaveLoaded && mIsFirstPage) {
            if (TextUtils.equals(oaEntity.appName, "待办")) {
                mHaveLoaded = false;
                mTodoIv = viewholer.mIcon;
            }
        }
        viewholer.mTitle.setText(oaEntity.appName);

        return convertView;
    }

    class ViewHolder {
        ImageView mIcon;
        TextView mTitle;
    }
    
}
