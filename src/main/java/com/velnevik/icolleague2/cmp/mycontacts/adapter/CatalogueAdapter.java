/*
 * Binds a list of ContactsListNewBean entries to catalogue rows, each showing a title, a total
 * count and an arrow icon, with the title indented further the lower its position in the list.
 * getView reuses rows through a CatalogueHolder stored in the row's tag, picks the arrow drawable
 * and visibility from showArrow on the first row and from expand on the others, then calls
 * setDivider. setData only swaps the list reference and does not refresh, so callers must call
 * notifyDataSetChanged afterwards.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.DisplayUtil;

import java.util.ArrayList;

public class CatalogueAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference and null until setData runs; while null, getCount reports 0 rows.
     */
    private  ArrayList<ContactsListNewBean> allContactsList;
    private LayoutInflater inflater;
    /**
     * Base left indent in pixels for the title. It is set to 24dp whenever position 0 is bound,
     * stays 0 before that, and keeps its value across later calls.
     */
    private int firstPX;
    /**
     * 8dp in pixels, computed once and used as the title's top and bottom padding.
     */
    private final int padding;

    public CatalogueAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.padding = DisplayUtil.dip2px(context, 8);
    }

    /**
     * No notifyDataSetChanged here, so an attached list view will not redraw until the caller
     * triggers it.
     */
    public void setData(ArrayList<ContactsListNewBean> allContactsList) {
        this.allContactsList = allContactsList;
    }

    @Override
    public int getCount() {
        return allContactsList != null ? allContactsList.size() : 0;
    }

    @Override
    public ContactsListNewBean getItem(int i) {
        // Needs a list from setData and an index below getCount().
        return allContactsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow the row order and do not stay with an
        // entry when the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(position == 0) firstPX = DisplayUtil.dip2px(context, 24);
        CatalogueHolder cHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_catalogue, null);
            cHolder = CatalogueHolder.create(convertView);
            convertView.setTag(cHolder);
        }else{
            cHolder = (CatalogueHolder) convertView.getTag();
        }
        // The first row shows the next_down arrow only when showArrow is set and hides it
        // otherwise. Every other row shows the arrow, using next_down when expand is set and next
        // when it is not.
        if (position == 0){
            if (getItem(position).showArrow){
                cHolder.itemImageView.setBackgroundResource(R.drawable.next_down);
                cHolder.itemImageView.setVisibility(View.VISIBLE);
            }else{
                cHolder.itemImageView.setVisibility(View.GONE);
            }
        }else{
            // The arrow is made visible explicitly because a recycled view may come from a first
            // row whose arrow was hidden.
            cHolder.itemImageView.setVisibility(View.VISIBLE);
            if (getItem(position).expand){
                cHolder.itemImageView.setBackgroundResource(R.drawable.next_down);
            }else{
                cHolder.itemImageView.setBackgroundResource(R.drawable.next);
            }
        }
        cHolder.itemContactDep.setText(getItem(position).title);
        // The int is turned into a String first, because setText(int) would treat the number as a
        // string resource id.
        cHolder.itemContactNum.setText(getItem(position).total+"");


        // Indentation grows by 5dp per position on top of firstPX. For example, position 3 adds
        // the pixel value of 15dp, and position 0 adds nothing beyond the 24dp base.
        int px = DisplayUtil.dip2px(context, position * 5);
        int paddingLeft = firstPX + px;
        cHolder.itemContactDep.setPadding(paddingLeft,padding,0,padding);
        setDivider(position, cHolder);
        return convertView;
    }

    /**
     * The bottom divider appears only on the last row and the top divider only on row 0. A one-row
     * list therefore shows both.
     */
    private void setDivider(int position, CatalogueHolder cHolder) {
        if (position == (getCount() - 1)) {
            cHolder.itemFootDivider.setVisibility(View.VISIBLE);
        }else{
            cHolder.itemFootDivider.setVisibility(View.GONE);
        }
        if (position == 0) {
            cHolder.itemHeadDivider.setVisibility(View.VISIBLE);
        }else{
            cHolder.itemHeadDivider.setVisibility(View.GONE);
        }
    }


    /**
     * Caches the five child views of an item_contact_catalogue row, so findViewById runs once per
     * inflated view rather than on every bind.
     */
    public static class CatalogueHolder {
        public final TextView itemContactDep;
        public final View itemFootDivider;
        public final View itemHeadDivider;
        public final TextView itemContactNum;
        public final ImageView itemImageView;

        private CatalogueHolder(TextView itemContactDep, View itemFootDivider, View itemHeadDivider, TextView itemContactNum, ImageView itemImageView) {
            this.itemContactDep = itemContactDep;
            this.itemFootDivider = itemFootDivider;
            this.itemHeadDivider = itemHeadDivider;
            this.itemContactNum = itemContactNum;
            this.itemImageView = itemImageView;
        }

        public static CatalogueHolder create(View rootView) {
            View itemFootDivider = rootView.findViewById(R.id.itemFootDivider);
            View itemHeadDivider = rootView.findViewById(R.id.itemHeadDivider);
            TextView itemContactDep = (TextView) rootView.findViewById(R.id.item_contact_dep);
            TextView itemContactNum = (TextView) rootView.findViewById(R.id.item_contact_num);
            ImageView itemImageView = (ImageView) rootView.findViewById(R.id.contact_right_arrow_iv);
            return new CatalogueHolder(itemContactDep, itemFootDivider, itemHeadDivider, itemContactNum, itemImageView);
        }
    }


}
