/*
 * Binds selected ContactVo entries to small rows that show only the contact name, reusing each row
 * through a ViewHolder kept in the view tag. setData replaces the list and refreshes the attached
 * view immediately.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.ArrayList;

public class ChoseeMemberAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so the adapter can report 0 rows before setData. If setData passes
     * null, getCount returns 0 and getItem returns null.
     */
    private ArrayList<ContactVo> contactVos = new ArrayList<ContactVo>();
    private final LayoutInflater inflater;

    public ChoseeMemberAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setData(ArrayList<ContactVo> contactVos) {
        this.contactVos = contactVos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactVos != null ? contactVos.size() : 0;
    }

    @Override
    public ContactVo getItem(int position) {
        return contactVos != null ? contactVos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_choosed_hlv, null);
            viewHolder = new ViewHolder();
            viewHolder.itemName = (TextView) convertView
                    .findViewById(R.id.chooosed_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // When the name is null or empty, setText is skipped, so the TextView keeps whatever text
        // the recycled row already had.
        if (!TextUtils.isEmpty(contactVos.get(position).getContactName())) {
            viewHolder.itemName.setText(contactVos.get(position).getContactName());
        }
        return convertView;
    }

    /**
     * Holds the single name TextView, found once when the row is inflated.
     */
    private static class ViewHolder {
        public TextView itemName;
    }
}
