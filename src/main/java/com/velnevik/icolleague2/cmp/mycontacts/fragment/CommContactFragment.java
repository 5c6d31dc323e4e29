/*
 * Shows the user's frequently used contacts as an alphabetically sorted list with a letter index.
 * On each resume, and each time the page becomes visible while its contact type is the common-use
 * type, it requests the list for the cached user id. The response is parsed on the UI thread,
 * sorted by sortKey, and turned into index entries that drive both the side index view and the
 * floating letter shown while scrolling. Tapping a row either adds the person to a member picker,
 * adds them to the host's forwarding list in choose mode, or opens their detail page.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Context;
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
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CommonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.bean.IndexItem;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CommonContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.TopContactRequst;
import com.velnevik.icolleague2.cmp.mycontacts.view.IndexListView;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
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
 *
 * 常用联系人展示
 */

public class CommContactFragment extends BaseContactFragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Hides the inherited field of the same name; inside this class it is the context assigned in
	 * onCreateView, which the adapter and the item clicks use.
	 */
	private Context activity;// 上下文对象

	private ListView contactListview; // 联系人列表
	private IndexListView indexListView;
	private final int START_INDEX = 0;
	/**
	 * Index of the row whose sortKey is currently shown in indexTv, so repeated scroll callbacks
	 * for the same first row skip the update; -1 means none is cached.
	 */
	private int currentScrollIndex = -1; // 当前滚动的位置
	private TextView hint;
	private List<CommonContactBean.CommonContactEntity> commContactdata;// 常用联系人数据
	private TextView indexTv;// 字母
	private TextView indexDialogTv;
	private List<IndexItem> indexItemList;
	private CommonAdapter commonAdapter;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Re-reads the contact type and choose flag from the arguments, as the base class already
		// did.
		contactType = getArguments().getInt("CONTACT_TYPE");
		isChoose=getArguments().getBoolean("IS_CHOOSE",false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		activity = getActivity();

		View view = inflater.inflate(R.layout.fragment_comm_contact,
				container, false);
		// Views must be found before listeners are set and before the request starts, because the
		// response handler writes into the hint, list and index views.
		findViews(view);
		initListener();
		getCommonPersonData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Refetches every time the page becomes visible, not only the first time, but only for the
		// common-use contact type.
		if (getUserVisibleHint() && contactType == ContactType.COMMON_USE.getVal()) {
			getCommonPersonData();
		}
	}

	private void initListener() {
		contactListview.setOnItemClickListener(this);

		contactListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				switch (scrollState){
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING://屏幕滚动
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						break;
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// 列表回到顶部时隐藏字母
				if(absListView.getFirstVisiblePosition()==START_INDEX){
					currentScrollIndex=-1;
					indexTv.setVisibility(View.GONE);
				} else {
					indexTv.setVisibility(View.VISIBLE);
				}

				if (firstVisibleItem < START_INDEX
						|| firstVisibleItem==currentScrollIndex
						|| commContactdata==null || commContactdata.size() <1 || firstVisibleItem < START_INDEX)
					return;

				// Shows the full sortKey of the first visible row; e.g. when row 7 becomes first
				// the letter becomes row 7's sortKey, and later callbacks with row 7 still first
				// return early above.
				indexTv.setText(commContactdata.get(firstVisibleItem).sortKey);
				currentScrollIndex = firstVisibleItem;
			}
		});
	}

	/**
	 * 组件初始化
	 *
	 * @param view
	 */
	private void findViews(View view) {
		hint = (TextView) view.findViewById(R.id.contact_hint);
		contactListview = (ListView) view.findViewById(R.id.contact_listview);
		indexTv = (TextView) view.findViewById(R.id.contact_index);
		indexDialogTv = (TextView) view.findViewById(R.id.index_dialog);
		indexListView = (IndexListView) view.findViewById(R.id.index_listview);
		indexListView.setSourceListView(contactListview);
		indexListView.setmTextDialog(indexDialogTv);
	}

	/**
	 * 获取网络请求数据
	 */
	private void getCommonPersonData() {
		// Both callbacks touch views, so each hops to the UI thread and does nothing once the
		// fragment has no activity.
		String uid = CacheUtil.getInstance().getUserId();
		NetWork.getInstance().sendRequest(new TopContactRequst(uid), new NetWorkCallback() {
			@Override
			public void success(final String responseString, final Response response, Object... args) {
				if(getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!TextUtils.isEmpty(responseString)) {
								try {
									// Parse errors are caught below and only printed, so a
									// response that fails to parse leaves the previous list and
									// adapter untouched.
									CommonContactBean commonContactBean = new Gson().fromJson(responseString, CommonContactBean.class);
									if (commonContactBean.success) {
										commContactdata = commonContactBean.data;

										initSortData();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}

			@Override
			public void fail(final int errorCode, String message, Object... args) {
				if(getActivity()!=null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For these three error codes the user is logged out through the
							// message controller when one is registered; other failures are
							// ignored.
							if (errorCode == 7002 || errorCode == 1011
									|| errorCode == 1010) {
								if (ICContext.getInstance().getMessageController() != null) {
									ICContext.getInstance().getMessageController().logoutIC(getActivity(), 0);
								}
							}
						}
					});
				}
			}
		});

	}

	private class sortByAlpha implements Comparator<CommonContactBean.CommonContactEntity> {
		/**
		 * Collator comparison with English rules orders the sortKey strings, rather than the plain
		 * char-code order of String.compareTo.
		 */
		private Comparator<Object> cpt = Collator

				.getInstance(Locale.ENGLISH);

		@Override
		public int compare(CommonContactBean.CommonContactEntity personalItem, CommonContactBean.CommonContactEntity personalItem2) {
			return cpt.compare(personalItem.sortKey, personalItem2.sortKey);
		}
	}

	private void initSortData() {


		// Sorting must come before building the index, since index entries record row positions in
		// the sorted list.
		if (commContactdata.size() > 0) {
			Collections.sort(commContactdata, new sortByAlpha());
			hint.setVisibility(View.GONE);
		} else {
			hint.setVisibility(View.VISIBLE);
		}

		int size = commContactdata.size();
		indexItemList = new ArrayList<IndexItem>();
		String charactor = "";
		for (int position = 0; position < size; position++) {
			// Consecutive rows with the same upper-cased sortKey form one group, and only its
			// first row gets showIndex and an IndexItem. For sortKeys A, a, B the entries are (0,
			// A) and (2, B), with showIndex set on rows 0 and 2.
			String tmpPinhyin = commContactdata.get(position).sortKey.toUpperCase(Locale.getDefault());
			if (!tmpPinhyin.equalsIgnoreCase(charactor)) {
				charactor = tmpPinhyin;
				commContactdata.get(position).showIndex =true;
				indexItemList.add(new IndexItem(position, charactor));
			}
		}

		// A fresh adapter is created on every refresh and set on the list, together with the new
		// index entries for the side index view.
		commonAdapter = new CommonAdapter(activity);
		commonAdapter.setData(commContactdata);

		indexListView.setIndexItemList(indexItemList);
		contactListview.setAdapter(commonAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (contactType == ContactType.COMMON_USE.getVal()) {
			getCommonPersonData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		// Negative positions, positions past the size, and an empty list return early before the
		// row is read.
		if (position < 0 || position > commContactdata.size() || commContactdata.size()<1) return;

		CommonContactBean.CommonContactEntity vo = commContactdata.get(position);

		// In picker mode addPerson consumes the tap; otherwise normal mode opens the detail page
		// flagged as a common contact, and choose mode hands the person to the forwarding host.
		if(!addPerson(view,vo.userId,vo.userName)){
			if (!isChoose) {
				Intent intent = new Intent(activity, ContactsDetailActivity.class);
				intent.putExtra("userid", vo.userId);
				intent.putExtra("isCommon", true);
				activity.startActivity(intent);
			} else {
				((TransmitContactsActivity) activity).addItem(vo.userId, vo.userName, ContactType.COMMON_USE.getVal());
			}
		}

	}

	private boolean addPerson(View view, String userid, String userName) {
		boolean isAddPerson=false;

		if (isChoose) {
			if(activity instanceof ChoseMemberActivity){
				// Measures the tapped row with no size limits and passes its natural width along
				// with the contact to the picker; returning true tells onItemClick the tap was
				// handled.
				view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				int width = view.getMeasuredWidth();
				ContactVo contactVo= new ContactVo();
				contactVo.setContactId(userid);
				contactVo.setContactName(userName);
				((ChoseMemberActivity)activity).addPerson(contactVo,width);
				isAddPerson=true;
			}
		}
		return isAddPerson;
	}
}
