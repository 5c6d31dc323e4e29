/*
 * Fetches a list of users over the network, sorts it by each entry's sortKey and shows it in a
 * ListView with an alphabetical side index and a floating group header. getDepsData sends the
 * request and, back on the UI thread, parses the JSON into dataEntity and calls initSortData.
 * initSortData sorts the rows, marks the first row of each sortKey group, and hands the rows to
 * the adapter and the group positions to the side index. The fetch runs whenever the view is
 * created, and again whenever the fragment becomes visible while its CONTACT_TYPE argument equals
 * the COMMON_DEP code. Tapping a row adds the person to a chat member picker, adds them to a
 * forwarding list, or opens the contact detail screen, depending on the host and choose mode.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ChoseMemberActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.TransmitContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.DepsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.DepsContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.DepsListRequst;
import com.velnevik.icolleague2.cmp.mycontacts.view.IndexListView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * 常用部门
 */
public class DeplistFragment extends BaseContactFragment implements AdapterView.OnItemClickListener {

    private ListView contactListview;
    private IndexListView indexListView;
    private TextView indexTv, indexDialogTv;
    private DepsAdapter commonAdapter;
    private List<IndexItem> indexItemList;
    /**
     * Data from the last parsed response whose success flag was set. It is null until then and is
     * replaced wholesale by each later such response.
     */
    private DepsContactBean.DataEntity dataEntity;
    private TextView hint;

    /**
     * Row whose sortKey the floating header currently shows. It is -1 when the list is at the top,
     * so the next scroll away always rewrites the header text.
     */
    private int currentScrollIndex = -1;

    /**
     * Lowest first-visible position for which the floating header text is updated.
     */
    private int START_INDEX = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // contactType and isChoose are inherited from BaseContactFragment, and the fragment must
        // be created with arguments. A missing CONTACT_TYPE reads as 0, which matches no
        // ContactType code.
        contactType = getArguments().getInt("CONTACT_TYPE");
        isChoose = getArguments().getBoolean("IS_CHOOSE", false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // activity is inherited too. It is set here because initSortData and the click handlers
        // pass it to the adapter, intents and casts.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_deps_contact, container, false);
        // Views are found before the request is sent, since the response handler writes to hint,
        // indexListView and the list.
        findViews(view);
        initListener();
        getDepsData();
        return view;
    }

