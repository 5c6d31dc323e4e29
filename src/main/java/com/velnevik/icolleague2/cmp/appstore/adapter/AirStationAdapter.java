/*
 * Shows a list of AirStationBean rows, each with the city's two names in one text view and its
 * three-letter code in another.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AirStationBean;

import java.util.List;

/**
 * 航站列表：城市名（英文名）与三字码
 */
public class AirStationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AirStationBean> mDatas;

    public AirStationAdapter(Context context, List<AirStationBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public AirStationBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates a row and caches its two text views only when no view is recycled; a recycled
        // row reuses the holder stored as its tag, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_air_station, parent, false);
            holder = new ViewHolder();
            holder.cityTv = (TextView) convertView.findViewById(R.id.air_city_tv);
            holder.codeTv = (TextView) convertView.findViewById(R.id.air_code_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AirStationBean bean = getItem(position);
        // A city_ch_name of A and a city_en_name of B show as A(B).
        holder.cityTv.setText(bean.city_ch_name + "(" + bean.city_en_name + ")");
        holder.codeTv.setText(bean.airport_3code);
        return convertView;
    }

    private static class ViewHolder {
        TextView cityTv;
        TextView codeTv;
    }
}
