/*
 * Binds to-do entries to timeline rows with a time, a title and connector lines. The first row
 * shows only its lower line, the last row only its upper line, and middle rows show both.
 * setMDatas never leaves the list null, but it does not redraw.
 */
package com.velnevik.icolleague2.cmp.appstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AppTodoBean;

import java.util.ArrayList;
import java.util.List;

public class AppTodoListAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<AppTodoBean> mDatas;

    public AppTodoListAdapter(Context ctx, List<AppTodoBean> datas) {
        mInflater = LayoutInflater.from(ctx);

        // Goes through setMDatas so a null list becomes empty.
        setMDatas(datas);
    }

    /**
     * Replaces the backing list without notifying, so callers must call notifyDataSetChanged
     * afterwards.
     */
    public void setMDatas(List<AppTodoBean> datas) {
        if (datas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = datas;
        }
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public AppTodoBean getItem(int i) {
        return mDatas != null ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = mInflater.inflate(R.layout.sh_app_todo_fragment_item, null);
            viewHolder = new ViewHolder();

            viewHolder.mLine1 = view.findViewById(R.id.app_todo_line1);
            viewHolder.mLine2 = view.findViewById(R.id.app_todo_line2);
            viewHolder.mLineTop = view.findViewById(R.id.item_top_line);
            viewHolder.mTimeTv = (TextView) view.findViewById(R.id.app_time_tv);
            viewHolder.mTitleTv = (TextView) view.findViewById(R.id.app_title_tv);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        AppTodoBean entity = mDatas.get(i);
        // All lines are reset first because recycled rows keep the visibility from their previous
        // position.
        viewHolder.mLine1.setVisibility(View.INVISIBLE);
        viewHolder.mLine2.setVisibility(View.INVISIBLE);
        viewHolder.mLineTop.setVisibility(View.GONE);
        // A single-item list takes the first branch, so it shows only the lower line. With three
        // rows, row 0 shows line2, row 2 shows line1, and row 1 shows both.
        if (i == 0) {
            viewHolder.mLine2.setVisibility(View.VISIBLE);
        } else if (i == mDatas.size()-1) {
            viewHolder.mLine1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mLine1.setVisibility(View.VISIBLE);
            viewHolder.mLine2.setVisibility(View.VISIBLE);
        }
        // Text comes straight from the bean's public time and title fields.
        viewHolder.mTimeTv.setText(entity.time);
        viewHolder.mTitleTv.setText(entity.title);
        return view;
    }

    private static class ViewHolder {
        public TextView mTimeTv, mTitleTv;
        public View mLine1, mLine2, mLineTop;
    }
}
