/*
 * A ListView adapter showing one text row per IndexItem, using its getCharactor value, and tagging
 * each row with its item under tag_first. setIndexItemList copies the given items into the
 * adapter's own list but does not call notifyDataSetChanged, so the caller must refresh the view
 * after setting new items.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.ArrayList;
import java.util.List;

public class IndexAdaper extends BaseAdapter {
    private List<IndexItem> indexItemList;
    private LayoutInflater inflater;

    public IndexAdaper(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the elements into a list owned by the adapter, so later changes to the caller's list
     * do not show; a null argument makes addAll throw.
     */
    public void setIndexItemList(List<IndexItem> indexItemList) {
        if (this.indexItemList == null) {
            this.indexItemList = new ArrayList<IndexItem>();
        }
        this.indexItemList.clear();
        this.indexItemList.addAll(indexItemList);
    }

    @Override
    public int getCount() {
        // Returns 0 until setIndexItemList has been called once.
        return indexItemList == null ? 0 : indexItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return indexItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.index_item_layout, null);
            holder.name = (TextView) convertView.findViewById(R.id.index_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        IndexItem indexItem = indexItemList.get(position);
        holder.name.setText(indexItem.getCharactor());
        // tag_first holds the IndexItem, so code holding only the row view can read which index
        // entry it shows.
        convertView.setTag(R.id.tag_first, indexItem);

        return convertView;
    }

    private class ViewHolder {
        TextView name;
    }


}
