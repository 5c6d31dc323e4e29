/*
 * Lists chat rooms of the CATALOGUE type, read from the message controller, in a ListView with an
 * alphabetical side index and a floating header. getData reloads the rooms; initSortData gives
 * each a one-character sortKey and sorts them; then a new adapter is attached. This runs when
 * setIsCurrentFragment(true) is called, as ContactFragment does for the selected page. It also
 * runs after a chat opened from here returns, and 100 ms after an update or close-chat broadcast
 * while the page is current. The receiver is registered in onCreate and unregistered in onDestroy,
 * so both must happen with the same host activity.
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
 * 沟通组
 */
public class DiscussionFargment extends BaseContactFragment implements AdapterView.OnItemClickListener {

    private ListView contactListview;
    private IndexListView indexListView;
    private TextView indexTv;
    private GroupAdapter adapter;
    private Context activity;
    private List<IndexItem> indexItemList;
    private List<ChatRoomVo> catalogueData;
    private TextView hint;
    private UpdateChatListReceiver updateChatListReceiver;

    /**
     * Last first-visible row written to the floating header; -1 at the top of the list.
     */
    private int currentScrollIndex = -1;
    /**
     * Set while a chat opened from this list is showing, so a second tap cannot open another
     * before onActivityResult clears it.
     */
    private boolean hasShowChatActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateChatListReceiver = new UpdateChatListReceiver();
        IntentFilter filter = new IntentFilter();
        // Both actions lead to the same reload. getActivity must be non-null here, because the
        // receiver is registered with the host activity.
        filter.addAction(Constants.getCloseChatReceiverAction(getActivity()));
        filter.addAction(Constants.getUpdateChatlistReceiverAction(getActivity()));
        getActivity().registerReceiver(updateChatListReceiver, filter);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_grop, container, false);
        findViews(view);
        initListener();
        return view;
    }

    private void findViews(View view) {
        hint = (TextView) view.findViewById(R.id.gorp_hint);
        // isChoose is inherited and read here from the arguments, so the fragment needs arguments
        // before its view is created.
        isChoose = getArguments().getBoolean("IS_CHOOSE", false);
        contactListview = (ListView) view.findViewById(R.id.contact_listview);
        indexTv = (TextView) view.findViewById(R.id.contact_index);
        indexListView = (IndexListView) view.findViewById(R.id.index_listview);
        indexListView.setSourceListView(contactListview);
    }

    private void initListener() {
        contactListview.setOnItemClickListener(this);
        //为ListView添加滑动事件
        contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 用户正在快速滑动屏幕
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 闲置状态
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滑屏
                        break;
                }
            }

            //firstItem 是当第一个条目出现时调用
            @Override
            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // At the top the floating header is hidden. Elsewhere it shows the sortKey of the
                // first visible row, rewritten on every scroll callback.
                if (listView.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                if (catalogueData != null && catalogueData.size() > 0) {
                    indexTv.setText(catalogueData.get(firstVisibleItem).sortKey);
                    currentScrollIndex = firstVisibleItem;
                }

            }
        });

    }

    @Override
    public void getData() {
        try {
            // An absent message controller or any other failure lands in the catch, leaving the
            // previous list and adapter in place.
            catalogueData = ICContext.getInstance().getMessageController().getChatListByType(ContactType.CATALOGUE.getVal());
            // Sorting happens before the adapter is built, so the adapter receives the ordered
            // list with showIndex flags already set.
            initSortData();
            if (catalogueData.size() >= 0) {
                adapter = new GroupAdapter(activity, catalogueData);
                contactListview.setAdapter(adapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIsCurrentFragment(boolean currentFragment) {
        // Only the switch to current triggers a reload. Becoming not current just clears the flag
        // that the broadcast receiver checks.
        this.isCurrentFragment = currentFragment;
        if (this.isCurrentFragment){
            getData();
        }
    }

    private void initSortData() {
        try {
            // With no rooms the hint is shown and the side index keeps its previous items.
            if (catalogueData.size() <= 0) {
                hint.setText("在沟通模块中点击右上角的创建，选择发起聊天，勾选你想要添加的好友，确定后就会出现在你的工作组里啦");
                hint.setVisibility(View.VISIBLE);
            } else {
                hint.setVisibility(View.GONE);

                // A title starting with a digit, such as "9 team", gets the key #. Any other title
                // gets the uppercased first character of PinyinUtil.spellNoneTone applied to it.
                // An empty title throws in charAt, and the catch below then skips the sort and
                // index for this load.
                for (int i = 0; i < catalogueData.size(); i++) {
                    char firstChar = catalogueData.get(i).getTitle().charAt(0);
                    if (firstChar >= '0' && firstChar <= '9') {
                        catalogueData.get(i).sortKey = "#";
                        continue;
                    }
                    PinyinUtil.spellNoneTone("English");
                    char keyChar = PinyinUtil.spellNoneTone(catalogueData.get(i).getTitle()).charAt(0);
                    String keyString = String.valueOf(keyChar);
                    String sortKey = keyString.toUpperCase();
                    catalogueData.get(i).sortKey = sortKey;
                }

                // Rooms are sorted on sortKey with an English-locale Collator before grouping, so
                // equal keys sit next to each other.
                Collections.sort(catalogueData, new sortByAlpha());

                indexItemList = new ArrayList<>();
                String currentItem = "";
                // The first room of each case-insensitive key gets showIndex and an IndexItem with
                // its position; for example, keys A, A, C give items at 0 and 2.
                for (int i = 0; i < catalogueData.size(); i++) {
                    String tmpPinhyin = catalogueData.get(i).sortKey.toUpperCase(Locale.getDefault());
                    if (!tmpPinhyin.equalsIgnoreCase(currentItem)) {
                        currentItem = tmpPinhyin;
                        catalogueData.get(i).showIndex = true;
                        IndexItem indexItem = new IndexItem(i, currentItem);
                        indexItemList.add(indexItem);
                    }
                }
                indexListView.setIndexItemList(indexItemList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (catalogueData != null && catalogueData.size() > 0) {
            ChatRoomVo vo = catalogueData.get(position);
            // In choose mode the room is added to the TransmitContactsActivity host by chatId and
            // sender name with the GROUP code, which requires that host.
            if (!isChoose) {
                // The guard flag is set before starting the chat, so a quick second tap is
                // ignored. The intent comes from the message controller, is marked as an existing
                // room and carries the chatId; request code 1111 is matched in onActivityResult.
                if (ICContext.getInstance().getMessageController() != null && !hasShowChatActivity) {
                    hasShowChatActivity = true;
                    Intent intent = ICContext.getInstance().getMessageController().getChatIntent(activity);
                    intent.putExtra("isChatRoomExist", true);
                    intent.putExtra("chatId", vo.getChatId());
                    startActivityForResult(intent, 1111);
                }
            } else {
                ((TransmitContactsActivity) activity).addItem(vo.getChatId(), vo.getSenderName(), ContactType.GROUP.getVal());
            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111) {

            // Clears the open-chat guard and reloads, whatever the result code.
            hasShowChatActivity = false;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; it is skipped when the fragment no longer has
        // an activity.
        if (updateChatListReceiver != null && getActivity()!= null) {
            getActivity().unregisterReceiver(updateChatListReceiver);
        }
    }

    /**
     * English-locale Collator over sortKey; titles starting with a digit share the key # and so
     * sort together.
     */
    private class sortByAlpha implements Comparator<ChatRoomVo> {
        private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(ChatRoomVo personalItem, ChatRoomVo personalItem2) {
            return cpt.compare(personalItem.sortKey, personalItem2.sortKey);
        }
    }

    private class UpdateChatListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionString = intent.getAction();
            if ((TextUtils.equals(Constants.getUpdateChatlistReceiverAction(context), actionString) || TextUtils
                    .equals(Constants.getCloseChatReceiverAction(context), actionString))) {
                // Broadcasts are ignored while another page is current, since becoming current
                // reloads anyway. The delayed reload runs on a Handler created in onReceive, which
                // runs on the main thread for a receiver registered without a handler.
                if (isCurrentFragment){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getData();
                    }
                }, 100);
                }
            }
        }
    }
}
