/*
 * Lets the user type a keyword, sends a chat search request over the shared client, and lists the
 * chats that come back in the search response. The activity subscribes to search-chat responses in
 * onCreate and unsubscribes in onDestroy. While it is subscribed, receive refills mChatForSearchs
 * in place and toggles the empty view. Tapping a result opens AddGroupChatInfoActivity with that
 * chat's id and the whole entry.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchColleagueAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.request.SearchChatRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchColleagueListActivity extends BaseActivity implements IMessageObserver {
	private ListView mListView;
	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private EditText searchEt;
	/**
	 * Backing list handed to the adapter at construction, so results must be changed in place
	 * (clear/addAll) for notifyDataSetChanged to show them.
	 */
	private List<IcolleagueProtocol.ChatForSearch> mChatForSearchs;
	private SearchColleagueAdapter adapter;
	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list_detail);
		// Subscribes only to SearchChat_Response; the same type is passed to removeObserver in
		// onDestroy.
		MessageSubject.getInstance()
				.addObserver(this, IcolleagueProtocol.MSG.SearchChat_Response);
		initView();
	}

	private void initView() {
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		mEmptyView = (TextView) findViewById(R.id.empty_view);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.message_search_colleague_title);

		// 点击返回
		headerBarLeftTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchColleagueListActivity.this.finish();
			}
		});
		mListView = (ListView) findViewById(R.id.msg_lv);

		mChatForSearchs = new ArrayList<>();
		adapter = new SearchColleagueAdapter(SearchColleagueListActivity.this,
				mChatForSearchs);
		mListView.setAdapter(adapter);
		// 创建群聊
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent = new Intent(SearchColleagueListActivity.this,
						AddGroupChatInfoActivity.class);
				// 进入群聊
				intent.putExtra("chatId", mChatForSearchs.get(position).getChatId());
				// The cast throws ClassCastException at runtime if the entry type does not
				// implement Serializable.
				intent.putExtra("chatEntity",(Serializable) mChatForSearchs.get(position));
				startActivity(intent);
			}
		});
		searchEt = (EditText) findViewById(R.id.search_et);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id,
					KeyEvent keyEvent) {
				// Only the keyboard's search action triggers a search; returning false leaves the
				// event unconsumed for other actions too.
				switch (id) {
				case EditorInfo.IME_ACTION_SEARCH:
					onSearch();
					break;
				}
				return false;
			}
		});
		// The Handler binds to the main looper because it is created on the UI thread in onCreate,
		// so the focus request runs there 1000 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true); // 设置可触
				searchEt.requestFocus();
				searchEt.findFocus();// 获取焦点
			}
		}, 1000);

	}

	@SuppressLint("NewApi")
	private void onSearch() {
		String keyWord = searchEt.getText().toString();
		// isEmpty is true for both null and "", but a whitespace-only keyword such as "  " passes
		// and is sent.
		if (TextUtils.isEmpty(keyWord)) {
			Toast.makeText(SearchColleagueListActivity.this, "请输入关键字",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Fire-and-forget: the result arrives later through receive, not as a return value.
		IcolleagueProtocol.Message searhGroupMessage = SearchChatRequestTool.searGroupReuest(keyWord);
		IColleagueClient.getInstance().sendMessage(searhGroupMessage);
	}

	@Override
	public void receive(final IcolleagueProtocol.Message message) {
		// Views and the adapter are touched below, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (message != null) {

					// 搜索群聊响应
					if (message.getType() == IcolleagueProtocol.MSG.SearchChat_Response) {
						IcolleagueProtocol.Response response = message.getResponse();
						// Cleared before the response is checked, so a response with no payload
						// wipes old results; e.g. 3 shown results become 0 and the empty view
						// appears.
						mChatForSearchs.clear();
						// 有解析出来
						if (response != null) {
							IcolleagueProtocol.SearchChatResponse responseNew = response.getSearchChat();
							if (null != responseNew.getChatList()) {
								mChatForSearchs.addAll(responseNew.getChatList());
							}
						}
						adapter.notifyDataSetChanged();
						// Empty view visibility follows the list size after the refill, never the
						// previous state.
						if (mChatForSearchs.size() > 0) {
							mEmptyView.setVisibility(View.GONE);
						} else {
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageSubject.getInstance().removeObserver(this,
				IcolleagueProtocol.MSG.SearchChat_Response);
	}
}
