/*
 * Lets the user pick members and return them to the caller. onCreate reads CREATE_DISCUSS, Mode
 * and a preselected id list from the intent, binds the views, then initData seeds the selected id
 * set and attaches a contact fragment flagged IS_CHOOSE. addPerson and removePerson keep the id
 * set, the ordered list and the horizontal strip in step. OK sends selectedList back under
 * NAME_LIST with RESULT_OK.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ChoseeMemberAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.BaseContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ChoseMemberFragment;
import com.velnevik.icolleague2.cmp.mycontacts.fragment.ContactFragment;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.view.MyHorizontalListView;
import com.velnevik.icolleague2.mycontacts.R;

import java.util.ArrayList;
import java.util.HashSet;

/** 选择群成员的界面  */
public class ChoseMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView headerBarTvTitle;
	private FrameLayout mainFrameContent;
	private MyHorizontalListView hlvSelected;
	
	/**
	 * Holds contact ids for duplicate checks, while selectedList keeps the chosen objects in order
	 * for the strip adapter.
	 */
	private HashSet<String> selected;
	private ChoseeMemberAdapter memberAdapter;
	private ArrayList<ContactVo> selectedList;
	
	
	/**
	 * Running sum of item widths added minus widths removed, used as the strip's scroll target.
	 */
	private int totalWidth;
	private BaseContactFragment myContactsFragment;
	private Button btnOk;
	private ArrayList<String> choseUserIds;
	private boolean createDiscuss;
	private int mode;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_chose_member);
		
		createDiscuss = getIntent().getBooleanExtra(
				"CREATE_DISCUSS", false);
		mode = getIntent().getIntExtra("Mode", 0);

		choseUserIds = getIntent().getStringArrayListExtra("list");
		// findViews must come first because initData sets the adapter on hlvSelected.
		findViews();
		initData();
		
	}
	
	
	private void initData() {
		selected = new HashSet<String>();
		// Preloaded ids go into selected only, so addPerson reports them as already added, yet
		// they never enter selectedList or the returned list.
		if (choseUserIds != null) {
			for (int i = 0; i < choseUserIds.size(); i++) {
				selected.add(choseUserIds.get(i));
			}
		}

		selectedList = new ArrayList<ContactVo>();
		memberAdapter = new ChoseeMemberAdapter(this);
		hlvSelected.setAdapter(memberAdapter);
		// mode 35 使用专用的选择成员列表
		if (mode != 0 && mode == 35) {
			myContactsFragment = new ChoseMemberFragment();
		} else {
			myContactsFragment = new ContactFragment();
		}
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("IS_CHOOSE", true);
		myContactsFragment.setArguments(bundle);

		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager != null && myContactsFragment != null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.main_frame_content, myContactsFragment);
			ft.commit();
		}
	}

	private void findViews() {
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarTvTitle.setVisibility(View.VISIBLE);
		headerBarTvTitle.setText("选择");
		findViewById(R.id.header_bar_tv_back).setVisibility(View.VISIBLE);
		findViewById(R.id.header_bar_tv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	      mainFrameContent = (FrameLayout) findViewById(R.id.main_frame_content);
	      hlvSelected = (MyHorizontalListView) findViewById(R.id.hlv_selected);
	      btnOk = (Button) findViewById(R.id.btn_ok);
	      hlvSelected.setOnItemClickListener(this);
	      btnOk.setOnClickListener(this);
	  
	}
	
/**
 * Returns true only for a new contact id. For example, with totalWidth 0, adding a 120-wide item
 * makes it 120 and scrolls there. A repeated id shows a toast and leaves the width unchanged.
 */
public boolean addPerson(ContactVo person, int width) {
	    
		boolean isAddOk = selected.add(person.getContactId());
		if (isAddOk) {
			selectedList.add(person);
			memberAdapter.setData(selectedList);
			totalWidth += width;
			if (totalWidth > 0) {
				hlvSelected.scrollTo(totalWidth);
			}
		} else {
			Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show();
		}
		
		return isAddOk;
	}

	/**
	 * The width is subtracted only if the id was present. If totalWidth drops to zero or below,
	 * the strip is not scrolled.
	 */
	private void removePerson(ContactVo person, int width) {
		boolean isRemoveOk = selected.remove(person.getContactId());
		if (isRemoveOk) {
			
			selectedList.remove(person);
			memberAdapter.setData(selectedList);
			totalWidth -= width;
			if (totalWidth > 0) {
				hlvSelected.scrollTo(totalWidth);
			}
		}			
	}

	@Override
	public void onClick(View view) {
		if(view == btnOk){
			Intent name = new Intent();	
			// The ArrayList of ContactVo travels as a serializable extra. ContactVo is read back
			// through getSerializableExtra, so it is Serializable.
			name.putExtra("NAME_LIST", selectedList);
			setResult(RESULT_OK,name);
			
			finish();
			// Called right after finish, this turns off the exit animation.
			overridePendingTransition(0, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {		 
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Measuring with UNSPECIFIED gives the tapped item's natural width. Items added from
		// onActivityResult counted 0, so subtracting this width can push totalWidth below zero.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int width = view.getMeasuredWidth();
		ContactVo vo = selectedList.get(position);
		removePerson(vo, width);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 12 only. The contact in "choseNum" is added with width 0, so
		// totalWidth does not change.
		if (requestCode == 12 && data != null){
			ContactVo contactVo = (ContactVo) data.getSerializableExtra("choseNum");
			if (contactVo != null) {
				addPerson(contactVo, 0);
			}

		}
	}
}
