/*
 * Keeps its own copy of the items, so a reorder never changes the caller's list, and moves one
 * item at a time at DynamicGridView's request.
 */
package com.velnevik.icolleague2.cmp.appstore.drggridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动排序网格（DynamicGridView）的适配器基类：持有条目列表，拖动时按位置移动条目。
 * 子类只需实现 getView。
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {

    private int mColumnCount;
    /**
     * Never null; getItems returns this same list, so changes made through it reach the adapter
     * directly.
     */
    private List<Object> mItems = new ArrayList<Object>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mColumnCount = columnCount;
        set(items);
    }

    /**
     * 替换全部条目（调用方随后 notifyDataSetChanged）
     */
    public void set(List<?> items) {
        mItems.clear();
        // A null list leaves the adapter empty.
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public List<Object> getItems() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 把 originalPosition 处的条目移到 newPosition，其间的条目依次挪一位
     */
    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Equal or out-of-range positions return with no change and no redraw.
        if (originalPosition == newPosition || originalPosition < 0 || newPosition < 0
                || originalPosition >= mItems.size() || newPosition >= mItems.size()) {
            return;
        }
        // Removing and then inserting shifts the items in between; for example, [A,B,C,D] moved
        // from 0 to 2 gives [B,C,A,D].
        Object item = mItems.remove(originalPosition);
        mItems.add(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public boolean canReorder(int position) {
        // Every position can be dragged and can take a dragged item.
        return true;
    }
}
