/*
 * A ListView adapter that shows colleague rows: head image, name, cellphone, position, an optional
 * sort-index header and a search header on the first row. setData swaps in a new list and
 * refreshes the view, and setIsSearch decides whether the first row shows the group header.
 * getView reuses rows through CommonViewHolder and wires each row's phone button to that row's
 * cellphone. showChoiceNumCalll sends a text with several numbers to an ActionSheet and a single
 * number straight to a confirm dialog. Confirming the dialog starts an ACTION_CALL intent with a
 * "tel:" URI.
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

import com.velnevik.icolleague2.cmp.mycontacts.service.bean.DepsContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DepsAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, load images, show toasts and dialogs, and start the call activity.
     */
    private final Context context;
    private LayoutInflater inflater;
    /**
     * 所有联系人列表
     */
    private List<DepsContactBean.DataEntity.UserListEntity> commmonData;
    /**
     * When true, getView shows the group header above row 0 only.
     */
    private boolean isSearch;


    public DepsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the caller's list object itself and redraws at once; passing null makes getCount
     * return 0.
     */
    public void setData(List<DepsContactBean.DataEntity.UserListEntity> commmonData) {
        this.commmonData = commmonData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commmonData == null ? 0 : commmonData.size();
    }

    @Override
    public DepsContactBean.DataEntity.UserListEntity getItem(int position) {
        // No bounds or null check; callers must pass a position below getCount.
        return commmonData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder mCHolder = null;
        // A null convertView means a new row: inflate it and cache its child views in the tag.
        // Otherwise reuse the holder stored earlier.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_person, null);
            mCHolder = CommonViewHolder.create(convertView);
            convertView.setTag(mCHolder);
        } else {
            mCHolder = (CommonViewHolder) convertView.getTag();
        }
        // The else branch hides the header, so a recycled row that once was row 0 in search mode
        // does not keep it.
        if (position == 0 && isSearch) {
            mCHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
            mCHolder.itemDepGroupTv.setText("我的同事");
        } else {
            mCHolder.itemDepGroupLl.setVisibility(View.GONE);
        }

        DepsContactBean.DataEntity.UserListEntity entity = commmonData.get(position);

        /** 数据 **/
        String unid = entity.userId;
        String deptName = entity.deptName;
        String name = entity.userName;
        String mphone = entity.cellphone;
        String sortKey = entity.sortKey;
        String pos = entity.position;
        /** --End--**/

        /** 赋值 **/
        int defaultHeadImg = R.drawable.gw_contact_head;
        // The head image URL is derived from userId. The default head drawable shows while the
        // image loads and also when the load fails.
        String headImageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(unid);
        Picasso.with(context).load(headImageUrl).placeholder(defaultHeadImg).error(defaultHeadImg).into(mCHolder.itemContactHeadImg);
        mCHolder.itemContactPosition.setText(pos);
        // This view holds the cellphone, not the department; a null phone shows as empty text.
        mCHolder.itemContactDep.setText(mphone == null ? "" : mphone);
        mCHolder.itemContactName.setText(name);
        mCHolder.personalIndex.setText(entity.sortKey);
        mCHolder.itemSortLl.setVisibility(View.VISIBLE);
        // showIndex on the entity decides the sort header, overriding the visible state set just
        // above.
        if (entity.showIndex) {
            mCHolder.personalIndex.setText(entity.sortKey);
            mCHolder.itemSortLl.setVisibility(View.VISIBLE);
        } else {
            mCHolder.itemSortLl.setVisibility(View.GONE);
        }

        if (position < getCount() - 1) {
            String next = commmonData.get(position + 1).sortKey;
        }

        // Stores the bound entity under tag_first so code holding only the row view can get its
        // data.
        convertView.setTag(R.id.tag_first, entity);
        // A new listener is set on each bind and captures this row's mphone, so a recycled row
        // dials its current contact.
        mCHolder.itemContactPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoiceNumCalll(mphone);
            }
        });
        return convertView;
    }

    /**
     * Returns the same list object passed to setData.
     */
    public List<DepsContactBean.DataEntity.UserListEntity> getCommmonData() {
        return commmonData;
    }

    public void setIsSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * Caches the row's child views so getView does not call findViewById on every bind.
     */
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

        private CommonViewHolder(TextView personalIndex, ImageView itemContactHeadImg, TextView itemContactName, TextView itemContactDep, TextView itemContactPosition, ImageButton itemContactPhone,
                                 TextView itemDepGroupTv, LinearLayout itemSortLl, LinearLayout itemDepGroupLl) {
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

        /**
         * Looks up every child view of an item_contact_person row; the IDs must exist in that
         * layout, or the fields are null.
         */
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

    /**
     * Empty or null text shows a hint toast. Otherwise the text is split into numbers: more than
     * one number opens the picker, and one number or none goes to the confirm dialog with the
     * unsplit text.
     */
    private void showChoiceNumCalll(String text) {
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


    /**
     * 展示电话呼叫对话框
     *
     * @param text
     */
    private void showCallDialog(String text) {
        // The dialog shows the full text, but only the extracted number is dialed; if no number
        // can be extracted, the user gets the same toast as for empty input.
        final String temp = DataUtil.getNumFromString(text);
        if (TextUtils.isEmpty(temp)) {
            DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
        } else {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder
                    .setTitle("提示")
                    .setMessage(text)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    // ACTION_CALL dials at once rather than opening the dialer, which on Android
                    // needs the CALL_PHONE permission.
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
     * Adds one menu entry per non-empty number; picking an entry opens the confirm dialog for that
     * single number.
     */
    private void showMutiNumCall(String[] arr) {
        if (arr != null) {
            ActionSheet actionSheet = new ActionSheet(context);
            for (int i = 0; i < arr.length; i++) {
                final String text = arr[i];
                if (!TextUtils.isEmpty(text)) {
                    actionSheet.addMenuItem(text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showCallDialog(text);
                        }
                    });
                    actionSheet.show();
                }
            }

        }
    }
}
