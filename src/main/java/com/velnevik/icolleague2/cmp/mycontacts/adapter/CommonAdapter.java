/*
 * Shows frequent-contact entries as person rows with an avatar, name, position and phone text,
 * plus an optional sort-key index bar. Its phone button leads to placing a call. getView binds one
 * CommonContactEntity per row, loads the avatar with Picasso from a URL built from the user id,
 * and stores the entity under R.id.tag_first so code holding the row view can read it back. A tap
 * on the phone button runs showChoiceNumCalll, which shows a toast, an ActionSheet of numbers, or
 * a confirmation dialog, and on confirmation an ACTION_CALL intent. When isSearch is set, row 0
 * also shows a group header with a fixed label.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CommonContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonAdapter extends BaseAdapter {
    private final Context context;
    private List<CommonContactBean.CommonContactEntity> commmonData;
    private LayoutInflater inflater;
    /**
     * Set through setIsSearch. Because that does not refresh, the header only changes on the next
     * redraw.
     */
    private boolean isSearch;

    public CommonAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<CommonContactBean.CommonContactEntity> commmonData) {
        this.commmonData = commmonData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commmonData == null ? 0 : commmonData.size();
    }

    @Override
    public CommonContactBean.CommonContactEntity getItem(int position) {
        // Assumes setData supplied a list and the index is in range.
        return commmonData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder mCHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_person, null);
            mCHolder = CommonViewHolder.create(convertView);
            convertView.setTag(mCHolder);
        } else {
            mCHolder = (CommonViewHolder) convertView.getTag();
        }
        // The header is shown only on row 0 in search mode. Every other case hides it explicitly,
        // so a recycled view that once held row 0 does not keep the header.
        if (position == 0 && isSearch) {
            mCHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
            mCHolder.itemDepGroupTv.setText("常用联系人");
        } else {
            mCHolder.itemDepGroupLl.setVisibility(View.GONE);
        }


        CommonContactBean.CommonContactEntity entity = commmonData.get(position);
        String unid = entity.userId;
        String deptName = entity.deptName;
        String name = entity.userName;
        String mphone = entity.cellphone;
        String sex = entity.sex;
        String sortKey = entity.sortKey;
        String pos = entity.position;

        // The same default drawable serves as both the placeholder while loading and the image on
        // a load error.
        int defaultHeadImg = R.drawable.gw_contact_head;
        // 获取联系人头像图片的完整路径

        String headImageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(unid);
        // Picasso cancels any earlier request aimed at the same ImageView, so a recycled row does
        // not later show a previous contact's avatar.
        Picasso.with(context).load(headImageUrl)
                .placeholder(defaultHeadImg).error(defaultHeadImg)
                .into(mCHolder.itemContactHeadImg);


        mCHolder.itemContactPosition.setText(pos);
        // The phone number is shown in the itemContactDep view, and a null number is shown as an
        // empty string.
        mCHolder.itemContactDep.setText(mphone == null ? "" : mphone);
        mCHolder.itemContactName.setText(name);


        // The index bar appears with the sortKey only for entries flagged showIndex; otherwise it
        // is hidden so recycled rows do not carry one.
        if (entity.showIndex) {
            mCHolder.personalIndex.setText(entity.sortKey);
            mCHolder.itemSortLl.setVisibility(View.VISIBLE);
        } else {
            mCHolder.itemSortLl.setVisibility(View.GONE);
        }
        if (position < (getCount() - 1)) {
            String s3Code = commmonData.get(position + 1).sortKey;
        }
        // A keyed tag is used so the entity does not overwrite the holder stored in the default
        // tag.
        convertView.setTag(R.id.tag_first, entity);

        // The number is copied to a final local so the anonymous listener can capture it. Each
        // bind installs a new listener, replacing the one left by the row's previous entity.
        final String finalMphone = mphone;
        mCHolder.itemContactPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showChoiceNumCalll(finalMphone);
            }

        });
        return convertView;
    }

    /**
     * Returns the same list instance the adapter renders, not a copy made here.
     */
    public List<CommonContactBean.CommonContactEntity> getCommmonData() {
        return commmonData;
    }

    public static class CommonViewHolder {
        public final TextView itemDepGroupTv;
        public final LinearLayout itemSortLl;
        public final TextView personalIndex;
        public final ImageView itemContactHeadImg;
        public final TextView itemContactName;
        public final TextView itemContactDep;
        public final TextView itemContactPosition;
        public final ImageButton itemContactPhone;
        public final LinearLayout itemDepGroupLl;

        /**
         * The parameter order differs from the field order, and create passes the views in this
         * constructor's order.
         */
        private CommonViewHolder(TextView personalIndex, ImageView itemContactHeadImg, TextView itemContactName, TextView itemContactDep, TextView itemContactPosition, ImageButton itemContactPhone, TextView itemDepGroupTv, LinearLayout itemSortLl, LinearLayout itemDepGroupLl) {
            this.itemDepGroupTv = itemDepGroupTv;
            this.itemSortLl = itemSortLl;
            this.personalIndex = personalIndex;
            this.itemContactHeadImg = itemContactHeadImg;
            this.itemContactName = itemContactName;
            this.itemContactDep = itemContactDep;
            this.itemContactPosition = itemContactPosition;
            this.itemContactPhone = itemContactPhone;
            this.itemDepGroupLl = itemDepGroupLl;
        }

        public static CommonViewHolder create(View rootView) {
            TextView personalIndex = (TextView) rootView.findViewById(R.id.personal_index);
            ImageView itemContactHeadImg = (ImageView) rootView.findViewById(R.id.item_contact_head_img);
            TextView itemContactName = (TextView) rootView.findViewById(R.id.item_contact_name);
            TextView itemContactDep = (TextView) rootView.findViewById(R.id.item_contact_dep);
            TextView itemContactPosition = (TextView) rootView.findViewById(R.id.item_contact_position);
            ImageButton itemContactPhone = (ImageButton) rootView.findViewById(R.id.item_contact_phone);
            TextView itemDepGroupTv = (TextView) rootView.findViewById(R.id.item_contact_dep_group_tv);
            LinearLayout itemSortLl = (LinearLayout) rootView.findViewById(R.id.item_contact_sort_ll);
            LinearLayout itemDepGroupLl = (LinearLayout) rootView.findViewById(R.id.item_contact_dep_group_ll);
            return new CommonViewHolder(personalIndex, itemContactHeadImg, itemContactName, itemContactDep, itemContactPosition, itemContactPhone, itemDepGroupTv, itemSortLl, itemDepGroupLl);
        }
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * An empty or null number only shows a toast. Otherwise DataUtil splits the text: more than
     * one result offers a choice through showMutiNumCall, and zero or one result sends the whole
     * original text to showCallDialog.
     */
    private void showChoiceNumCalll(final String text) {
        if (TextUtils.isEmpty(text)) {
            DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
        } else {
            String[] arr = DataUtil.getNumArrFromString(text);
            if (arr != null && arr.length > 1) {
                showMutiNumCall(arr);
            } else {
                showCallDialog(text);
            }

        }
    }

    private void showCallDialog(final String text) {
        // The dial string is extracted from the text. The dialog still displays the original text,
        // but the call uses only the extracted digits.
        final String temp = DataUtil.getNumFromString(text);
        if (TextUtils.isEmpty(temp)) {
            DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
        } else {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder.setTitle("提示").setMessage(text).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // ACTION_CALL dials without further user input and needs the CALL_PHONE
                    // permission at run time.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + temp));
                    context.startActivity(intent);
                    dialog.dismiss();
                }

            });
            CustomDialog cleanDialog = customBuilder.create();
            cleanDialog.show();
        }
    }

    /**
     * Each non-empty number becomes one menu item, and empty entries are skipped. Picking an item
     * goes through showCallDialog, so that number is extracted again and confirmed before dialing.
     */
    private void showMutiNumCall(final String[] arr) {
        if (arr != null) {
            ActionSheet actionSheet = new ActionSheet(context);
            for (int i = 0; i < arr.length; i++) {
                // A per-iteration final copy, so each menu item's listener captures its own
                // number.
                final String text = arr[i];
                if (!TextUtils.isEmpty(text)) {
                    actionSheet.addMenuItem(text, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            showCallDialog(text);
                        }

                    });
                }

            }
            actionSheet.show();
        }
    }
}
