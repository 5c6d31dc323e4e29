/*
 * Shows one search-result group already expanded, with the chats in it, and lets the user drill
 * into one chat's matching messages. The group and its child list arrive as serializable intent
 * extras. initView must run before initData, because initData passes the ExpandableListView into
 * the adapter and sets the adapter on it. A child tap forwards that chat's id and title and this
 * screen's own keyWord extra to SearchListDetailActivity.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListMoreAdapter;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

public class SearchListMoreActivity extends BaseActivity {
    private ExpandableListView expandableListView;

    private TextView headerBarLeftTv;
    private ImageButton headerBarRightBtn;
    private TextView headerBarTvTitle;

    // 数据
    private SearchListMoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        initHeaderBar();

        // 数据列表
        expandableListView = (ExpandableListView) findViewById(R.id.group_log_lv);

    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_search_title);
        headerBarRightBtn
                .setBackgroundResource(R.drawable.header_bar_right_home_seletor);

        // 点击返回
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchListMoreActivity.this.finish();
            }
        });
    }

    private void initData() {
        ArrayList<SearchListGroupUiVo> groupList = new ArrayList<>();
        // groupList always has exactly one element, the group taken from the intent.
        SearchListGroupUiVo searchListGroupUiVo =(SearchListGroupUiVo) getIntent().getSerializableExtra("group");
        groupList.add(searchListGroupUiVo);
        // Unchecked cast of the serializable extra; childList is a flat list of items under that
        // single group.
        ArrayList<SearchListItemUiVo>  childList = (ArrayList<SearchListItemUiVo>) getIntent().getSerializableExtra("child");
        adapter = new SearchListMoreAdapter(groupList,childList,this,expandableListView);
        expandableListView.setAdapter(adapter);
        // Every group is expanded up front; with the one group this expands index 0, so its
        // children show without a tap.
        for (int i = 0; i < groupList.size(); i++) {
            expandableListView.expandGroup(i);

        }
    }

    private void initListener() {

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            // Returning true consumes the click, so the default expand/collapse does not run and
            // the group stays open.
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // 去掉分组项的点击事件
                return true;
            }
        });

        // 点击某个会话，查看其中的搜索结果
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // getChild resolves the tapped item by group and child index; its ChatRoomVo
                // supplies the id and title sent on.
                ChatRoomVo chatRoomVo = adapter.getChild(groupPosition, childPosition).getChatRoomVo();
                Intent intent = new Intent(SearchListMoreActivity.this, SearchListDetailActivity.class);
                intent.putExtra("chatId", chatRoomVo.getChatId());
                intent.putExtra("title", chatRoomVo.getTitle());
                // The keyword is read from this activity's own intent, so whoever starts this
                // screen must put "keyWord" for the detail query.
                intent.putExtra("keyWord", getIntent().getStringExtra("keyWord"));
                startActivity(intent);
                // Returning false reports the click as not handled, although the detail screen has
                // already been started.
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
