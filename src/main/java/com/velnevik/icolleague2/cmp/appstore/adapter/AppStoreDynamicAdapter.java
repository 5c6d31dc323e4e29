/*
 * Feeds a draggable grid of the user's apps and keeps their order as a JSON list of ids in
 * CacheUtil. loadData merges followed modules from the database with installed local apps from a
 * cached string. Apps in the saved order come first, and new ones are added after them. A trailing
 * "添加应用" tile goes last. saveAppList writes the current item order back and leaves out that last
 * tile. Leaving edit mode saves the order and hides the delete badges. A tap on a delete badge
 * goes to the OnItemOperate callback.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.drggridview.BaseDynamicGridAdapter;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.AppInfoDBUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppStoreDynamicAdapter extends BaseDynamicGridAdapter {
    private Context mContext;

    /**
     * Controls whether delete badges are shown; changed only through setIsEditState.
     */
    private Boolean isEditState = false;

    /**
     * Module ids as strings in display order, excluding the add tile; this is the form stored in
     * CacheUtil.
     */
    public List<String> appList = new ArrayList<>();

    private OnItemOperate mOnItemOperate;

    public AppStoreDynamicAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);

        mContext = context;
    }

    /**
     * Acts only on a real change; switching edit mode off persists the current order before the
     * grid redraws.
     */
    public void setIsEditState(Boolean flag) {
        if (isEditState != flag) {
            isEditState = flag;
            if (!isEditState) {
                saveAppList();
            }
            notifyDataSetChanged();
        }
    }

    public void setOnItemOperate(OnItemOperate onItemOperate) {
        this.mOnItemOperate = onItemOperate;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // The context must be an Activity for this cast.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.item_module_grid, null);
            viewHolder = new ViewHolder();
            viewHolder.modulePicIv = (ImageView) convertView
                    .findViewById(R.id.module_piv_iv);
            viewHolder.moduleNameTv = (TextView) convertView
                    .findViewById(R.id.module_name_tv);
            viewHolder.moduleIsDelLayout = (RelativeLayout) convertView
                    .findViewById(R.id.edit_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ModuleVo module = (ModuleVo) getItem(position);
        // The add tile is recognised by its name alone; it has no id or icon URL set in loadData.
        if (TextUtils.equals("添加应用", module.getName())) {
            viewHolder.modulePicIv.setImageResource(R.drawable.appstore_apps_btn_add);
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.appstore_apps_btn_add).showImageOnFail(R.drawable.appstore_apps_btn_add)
                    .showImageOnLoading(R.drawable.appstore_apps_btn_add).cacheInMemory(true).cacheOnDisk(true).build();
            // With no URL, the empty-URI image is used, so the add-button drawable shows.
            ImageLoader.getInstance().displayImage(module.getIconUrl(), viewHolder.modulePicIv, options);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.appstore_app_loadfail)
                    .showImageOnFail(R.drawable.appstore_app_loadfail)
                    .showImageOnLoading(R.drawable.appstore_app_loadfail).cacheInMemory(true).cacheOnDisk(true).build();

            ImageLoader.getInstance().displayImage(module.getIconUrl(), viewHolder.modulePicIv, options);
        }
        viewHolder.moduleNameTv.setText(module.getName());
        if (isEditState) {
            // In edit mode the badge is hidden for modules followed by default ("true") and for
            // the add tile, so neither can be deleted.
            if (TextUtils.equals(module.getIsDefaultAttion(), "true") || TextUtils.equals("添加应用", module.getName())) {
                viewHolder.moduleIsDelLayout.setVisibility(View.GONE);
            } else {
                viewHolder.moduleIsDelLayout.setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder.moduleIsDelLayout.setVisibility(View.GONE);
        }
        // Rebound on every bind to capture the current module; the adapter only reports the tap
        // and does not remove the item itself.
        viewHolder.moduleIsDelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemOperate != null) {
                    mOnItemOperate.onDelete(module);
                }
            }
        });

        // A recycled view is made visible again whatever state it was left in.
        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    public void loadData() {
        List<ModuleVo> moduleList = new ArrayList<>();
        String strJson = CacheUtil.getInstance().getAppList();
        // An empty or missing cache keeps appList as it is, so the saved-order branch below
        // depends on earlier content.
        if (!TextUtils.isEmpty(strJson)) {
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            appList = new Gson().fromJson(strJson, type);
        }
        // Local apps are appended to this list, so the query must return a mutable list.
        List<ModuleVo> dataList = AppInfoDBUtil.getInstance()
                .queryAllConcernedModules();

        //处理本地应用
        String temp = CacheUtil.getInstance().getAppData("appstore_apk_info");
        // Entries are separated by ";" and each has the form id|appCode|name|iconUrl; only entries
        // whose package is installed are added, with type "1". An entry with too few fields throws
        // and is skipped by the catch.
        if (!TextUtils.isEmpty(temp)) {
            String[] arr = temp.split(";");
            for (int i = 0; i < arr.length; i++) {
                try {
                    if (TextUtils.isEmpty(arr[i])) {
                        continue;
                    }
                    String[] arr2 = arr[i].split("\\|");
                    if (PackageUtils.isInstalled(mContext, arr2[1])) {
                        ModuleVo vo = new ModuleVo();
                        vo.setId(arr2[0]);
                        vo.setAppCode(arr2[1]);
                        vo.setName(arr2[2]);
                        vo.setIconUrl(arr2[3]);
                        vo.setType("1");
                        dataList.add(vo);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // With no saved order, the merged data order is used as is.
        if (appList.size() <= 0) {
            for (int i=0; i<dataList.size(); i++) {
                appList.add("" + dataList.get(i).getId());
            }
            moduleList = dataList;
            saveAppList();
        } else {
            // Saved ids are placed first in saved order, and ids no longer present drop out of the
            // grid. Example: saved [3,1] and data ids 1,2,3 give modules 3,1 and then 2, and
            // appList becomes [3,1,2].
            moduleList.clear();
            for (int i=0; i<appList.size(); i++) {
                for (int j=0; j<dataList.size(); j++) {
                    if (appList.get(i).equals("" + dataList.get(j).getId())) {
                        moduleList.add(dataList.get(j));
                    }
                }
            }
            for (int i=0; i<dataList.size(); i++) {
                String id = "" + dataList.get(i).getId();
                if (appList.indexOf(id) == -1) {
                    moduleList.add(dataList.get(i));
                    appList.add(id);
                }
            }
        }

        // The add tile must stay last, because saveAppList skips the final item.
        ModuleVo entity = new ModuleVo();
        entity.setName("添加应用");
        moduleList.add(moduleList.size(), entity);

        set(moduleList);
        notifyDataSetChanged();
    }

    /**
     * Rebuilds appList from the items currently in the grid, skipping the last one. If only the
     * add tile is present, an empty JSON array is stored.
     */
    public void saveAppList() {
        appList.clear();
        List<Object> moduleList = this.getItems();
        if (moduleList != null) {
            for (int i=0; i<moduleList.size()-1; i++) {
                appList.add("" + ((ModuleVo)moduleList.get(i)).getId());
            }
        }
        CacheUtil.getInstance().setAppList(new Gson().toJson(appList));
    }

    private class ViewHolder {
        ImageView modulePicIv; //应用图标
        TextView moduleNameTv;  //应用标题
        RelativeLayout moduleIsDelLayout;   //删除按钮根布局
    }

    /**
     * Lets the host decide what deleting a module means.
     */
    public interface OnItemOperate {
        void onDelete(ModuleVo module);
    }
}
