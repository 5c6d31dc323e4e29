/*
 * Binds a list of search results to rows of a list view and lets the user call a row's phone
 * number. setData copies results into the adapter's own list, and getView recycles row views
 * through PersonViewHolder, shows a section heading on rows flagged as the first of their section,
 * loads the avatar with Picasso and wires the phone button. A tap on that button goes through
 * showChoiceNumCalll, which either offers a menu of numbers via showMutiNumCall or goes straight
 * to the confirm dialog in showCallDialog, whose call button dials.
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

import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.cmp.mycontacts.util.DataUtil;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SearchPersonAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Stays null until the first setData call, so getCount reports zero before then; afterwards
     * the same list instance is reused and only its contents change.
     */
    private ArrayList<SearchBean> dataList;
    private LayoutInflater inflater;
    /**
     * Overwritten with the source type of each row as getView binds it, so it holds the type of
     * whichever row was bound last.
     */
    private int searchType ;

    /**
     * The inflater is fetched once here and reused for every new row view.
     */
    public SearchPersonAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole contents with the elements of the given list, so later changes to the
     * caller's list do not show up here.
     */
    public void setData(ArrayList<SearchBean> bean) {
        if (dataList == null) {
            dataList = new ArrayList<SearchBean>();
        }
        dataList.clear();
        dataList.addAll(bean);

    }

    @Override
    public int getCount() {
        return ((dataList == null) ? 0 : dataList.size());
    }

    @Override
    public SearchBean getItem(int position) {
        // Reads straight from the list by index, so position must lie between 0 and getCount()
        // minus one.
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an entry's id changes whenever setData puts it at another
        // position.
        return position;
    }

    /**
     * Returns the internal list itself, so changes made through it alter what the adapter shows.
     */
    public ArrayList<SearchBean> getDataList() {
        return dataList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        PersonViewHolder pHolder;
        // A recycled row already carries its holder in its tag, so the view lookups in create
        // happen only once per inflated row.
        if (convertView == null) {
            // Inflated without a parent, so the layout parameters on the item layout's root are
            // not applied from the list view.
            convertView = inflater.inflate(R.layout.item_contact_person, null);
            pHolder = PersonViewHolder.create(convertView);
            convertView.setTag(pHolder);
        } else {
            pHolder = (PersonViewHolder) convertView.getTag();
        }
        final SearchBean entity = dataList.get(position);
        final String department = entity.deptName;
        // The position text is always bound to this empty string, so the position view shows
        // nothing.
        final String pos = "";
        final String name = entity.userName;
        final String phone = entity.cellphone;
        searchType = entity.searchType ;
        // The heading is shown only on rows the data marks as the first of their section; other
        // rows hide it with GONE so it takes no space.
        if (entity.isfrist) {
            pHolder.itemDepGroupLl.setVisibility(View.VISIBLE);

            // Maps the source type to its heading text: 1, 2, 3 and 4 each get a fixed label, and
            // any other value leaves whatever text a recycled row showed before.
            switch (entity.searchType) {
                case 1:
                    pHolder.itemDepGroupTv.setText("常用联系人");
                    break;
                case 2:
                    pHolder.itemDepGroupTv.setText("企业通讯录");
                    break;
                case 3:
                    pHolder.itemDepGroupTv.setText("同事群");
                    break;
                case 4:
                    pHolder.itemDepGroupTv.setText("讨论组");
                    break;
                default:
                    break;
            }
            pHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
        } else {
            pHolder.itemDepGroupLl.setVisibility(View.GONE);
        }

        String headImageUrl;
        int defaultHeadImg = R.drawable.gw_contact_head;
        // Types 1 and 2 fetch the avatar from the contact head address and all other types from
        // the chat head address; for example a row with searchType 3 uses
        // getDownloadChatHeadUrl(userId).
        if (searchType == 1 || searchType == 2) {
            headImageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(entity.userId);
        } else {
            headImageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(entity.userId);
        }
        // The default head drawable shows while loading and stays if the load fails; calling
        // into() on a recycled ImageView replaces any load still pending for the row it showed
        // before.
        Picasso.with(context).load(headImageUrl).placeholder(defaultHeadImg).error(defaultHeadImg).into(pHolder.itemContactHeadImg);
        pHolder.itemContactDep.setText(department);
        pHolder.itemContactName.setText(name);
        pHolder.itemContactPosition.setText(pos);

        // An empty or null phone hides the call button; setting VISIBLE in the other branch is
        // needed because a recycled row may have been hidden earlier.
        if (TextUtils.isEmpty(phone)) {
            pHolder.itemContactPhone.setVisibility(View.GONE);
        } else {
            pHolder.itemContactPhone.setVisibility(View.VISIBLE);
        }

        // A new listener is set on every bind so the captured phone belongs to the row now shown,
        // not to the row the view was first used for.
        pHolder.itemContactPhone.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showChoiceNumCalll(phone);
            }
        });


        return convertView;
    }

    /**
     * 根据号码个数选择直接呼叫提示框或多号码选择列表
     *
     * @param text
     */
    private void showChoiceNumCalll(String text) {
        // Empty or null input shows the call tip toast and stops here.
        if (TextUtils.isEmpty(text)) {
            DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
            return;
        }
        // When the text splits into more than one number the user picks one from a menu; with zero
        // or one number the whole original text goes to the confirm dialog, which extracts the
        // number again.
        String[] arr = DataUtil.getNumArrFromString(text);
        if (arr != null && arr.length > 1) {
            showMutiNumCall(arr);
        } else {
            showCallDialog(text);
        }
    }

    //显示提示框
    private void showCallDialog(String text) {
        // The dialog message shows the text as given, while only the extracted number goes into
        // the tel: URI; if nothing can be extracted, a toast is shown instead of the dialog.
        final String   temp = DataUtil.getNumFromString(text);
        if (TextUtils.isEmpty(temp)) {
            DialogUtil.showToast(context, context.getString(R.string.phone_call_tips));
            return;
        }
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        CustomDialog cleanDialog = customBuilder.setTitle("提示").setMessage(text)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("呼叫",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // ACTION_CALL dials at once instead of opening the dialer, and Android
                        // requires the CALL_PHONE permission for it; the dialog is dismissed after
                        // the activity is started.
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + temp);
                        intent.setData(data);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }).create();
        cleanDialog.show();
    }


    /**
     * 通过 actionSheet 展示多个电话
     *
     * @param arr
     */
    private void showMutiNumCall(String[] arr) {
        // Each non-empty entry becomes one menu item, so blank pieces from splitting are skipped;
        // picking an item leads to the same confirm dialog as a single number.
        if (arr != null) {
            ActionSheet actionSheet = new ActionSheet(context);
            for (int i = 0; i < arr.length; i++) {
                // Copied into a final local so each item's listener keeps its own number.
                final String  text = arr[i];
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

    /**
     * Holds a row's child views so getView avoids findViewById on each bind; the constructor is
     * private, so instances come only from create.
     */
    public static class PersonViewHolder {

        public final TextView personalIndex;
        public final ImageView itemContactHeadImg;
        public final TextView itemContactName;
        public final TextView itemContactDep;
        public final TextView itemContactPosition;
        public final ImageButton itemContactPhone;
        public final TextView itemDepGroupTv;     //row标题组
        public final LinearLayout itemDepGroupLl;       //组 title
        private final LinearLayout itemSortLl;        //联系人的信息

        private PersonViewHolder(TextView personalIndex, ImageView itemContactHeadImg, TextView itemContactName,
                                 TextView itemContactDep, TextView itemContactPosition, ImageButton itemContactPhone,
                                 TextView itemDepGroupTv, LinearLayout itemDepGroupLl, LinearLayout itemSortLl) {
            this.itemDepGroupTv = itemDepGroupTv;
            this.itemDepGroupLl = itemDepGroupLl;
            this.personalIndex = personalIndex;
            this.itemContactHeadImg = itemContactHeadImg;
            this.itemContactName = itemContactName;
            this.itemContactDep = itemContactDep;
            this.itemContactPosition = itemContactPosition;
            this.itemContactPhone = itemContactPhone;
            this.itemSortLl = itemSortLl;
        }

        /**
         * Looks up every child by id in the given row root; the layout must contain these ids, or
         * the matching field is null.
         */
        public static PersonViewHolder create(View rootView) {
            TextView personalIndex = rootView.findViewById(R.id.personal_index);
            ImageView itemContactHeadImg = rootView.findViewById(R.id.item_contact_head_img);
            TextView itemContactName = rootView.findViewById(R.id.item_contact_name);
            TextView itemContactDep = rootView.findViewById(R.id.item_contact_dep);
            TextView itemContactPosition = rootView.findViewById(R.id.item_contact_position);
            ImageButton itemContactPhone = rootView.findViewById(R.id.item_contact_phone);
            TextView itemDepGroupTv = rootView.findViewById(R.id.item_contact_dep_group_tv);
            LinearLayout itemDepGroupLl = rootView.findViewById(R.id.item_contact_dep_group_ll);
            LinearLayout itemSortLl = rootView.findViewById(R.id.item_contact_sort_ll);
            return new PersonViewHolder(personalIndex, itemContactHeadImg, itemContactName, itemContactDep,
                    itemContactPosition, itemContactPhone, itemDepGroupTv, itemDepGroupLl, itemSortLl);
        }
    }
}
