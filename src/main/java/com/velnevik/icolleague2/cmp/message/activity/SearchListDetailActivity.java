/*
 * Shows the locally stored messages of one chat that match a keyword, and opens that chat at a
 * chosen message. The chat id, keyword and title come from the launching intent. They feed a
 * single database query in onCreate, whose result list backs the adapter. A tap sends ChatActivity
 * the chat id and message id of the tapped row.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListDetailAdapter;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;

public class SearchListDetailActivity extends BaseActivity {
    private ListView mListView;

    private TextView headerBarLeftTv;
    private ImageButton headerBarRightBtn;
    private TextView headerBarTvTitle;

    private String chatId;
    private String chatType;
    private String keyWord;
    private String title;

    // 数据
    private ArrayList<MessageUiVo> messageUiVos;
    private SearchListDetailAdapter searchListDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_list_detail);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);

        initHeaderBar();

        mListView = (ListView) findViewById(R.id.msg_lv);
        // 获取聊天ID
        chatId = getIntent().getStringExtra("chatId");
        // In this document SearchListMoreActivity is the caller that supplies chatId, title and
        // keyWord.
        keyWord = getIntent().getStringExtra("keyWord");
        title = getIntent().getStringExtra("title");
        //根据keyWord和chatId在数据库查找消息记录
        messageUiVos = MessageDBUtil.getInstance().queryMessagesByKeyWord(keyWord,chatId);
        // 填充数据
        searchListDetailAdapter = new SearchListDetailAdapter(messageUiVos,SearchListDetailActivity.this);
        // The title goes to the adapter and not to the header, which keeps its fixed string
        // resource.
        searchListDetailAdapter.setTitle(title);
        mListView.setAdapter(searchListDetailAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was created over messageUiVos, so position maps straight into it;
                // the query runs once, so the list does not change afterwards.
                MessageUiVo messageUiVo = messageUiVos.get(position);
                // This local chatId shadows the field and is read from the tapped message, not
                // from the intent.
                String chatId = messageUiVo.getChatId();
                String messageId = messageUiVo.getMessageId();
                Intent intent = new Intent(SearchListDetailActivity.this, ChatActivity.class);
                // 进入聊天
                intent.putExtra("isChatRoomExist",true);
                intent.putExtra("chatId", chatId);
                intent.putExtra("messageId", messageId);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化头部栏
     */
    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarRightBtn.setVisibility(View.GONE);
        headerBarTvTitle.setText(R.string.message_search_list_detail_title);
        headerBarRightBtn
                .setBackgroundResource(R.drawable.header_bar_right_home_seletor);

        // 点击返回
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchListDetailActivity.this.finish();

            }
        });

    }
}
