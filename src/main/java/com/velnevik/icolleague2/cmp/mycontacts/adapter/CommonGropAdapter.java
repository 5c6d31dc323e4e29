/*
 * Lists ChatRoomVo group chats as rows with a chat avatar, a title and an optional sort-key index
 * bar, using the same holder pattern and keyed row tag as the contact rows in CommonAdapter.
 * getView loads the avatar with Picasso from a URL built from the chat id. It shows the group
 * header section only on rows whose chat id matches that of the list's first element, and stores
 * the ChatRoomVo under R.id.tag_first. setData replaces the list and refreshes the attached view
 * at once.
 */
package com.velnevik.icolleague2.cmp.mycontacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonGropAdapter extends BaseAdapter {
    private final Context mcontext;
    private List<ChatRoomVo> commmonData;
    private LayoutInflater inflater;

    public CommonGropAdapter(Context context) {
        this.mcontext = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<ChatRoomVo> commmonData) {
        this.commmonData = commmonData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return commmonData == null ? 0 : commmonData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns Object, so callers must cast the result to ChatRoomVo. It also needs a list from
        // setData.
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
            convertView = inflater.inflate(R.layout.item_grop, null);
            mCHolder = CommonViewHolder.create(convertView);
            convertView.setTag(mCHolder);
        } else {
            mCHolder = (CommonViewHolder) convertView.getTag();
        }

        ChatRoomVo vo = commmonData.get(position);
        // The first element is the reference point for deciding where the group header is shown.
        // This line requires a non-empty list, which getView's position already implies.
        ChatRoomVo names = commmonData.get(0);

        // The default drawable serves as both the placeholder and the image on a load error.
        // Picasso cancels any earlier request on a recycled ImageView.
        int defaultHeadImg = R.drawable.gw_contact_head;
        // 获取群聊头像图片的完整路径

        String headImageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(vo.getChatId());
        Picasso.with(mcontext).load(headImageUrl)
                .placeholder(defaultHeadImg).error(defaultHeadImg)
                .into(mCHolder.itemContactHeadImg);

        mCHolder.itemContactName.setText(vo.getTitle());
        // Row 0 compares the first element with itself. Any other row shows the header only when
        // its getChatId() result is == to the first element's, and otherwise hides it so recycled
        // rows lose it.
        if (names.getChatId() == vo.getChatId()) {
            mCHolder.itemDepGroupLl.setVisibility(View.VISIBLE);
        } else {
            mCHolder.itemDepGroupLl.setVisibility(View.GONE);
        }
        // The sortKey index bar is shown only for entries flagged showIndex and hidden otherwise.
        if (vo.showIndex) {
            mCHolder.personalIndex.setText(vo.sortKey);
            mCHolder.itemSortLl.setVisibility(View.VISIBLE);
        } else {
            mCHolder.itemSortLl.setVisibility(View.GONE);
        }
        if (position < (getCount() - 1)) {
            String s3Code = commmonData.get(position + 1).sortKey;
        }
        // A keyed tag keeps the ChatRoomVo separate from the holder in the default tag, so code
        // holding the row can read it back.
        convertView.setTag(R.id.tag_first, vo);


        return convertView;
    }

    /**
     * Holds the same set of child views as CommonAdapter's holder, found by the same ids in the
     * item_grop layout. This adapter binds only the avatar, name, index and header section.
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

        /**
         * Looks up each child view once per inflated row, and passes the views in the
         * constructor's parameter order.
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


}
