/*
 * Shows the user's group chats as a list sorted by first letter, with an alphabet sidebar and a
 * floating letter header that follows scrolling. getData fetches the groups from the message
 * controller, and initSortData gives each one a sort key, sorts them in place, marks where each
 * letter starts and feeds those positions to the sidebar before a new adapter is built. The list
 * reloads after a 300 ms delay on creation, on return from a chat screen, on update or close
 * broadcasts while this fragment is current, and when it becomes current. A tap either opens the
 * chat or, in choose mode, hands the group to the host activity.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.mycontacts.activity.TransmitContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.GroupAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.cmp.mycontacts.view.IndexListView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.PinyinUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Group tab of the contacts screen; a tap is handled in onItemClick.
 */
public class GroupFragment extends BaseContactFragment implements AdapterView.OnItemClickListener{
    private ListView contactListview;
    private TextView hint;
    /**
     * Backs the adapter and is sorted in place, so list positions from clicks and scrolls index
     * straight into it; it is replaced on every getData call.
     */
    private List<ChatRoomVo> gropdata;
    private Context activity;
    /**
     * Set when a chat is launched and cleared only in onActivityResult for request 1112, so
     * repeated taps before the chat opens start one activity.
     */
    private boolean hasShowChatActivity;

    private GroupAdapter adapter;
    private IndexListView indexListView;
    private TextView indexTv;
    private final int START_INDEX = 0;
    /**
     * -1 means no header letter has been set yet; it is reset at the top so that scrolling down
     * again refreshes the header.
     */
    private int currentScrollIndex = -1;
    private List<IndexItem> indexItemList;
    private UpdateChatListReceiver updateChatListReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry CONTACT_TYPE; IS_CHOOSE defaults to false.
        this.contactType = getArguments().getInt("CONTACT_TYPE");
        this.isChoose = getArguments().getBoolean("IS_CHOOSE",false);
        updateChatListReceiver = new UpdateChatListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        filter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        // Registered on the host activity, so it has to be unregistered on that same activity in
        // onDestroy.
        getActivity().registerReceiver(updateChatListReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_grop, container, false);
        findViews(view);
        // The no-argument Handler posts to the looper of the calling thread, which is the main
        // thread here; listeners are attached only after the first load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
                initListener();
            }
        },300);
        return view;
    }


    private void findViews(View view) {
        this.hint = (TextView) view.findViewById(R.id.gorp_hint);
        this.contactListview = (ListView) view.findViewById(R.id.contact_listview);
        this.indexTv = (TextView) view.findViewById(R.id.contact_index);
        this.indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        // Lets the sidebar scroll contactListview to the position of a chosen letter.
        indexListView.setSourceListView(contactListview);
    }

    private void initListener() {
        this.contactListview.setOnItemClickListener(this);
        this.contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (view.getFirstVisiblePosition() == START_INDEX) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                // Updates only when the first visible row changes: moving from row 3 to row 4 sets
                // the header to row 4's sortKey, and further scroll events on row 4 do nothing.
                if (firstVisibleItem >= START_INDEX && firstVisibleItem != currentScrollIndex) {
                    if (gropdata != null && gropdata.size() > 0) {
                        indexTv.setText(gropdata.get(firstVisibleItem).sortKey);
                        currentScrollIndex = firstVisibleItem;
                    }
                }
            }
        });
    }

    @Override
    public void getData() {
        try {
            gropdata = ICContext.getInstance().getMessageController().getChatListByType(ContactType.GROUP.getVal());
            // Runs before the adapter is built, so the adapter receives keys, order and showIndex
            // flags already set.
            initSortData();
            if (gropdata != null && gropdata.size() >= 0) {
                adapter = new GroupAdapter(activity, gropdata);
                contactListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    private void initSortData() {
        try {
            // An empty result shows a guidance text in place of the list and leaves the sidebar's
            // index items unchanged.
            if (gropdata.size() <= 0) {
                hint.setText("在沟通模块中点击右上角的创建，选择创建群，勾选你想要添加的好友，确定后就会出现在你的同事群里啦");
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.GONE);
                for (int i = 0; i < gropdata.size(); i++) {
                    char letter = gropdata.get(i).getTitle().charAt(0);
                    // A title starting with a digit, such as "8...", gets the key "#"; any other
                    // title gets the uppercased first character of its PinyinUtil.spellNoneTone
                    // form.
                    if (letter >= '0' && letter <= '9') {
                        gropdata.get(i).sortKey = "#";
                    } else {
                        PinyinUtil.spellNoneTone("English");
                        char c = PinyinUtil.spellNoneTone(gropdata.get(i).getTitle()).charAt(0);
                        String letters = String.valueOf(c).toUpperCase();
                        gropdata.get(i).sortKey = letters;
                    }
                }
                if (gropdata.size() > 0) {
                    Collections.sort(gropdata, new sortByAlpha());
                }

                indexItemList = new ArrayList<>();

                String tempPinhyin = "";

                // tempPinhyin starts empty and each key is at least one character, so the first
                // item always starts a group. Sorted keys A, A, B give showIndex on rows 0 and 2
                // and the index items (0, "A") and (2, "B").
                for (int i = 0; i < gropdata.size(); i++) {
                    String sortKey = gropdata.get(i).sortKey.toUpperCase(Locale.getDefault());
                    if (!sortKey.equalsIgnoreCase(tempPinhyin)) {
                        tempPinhyin = sortKey;
                        gropdata.get(i).showIndex = true;
                        indexItemList.add(new IndexItem(i,tempPinhyin));
                    }
                }
                indexListView.setIndexItemList(indexItemList);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In normal mode a tap opens the chat; in choose mode it adds the group to the selection.
        if (!isChoose) {
            ChatRoomVo bean = null;
            if (contactType == ContactType.GROUP.getVal()) {
                bean = gropdata.get(position);
            }
            if (ICContext.getInstance().getMessageController() != null && !hasShowChatActivity) {
                hasShowChatActivity = true;
                Intent intent = ICContext.getInstance().getMessageController().getChatIntent(activity);
                intent.putExtra("isChatRoomExist", true);
                intent.putExtra("chatId", bean.getChatId());
                // Request code 1112 is the one onActivityResult checks before clearing the launch
                // guard.
                startActivityForResult(intent, 1112);
            }
        } else {
            // Choose mode needs the host activity to be a TransmitContactsActivity, because the
            // cast fails otherwise.
            ChatRoomVo userBean = gropdata.get(position);
            ((TransmitContactsActivity)activity).addItem(userBean.getChatId(),userBean.getSenderName(),ContactType.GROUP.getVal());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears the launch guard and reloads, so the list shows any changes made while the chat
        // was open.
        if(requestCode == 1112){
            hasShowChatActivity = false;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        getActivity().unregisterReceiver(updateChatListReceiver);
        updateChatListReceiver = null;
    }

    /**
     * 自定义的按首字母进行排序的比较类
     */
    private class sortByAlpha implements Comparator<ChatRoomVo> {
        /**
         * An English-locale Collator compares the one-character sort keys.
         */
        private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(ChatRoomVo o1, ChatRoomVo o2) {
            return cpt.compare(o1.sortKey, o2.sortKey);
        }

    }

    private class UpdateChatListReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both actions reload the list, but only while this fragment is the visible tab; the
            // reload runs 100 ms later on the thread that delivered the broadcast.
            if((TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context),action) || TextUtils.equals(Constants.getCloseChatReceiverAction(context),action))
                    && isCurrentFragment){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 100);
            }

        }
    }

    @Override
    public void setIsCurrentFragment(boolean isCurrentFragment) {
        this.isCurrentFragment = isCurrentFragment;
        // Becoming the current tab always reloads; leaving it only clears the flag, so the
        // receiver then skips its reloads.
        if(isCurrentFragment){
            getData();
        }
    }
}
