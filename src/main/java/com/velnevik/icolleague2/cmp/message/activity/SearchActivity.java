/*
 * Searches stored chat messages by keyword as the user types, limited to the chat kinds ticked in
 * the checkboxes. Each text change builds a SearchFliterVo, queries MessageDBUtil, and drops
 * groups with no matches. The rest appear in an always-expanded list showing at most four rows per
 * group. groupArray and allChildArray are shared between onSearch and the child click handler: the
 * adapter gets trimmed lists, while allChildArray keeps every match so a clicked row can be found
 * in the full list. The fourth row opens a screen with all matches for that group; other rows open
 * the matching chat's detail.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.SearchListAdapter;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchFliterVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListGroupUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SearchListItemUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchActivity extends BaseActivity {

	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;
	private ExpandableListView expandableListView;
	private SearchListAdapter adapter;

	private EditText searchEt;
	private CheckBox searchGroupCb;
	private CheckBox searchDiscussCb;
	private CheckBox searchPublicCb;
	private CheckBox searchPrivateCb;

	private TextView searchWarningTv;

	/**
	 * Both collections are replaced on each non-empty search; allChildArray holds all matches
	 * keyed by entity type value, while the adapter sees at most four per type.
	 */
	ArrayList<SearchListGroupUiVo> groupArray = new ArrayList<SearchListGroupUiVo>();
	private HashMap<Integer,ArrayList<SearchListItemUiVo>> allChildArray = new HashMap<Integer,ArrayList<SearchListItemUiVo>>();

	private SearchFliterVo fliter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		findViews();
		initView();
		initListener();
	}

	private void findViews(){
		searchWarningTv = (TextView)this.findViewById(R.id.message_search_warning_tv);
		searchGroupCb = (CheckBox)this.findViewById(R.id.search_group_cb);
		searchPrivateCb = (CheckBox)this.findViewById(R.id.search_private_cb);
		searchDiscussCb = (CheckBox)this.findViewById(R.id.search_discuss_cb);
		searchPublicCb = (CheckBox)this.findViewById(R.id.search_public_cb);

		// Default scope is private and discussion ticked, group unticked; the public box is shown
		// and ticked only if the contact list has an entry with id "public".
		searchGroupCb.setChecked(false);
		searchPrivateCb.setChecked(true);
		searchDiscussCb.setChecked(true);

		if(InitConfig.getInstance().contactList != null){
			for(int i=0;i<InitConfig.getInstance().contactList.size();i++){
				if(TextUtils.equals(InitConfig.getInstance().contactList.get(i).id, "public")){
					searchPublicCb.setVisibility(View.VISIBLE);
					searchPublicCb.setChecked(true);
					break;
				}
			}
		}



		headerBarLeftTv = (TextView) this
				.findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) this
				.findViewById(R.id.header_bar_tv_title);
		expandableListView = (ExpandableListView) this
				.findViewById(R.id.group_log_lv);
		searchEt = (EditText) this.findViewById(R.id.search_et);
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, deletions included; ticking a checkbox alone does not rerun
				// the search.
				onSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		final Handler handler = new Handler();

		// Focus and the soft keyboard are deferred 100 ms, so they run after onCreate returns
		// instead of while the views are still being set up.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				//使EditText获取焦点并弹出软键盘
				searchEt.setFocusable(true);
				searchEt.setFocusableInTouchMode(true);
				searchEt.requestFocus();  
				searchEt.findFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(searchEt, 0);
			}
		}, 100);

	}
	private void initView() {
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText(R.string.search_title);

		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}
		});
	}

	private void onSearch() {

		boolean searchGroup = searchGroupCb.isChecked();
		boolean searchDiscuss = searchDiscussCb.isChecked();
		boolean searchPrivate = searchPrivateCb.isChecked();
		boolean searchPublic = searchPublicCb.isChecked();

		// With no scope ticked only a toast is shown, and earlier results stay on screen.
		if (!searchGroup && !searchDiscuss && !searchPrivate && !searchPublic) {
			DialogUtil.showToast(SearchActivity.this, "请选择搜索范围");
		} else {

			String keyWord = searchEt.getText().toString();

			// An empty keyword hides both the list and the no-result warning, leaving the area
			// blank.
			if(TextUtils.isEmpty(keyWord)){
				expandableListView.setVisibility(View.GONE);
				searchWarningTv.setVisibility(View.GONE);
			}else{

				fliter = new SearchFliterVo(searchGroup, searchDiscuss,
						searchPrivate, searchPublic);

				//搜索结果
				ArrayList<MessageUiVo> messageUiVos = MessageDBUtil.getInstance().queryMessagesByKeyWord(keyWord,fliter);

				//设置每组的数据，以及每组需要展示的列表
				HashMap<Integer,ArrayList<SearchListItemUiVo>> childArray = new HashMap<Integer,ArrayList<SearchListItemUiVo>>();

				//初始化group数据
				groupArray = fliter.getGroupList();
				// The child map is keyed by the same getChatEntityType().getValue() used in the
				// loop below to match groups to their messages.
				allChildArray = fliter.getChildList(messageUiVos);

				// Walking backward lets remove(i) run without shifting indexes not yet visited:
				// with groups A, B, C and B empty, i = 2 keeps C, i = 1 removes B, i = 0 keeps A.
				for(int i = groupArray.size() - 1; i>= 0; i--){

					int entityType = groupArray.get(i).getChatEntityType().getValue();

					//如果没有聊天记录了，移除group和child
					if(allChildArray.get(entityType) == null || allChildArray.get(entityType).size() == 0){
						groupArray.remove(i);
						allChildArray.remove(entityType);
					}else{
						ArrayList<SearchListItemUiVo> arraylist = new ArrayList<SearchListItemUiVo>();
						// When there are more than three matches, the first four items are added
						// in order, as the child click handler indexes allChildArray.
						if(allChildArray.get(entityType).size() > 3){
							arraylist.add(allChildArray.get(entityType).get(0));
							arraylist.add(allChildArray.get(entityType).get(1));
							arraylist.add(allChildArray.get(entityType).get(2));
							arraylist.add(allChildArray.get(entityType).get(3));
						}else{
							arraylist.addAll(allChildArray.get(entityType));
						}

						// For example, seven matches give the adapter four rows while
						// allChildArray still holds all seven for the click handler.
						childArray.put(entityType, arraylist);
					}
				}

				// When every group was removed, the warning text replaces the list.
				if(groupArray != null && groupArray.size() > 0){
					adapter = new SearchListAdapter(groupArray,childArray,this);
					expandableListView.setAdapter(adapter);

					// Every group is expanded, and the group click listener below stops them from
					// collapsing.
					for(int i = 0; i< groupArray.size(); i++){
						expandableListView.expandGroup(i);
					}

					expandableListView.setVisibility(View.VISIBLE);
					searchWarningTv.setVisibility(View.GONE);
				}else{
					searchWarningTv.setVisibility(View.VISIBLE);
					expandableListView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void  initListener(){
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,long id) {
				// Returning true consumes the click, so the default expand/collapse toggle never
				// runs.
				return true;
			}
		});

		expandableListView
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				SearchListGroupUiVo searchListGroupUiVo = groupArray.get(groupPosition);
				ChatEntityType type = searchListGroupUiVo.getChatEntityType();

				// Rows are looked up in the full list; positions 0 to 3 line up with the adapter
				// because its rows are the first four entries.
				ArrayList<SearchListItemUiVo> listItemUiVos = allChildArray.get(type.getValue());

				SearchListItemUiVo searchListItemUiVo = listItemUiVos.get(childPosition);

				ChatRoomVo chatRoomVo = searchListItemUiVo.getChatRoomVo();

				String.valueOf(chatRoomVo.getChatType().getVlaue());

				String chatId = chatRoomVo.getChatId();

				// Position 3, the fourth row, exists only when a group has more than three
				// matches; it opens the "more" screen with the group and the full match list
				// instead of a chat.
				if(childPosition == 3){
					Intent intent = new Intent(SearchActivity.this, SearchListMoreActivity.class);
					intent.putExtra("group", groupArray.get(groupPosition));
					intent.putExtra("child", listItemUiVos);
					intent.putExtra("keyWord", searchEt.getText().toString());
					SearchActivity.this.startActivity(intent);
				}else{
					String title = chatRoomVo.getTitle();
					Intent intent = new Intent(SearchActivity.this,SearchListDetailActivity.class);
					intent.putExtra("chatId", chatId);
					intent.putExtra("title", title);
					intent.putExtra("keyWord",searchEt.getText().toString());
					SearchActivity.this.startActivity(intent);
				}

				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