    private void getDepsData() {
        NetWork.getInstance().sendRequest(new DepsListRequst(), new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... agrs) {
                // The response is posted to the UI thread because it updates views. If the
                // fragment has left its activity, getActivity is null and the response is dropped.
                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty body, a parse error or a response with success false leaves the
                        // previous dataEntity and list unchanged.
                        if (!TextUtils.isEmpty(responseString)){
                            DepsContactBean depsContactBean = null;
                            try {
                                depsContactBean = new Gson().fromJson(responseString, DepsContactBean.class);
                                if (depsContactBean.success) {
                                    dataEntity = depsContactBean.data;
                                    initSortData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void fail(final int errorCode, String message, Object... args) {
                if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only these three error codes act: they log the user out through the
                        // message controller when one is registered. Any other failure is ignored.
                        if (errorCode == 7002||errorCode==1011||errorCode==1010) {
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().logoutIC(getActivity(), 0);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible the list is fetched again, but only for the
        // COMMON_DEP type. An instance shown for another type keeps the data fetched at view
        // creation.
        if (getUserVisibleHint() && contactType == ContactType.COMMON_DEP.getVal()){
            getDepsData();
        }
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
                // At the top of the list the floating header is hidden and currentScrollIndex is
                // reset to -1, so scrolling away again re-sets its text.
                if (listView.getFirstVisiblePosition() == 0) {
                    currentScrollIndex = -1;
                    indexTv.setVisibility(View.GONE);
                } else {
                    indexTv.setVisibility(View.VISIBLE);
                }
                if (firstVisibleItem >= START_INDEX) {
                    // The header text changes only when the first visible row changes. For
                    // example, when row 5 with sortKey B becomes the top row, the header shows B
                    // and currentScrollIndex becomes 5, and further callbacks at row 5 do nothing.
                    if (firstVisibleItem != currentScrollIndex) {
                        if (dataEntity != null) {
                            if (dataEntity.userList.size() >= 1) {
                                if (firstVisibleItem >= 0) {
                                    indexTv.setText(dataEntity.userList.get(firstVisibleItem).sortKey);
                                    currentScrollIndex = firstVisibleItem;
                                }
                            }
                        }
                    }
                }
            }


        });
    }

    private void findViews(View view) {
        if (view != null) {
            hint = (TextView) view.findViewById(R.id.contact_hint);
            contactListview = (ListView) view.findViewById(R.id.contact_listview);
            indexTv = (TextView) view.findViewById(R.id.contact_index);
            indexDialogTv = (TextView) view.findViewById(R.id.index_dialog);
            indexListView = (IndexListView) view.findViewById(R.id.index_listview);
            // The side index is given the list it is attached to and the dialog text view it uses.
            indexListView.setSourceListView(contactListview);
            indexListView.setmTextDialog(indexDialogTv);
        }
    }

    private void initSortData() {
        // An empty userList shows the hint and skips sorting, and the grouping loop below then
        // adds nothing to the index.
        if (dataEntity.userList.size() > 0) {
            Collections.sort(dataEntity.userList, new sortByAlpha());
            hint.setVisibility(View.GONE);
        } else {
            hint.setVisibility(View.VISIBLE);
        }

        int size = dataEntity.userList.size();
        indexItemList = new ArrayList<>();
        String currentItem = "";
        // Rows are grouped by uppercased sortKey after sorting. For sorted keys A, a, B, the rows
        // at 0 and 2 get showIndex and the index holds (0, A) and (2, B), because a matches the
        // current A case-insensitively.
        for (int i = 0; i < size; i++) {
            String tmpPinhyin = dataEntity.userList.get(i).sortKey.toUpperCase(Locale.getDefault());
            if (!tmpPinhyin.equalsIgnoreCase(currentItem)) {
                currentItem = tmpPinhyin;
                dataEntity.userList.get(i).showIndex = true;
                IndexItem indexItem = new IndexItem(i, currentItem);
                indexItemList.add(indexItem);
            }
        }
        // A new adapter is built and attached on every successful load.
        commonAdapter = new DepsAdapter(activity);
        commonAdapter.setData(dataEntity.userList);
        indexListView.setIndexItemList(indexItemList);
        contactListview.setAdapter(commonAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position >= 0 && position <= dataEntity.userList.size()) {
            if (dataEntity.userList.size() > 0) {
                DepsContactBean.DataEntity.UserListEntity vo = dataEntity.userList.get(position);
                String userid = vo.userId;
                String userName = vo.userName;
                // addPerson handles the tap when the host is the chat member picker. Only when it
                // declines does the tap open the detail screen or, in choose mode, add the user to
                // the TransmitContactsActivity host under the COMMON_USE code; that host is then
                // required by the cast.
                if (!addPerson(view, userid, userName)) {
                    if (!isChoose) {
                        Intent intent = new Intent(activity, ContactsDetailActivity.class);
                        intent.putExtra("userid", vo.userId);
                        activity.startActivity(intent);
                    } else {
                        ((TransmitContactsActivity) activity).addItem(vo.userId, vo.userName, ContactType.COMMON_USE.getVal());
                    }
                }
            }

        }
    }

    // 聊天选人界面使用的
    private boolean addPerson(View view, String userid, String userName) {
        // Returns true only in choose mode inside ChoseMemberActivity. It first hands that
        // activity a ContactVo with the user's id and name, plus the row's width measured with
        // unspecified specs, which is its natural width rather than its laid-out width.
        boolean isCreateChat = false;
        if (isChoose && activity instanceof ChoseMemberActivity) {
            isCreateChat = true;
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int tempMeasuredWidth = view.getMeasuredWidth();
            ContactVo contactVo = new ContactVo();
            contactVo.setContactId(userid);
            contactVo.setContactName(userName);
            ((ChoseMemberActivity) activity).addPerson(contactVo, tempMeasuredWidth);
        }
        return isCreateChat;
    }

    /**
     * Orders users by sortKey with an English-locale Collator, so keys compare by locale rules
     * rather than raw char values. sortKey must be a String, since Collator casts its arguments.
     */
    private class sortByAlpha implements Comparator<DepsContactBean.DataEntity.UserListEntity> {
        private Comparator<Object> cpt = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(DepsContactBean.DataEntity.UserListEntity lhs, DepsContactBean.DataEntity.UserListEntity rhs) {
            return cpt.compare(lhs.sortKey, rhs.sortKey);
        }
    }

}
