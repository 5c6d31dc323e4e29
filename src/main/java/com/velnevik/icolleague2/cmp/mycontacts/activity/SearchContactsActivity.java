/*
 * Runs a contact search on every text change and merges the answers into one list. Each keyword
 * sends up to two requests, and a ResultCallback writes each answer into its own list. keyword
 * holds the latest text so answers for older text are dropped, and showResult rebuilds the adapter
 * from the common results followed by the company ones. A tap either returns the contact to the
 * caller or opens ContactsDetailActivity.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.SearchContactsAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.SearchBean;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.SearchContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.SearchAllContactsRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.SearchContactsRequst;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;

import okhttp3.Response;

/**
 * 搜索联系人：按输入的关键字搜常用联系人和企业通讯录（关键字为空时不做筛选）。
 * 从“添加好友”进入（TYPE=AddGrop）只搜企业通讯录。
 * 由选人界面以请求码启动时，点中的人作为 choseNum 返回；否则打开联系人详情
 */
public class SearchContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private EditText searchEt;
	private TextView hint;
	private SearchContactsAdapter adapter;
	private boolean onlyCompany;
	/**
	 * Latest trimmed search text; compared with the key echoed back in each callback.
	 */
	private String keyword = "";
	/**
	 * Each list is filled by the callback of one source; commonResult stays empty when onlyCompany
	 * is set.
	 */
	private ArrayList<SearchBean> commonResult = new ArrayList<SearchBean>();
	private ArrayList<SearchBean> companyResult = new ArrayList<SearchBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contacts);
		// Only the exact TYPE value AddGrop limits the search to the company directory.
		onlyCompany = TextUtils.equals(getIntent().getStringExtra("TYPE"), "AddGrop");

		TextView title = (TextView) findViewById(R.id.header_bar_tv_title);
		title.setText(onlyCompany ? "搜索他人" : "搜索联系人");
		View back = findViewById(R.id.header_bar_tv_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hint = (TextView) findViewById(R.id.search_hint);
		ListView listView = (ListView) findViewById(R.id.search_listview);
		adapter = new SearchContactsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		searchEt = (EditText) findViewById(R.id.search_et);
		searchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so text made only of spaces searches the same as empty text.
				search(s.toString().trim());
			}
		});
		// Initial search with empty text, so the list is filled before anything is typed.
		search("");
	}

	private void search(String key) {
		keyword = key;
		if (!onlyCompany) {
			// The key is passed as an extra argument and comes back as args[0] in the callback.
			NetWork.getInstance().sendRequest(new SearchContactsRequst(key), new ResultCallback(1, commonResult), key);
		}
		NetWork.getInstance().sendRequest(new SearchAllContactsRequst(key), new ResultCallback(2, companyResult), key);
	}

	/**
	 * Puts an answer for the current keyword into its list (1 common contacts, 2 company directory) and
	 * shows both lists. Both answers carry the fields that SearchContactBean reads.
	 */
	private class ResultCallback implements NetWorkCallback {
		private final int searchType;
		private final ArrayList<SearchBean> results;

		ResultCallback(int searchType, ArrayList<SearchBean> results) {
			this.searchType = searchType;
			this.results = results;
		}

		@Override
		public void success(final String result, Response response, final Object... args) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						SearchContactBean bean = new Gson().fromJson(result, SearchContactBean.class);
						// Drops stale answers: after typing a and then ab, an answer for a that
						// arrives late finds keyword ab and is ignored, leaving the list
						// unchanged. Unsuccessful answers also leave the previous results in
						// place.
						if (TextUtils.equals(keyword, (String) args[0]) && bean.success) {
							results.clear();
							if (bean.data != null) {
								for (SearchContactBean.DataEntity e : bean.data) {
									// results.isEmpty() is checked before the add, so isfrist is
									// true only for the first entry of each source's list.
									results.add(toSearchBean(searchType, e.userId, e.userName, e.deptName, e.deptId, e.cellphone, results.isEmpty()));
								}
							}
							showResult();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void fail(int errorCode, String errorMsg, Object... args) {
		}
	}

	private SearchBean toSearchBean(int searchType, String userId, String userName, String deptName, String deptId, String cellphone, boolean first) {
		SearchBean bean = new SearchBean();
		bean.searchType = searchType;
		bean.userId = userId;
		bean.userName = userName;
		bean.deptName = deptName;
		bean.deptId = deptId;
		bean.cellphone = cellphone;
		bean.isfrist = first;
		return bean;
	}

	private void showResult() {
		// Common contacts always come first, so adapter positions below commonResult.size() belong
		// to them.
		ArrayList<SearchBean> all = new ArrayList<SearchBean>(commonResult);
		all.addAll(companyResult);
		adapter.setData(all);
		adapter.notifyDataSetChanged();
		// The hint shows only when both lists are empty.
		hint.setVisibility(all.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchBean bean = adapter.getItem(position);
		// getCallingActivity is non-null only when this screen was started for a result, which
		// decides between returning a choice and opening details.
		if (getCallingActivity() != null) {
			ContactVo contactVo = new ContactVo();
			contactVo.setContactId(bean.userId);
			contactVo.setContactName(bean.userName);
			Intent data = new Intent();
			data.putExtra("choseNum", contactVo);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Intent intent = new Intent(this, ContactsDetailActivity.class);
			intent.putExtra("userid", bean.userId);
			// Only entries from the common-contact search open with the cancel option, since
			// searchType 1 marks them.
			intent.putExtra("isCommon", bean.searchType == 1);
			startActivity(intent);
		}
	}
}
