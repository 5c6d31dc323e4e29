/*
 * Browses the company directory one department at a time. Each department response becomes a level
 * holding its sub-departments, its direct users and a member total, and is pushed onto
 * allContactsList, a breadcrumb trail shown by the catalogue list; the current level also fills
 * the department list and, when it has users, the person list. Tapping a breadcrumb cuts the trail
 * back to that level and shows or toggles its lists, tapping a department fetches and pushes it,
 * and tapping a person picks them or opens their details. Common contacts fetched on each resume
 * only decide the isCommon flag passed to the detail page.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ChoseMemberActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.ContactsDetailActivity;
import com.velnevik.icolleague2.cmp.mycontacts.activity.TransmitContactsActivity;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.CatalogueAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.PersonAdapter;
import com.velnevik.icolleague2.cmp.mycontacts.model.ContactVo;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.CommonContactBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.bean.ContactsListNewBean;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.DepartmentRequst;
import com.velnevik.icolleague2.cmp.mycontacts.service.request.TopContactRequst;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.mycontacts.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 企业通讯录显示组件
 */
public class CompanyFragment extends BaseContactFragment implements AdapterView.OnItemClickListener {
    /**
     * Department id sent for the root request in getData.
     */
    private final String DEFAULT_DEPT_ID = ""; // 公司默认组织id

    private ListViewForScrollView catalogueListview;// 目录
    private ListViewForScrollView deptmentListview;// 部门
    private ListViewForScrollView contactListview; // 联系人列表

    private View listDivider;
    private CatalogueAdapter catalogueAdapter;// 目录适配器
    private PersonAdapter deptmentAdapter;// 部门适配器
    private PersonAdapter contactAdapter;// 联系人适配器
    private boolean mIsVisibleToUser;
    /**
     * Breadcrumb trail of fetched levels, root first and deepest last; it starts empty, and that
     * emptiness is what getData and setUserVisibleHint test before the first load.
     */
    private ArrayList<ContactsListNewBean> allContactsList = new ArrayList<>();
    /**
     * Common contacts from getCommonData; null until a successful response, in which case
     * isCommonContact reports false.
     */
    private List<CommonContactBean.CommonContactEntity> commonData;
    private int curIndex = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_company_contact, null);
        // The arguments must be set here, since the contact type is read from them with no null
        // check.
        contactType = getArguments().getInt("CONTACT_TYPE");

        findViews(inflate);

        // getData only starts the request; the adapters created by setAdapter() are the ones the
        // response handler later fills through the four-argument overload, which uses them
        // directly.
        getData();
        setAdapter();
        return inflate;
    }

    @Override
    public void getData() {
        // Loads the root only while the trail is empty, so calls after the first successful load
        // do nothing; the company name from InitConfig becomes the root level's title.
        if (allContactsList.isEmpty()) {
            getContactData(DEFAULT_DEPT_ID, InitConfig.getInstance().companyName);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // allContactsList is initialised at declaration, so the size test is what decides whether
        // to load.
        if (isVisibleToUser == true && (allContactsList == null || allContactsList.size() == 0)) {  // 第一次进来才加载
            getData();
        }
    }

    /**
     * 组件初始化
     *
     * @param inflate
     */
    private void findViews(View inflate) {
        catalogueListview = (ListViewForScrollView) inflate.findViewById(R.id.catalogue_listview);
        deptmentListview = (ListViewForScrollView) inflate.findViewById(R.id.deptment_listview);
        contactListview = (ListViewForScrollView) inflate.findViewById(R.id.contact_listview);

        catalogueListview.setOnItemClickListener(this);
        deptmentListview.setOnItemClickListener(this);
        contactListview.setOnItemClickListener(this);
    }

    /**
     * 获取网络请求的数据
     *
     * @param deptId
     */
    private void getContactData(String deptId, String title) {
        // The title travels as the trailing argument of sendRequest; success reads it from
        // args[0], using an empty string when no args arrive.
        NetWork.getInstance().sendRequest(new DepartmentRequst(deptId), new NetWorkCallback() {
            @Override
            public void success(final String responseString, final Response response, final Object... args) {
                // Empty bodies and a detached fragment are ignored; all list and view changes
                // happen on the UI thread.
                if (!TextUtils.isEmpty(responseString)&&getActivity()!=null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String title = "";
                                if (args != null && args.length > 0) {
                                    title = (String) args[0];
                                }
                                ContactsListNewBean contactsListBean = new Gson().fromJson(responseString, ContactsListNewBean.class);
                                boolean success = contactsListBean.success;
                                if (!success) {
                                    // A response flagged unsuccessful only shows a toast; the
                                    // trail is left as it was.
                                    DialogUtil.showToast(activity, "获取通讯录失败.");
                                } else {
                                    contactsListBean.title = title;

                                    // total counts every member of each sub-department plus the
                                    // direct users; e.g. departments of 5 and 3 members and 4
                                    // users give 12.
                                    int total = 0;
                                    ArrayList<ContactsListNewBean.ContactEntity.DeptListEntity> deptList = contactsListBean.data.deptList;
                                    if (deptList != null) {
                                        for (ContactsListNewBean.ContactEntity.DeptListEntity deptListEntity : deptList) {
                                            total = total + deptListEntity.memberSize;
                                        }
                                    }
                                    ArrayList<ContactsListNewBean.ContactEntity.UserListEntity> userList = contactsListBean.data.userList;
                                    total = total + (userList != null ? userList.size() : 0);
                                    contactsListBean.total = total;

                                    //将部门和人的列表进行合并
                                    ArrayList<ContactsListNewBean.ContactEntity.ContactList> tempList = new ArrayList<>();
                                    // A missing list is skipped.
                                    if (deptList != null) {
                                        tempList.addAll(deptList);
                                    }
                                    if (userList != null) {
                                        tempList.addAll(userList);
                                    }
                                    // contactList holds departments first, then users, as one
                                    // mixed list of ContactList items for the department adapter.
                                    contactsListBean.data.contactList = tempList;

                                    // When the title equals this fixed name the trail is cleared
                                    // first, so this level becomes the only entry.
                                    if (TextUtils.equals(title, "示例公司")) {
                                        allContactsList.clear();
                                    }

                                    // The new level starts expanded; if a level already exists,
                                    // the first entry gets showArrow before the new one is
                                    // appended at the end.
                                    contactsListBean.expand = true;
                                    if (allContactsList.size() > 0) {
                                        allContactsList.get(0).showArrow = true;
                                    }
                                    allContactsList.add(contactsListBean);

                                    // A freshly fetched level is shown with all three flags true,
                                    // so both lists display its contents.
                                    setAdapter(contactsListBean, true, true, true);
                                }

                            } catch (Exception e) {
                                // Any parse or processing error is printed and otherwise dropped,
                                // leaving the trail unchanged unless the failure came after the
                                // append.
                                e.printStackTrace();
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
                            if (errorCode == 7002 || errorCode == 1011 || errorCode == 1010) {
                                if (ICContext.getInstance().getMessageController() != null) {
                                    ICContext.getInstance().getMessageController().logoutIC(getActivity(), 0);
                                }
                            }
                        }
                    });
                }
            }
        }, title);
    }

    /**
     * Creates each adapter once and attaches it; the getAdapter checks reattach an existing
     * adapter to list views that have none, such as ones inflated again when onCreateView runs a
     * second time.
     */
    private void setAdapter() {
        if (catalogueAdapter == null) {
            catalogueAdapter = new CatalogueAdapter(activity);
            catalogueListview.setAdapter(catalogueAdapter);
        }

        if (catalogueListview.getAdapter() == null) {
            catalogueListview.setAdapter(catalogueAdapter);
        }

        if (deptmentAdapter == null) {
            deptmentAdapter = new PersonAdapter(activity);
            deptmentListview.setAdapter(deptmentAdapter);
        }

        if (deptmentListview.getAdapter() == null) {
            deptmentListview.setAdapter(deptmentAdapter);
        }

        if (contactAdapter == null) {
            contactAdapter = new PersonAdapter(activity);
            contactListview.setAdapter(contactAdapter);
        }

        if (contactListview.getAdapter() == null) {
            contactListview.setAdapter(contactAdapter);
        }
    }

    /**
     * Shows one level: the catalogue always gets the whole trail. With userShow true both lists
     * show this level; with it false the call acts as a toggle, hiding lists that are visible
     * unless isFrist is set (and, for the department list, isRoot), and otherwise showing them
     * with this level's data.
     */
    private void setAdapter(ContactsListNewBean contactsListBean, boolean isFrist, boolean isRoot, boolean userShow) {
        catalogueAdapter.setData(allContactsList);
        catalogueAdapter.notifyDataSetChanged();
        catalogueListview.setHeaderDividersEnabled(true);
        catalogueListview.setFooterDividersEnabled(true);

        if (userShow) {
            deptmentListview.setVisibility(View.VISIBLE);
            // Both adapters receive the whole level; the department adapter gets the department
            // type and the person adapter the common-use type, which onItemClick checks before
            // handling a person tap.
            deptmentAdapter.setData(contactsListBean);
            deptmentAdapter.setCurrentType(ContactType.DEPARTMENT.getVal());
            deptmentAdapter.notifyDataSetChanged();

        } else {
            // Hiding happens only on a non-first, non-root call while the department list is
            // shown, and it hides the person list along with it.
            if (deptmentListview.getVisibility() == View.VISIBLE && !isFrist && !isRoot) {
                contactListview.setVisibility(View.GONE);
                contactAdapter.notifyDataSetChanged();
                deptmentListview.setVisibility(View.GONE);
                deptmentAdapter.notifyDataSetChanged();
            } else {
                deptmentListview.setVisibility(View.VISIBLE);
                deptmentAdapter.setData(contactsListBean);
                deptmentAdapter.setCurrentType(ContactType.DEPARTMENT.getVal());
                deptmentAdapter.notifyDataSetChanged();
            }
        }

        ArrayList<ContactsListNewBean.ContactEntity.UserListEntity> userList = contactsListBean.data.userList;

        if (userList != null && !userList.isEmpty()) {
            if (userShow) {
                contactListview.setVisibility(View.VISIBLE);
                contactAdapter.setData(contactsListBean);
                contactAdapter.setCurrentType(ContactType.COMMON_USE.getVal());
                contactAdapter.notifyDataSetChanged();
            } else {
                if (contactListview.getVisibility() == View.VISIBLE && !isFrist) {
                    contactListview.setVisibility(View.GONE);
                    contactAdapter.notifyDataSetChanged();
                } else {
                    contactListview.setVisibility(View.VISIBLE);
                    contactAdapter.setData(contactsListBean);
                    contactAdapter.setCurrentType(ContactType.COMMON_USE.getVal());
                    contactAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // With no direct users the person list is always hidden, whatever the flags.
            contactListview.setVisibility(View.GONE);
        }

        deptmentAdapter.notifyDataSetChanged();
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // All three list views share this listener; the tag of the tapped row's view holder tells
        // which list it came from.
        if (view.getTag() instanceof CatalogueAdapter.CatalogueHolder) {
            ContactsListNewBean contactsListNewBean = allContactsList.get(position);
            // size is taken before the trail is cut, so the branches below can tell whether deeper
            // levels were just removed.
            int size = allContactsList.size();
            // Drops every level after the tapped one; tapping the last level removes nothing. E.g.
            // with 4 levels, tapping position 1 leaves positions 0 and 1.
            allContactsList.subList(position + 1, allContactsList.size()).clear();

            if (position != 0) {
                allContactsList.get(0).showArrow = true;
                // Each tap on a non-root crumb flips its expand flag.
                allContactsList.get(position).expand = !allContactsList.get(position).expand;

                // A level missing either list is treated as not having both.
                if (contactsListNewBean.data.deptList != null && contactsListNewBean.data.userList != null
                        && contactsListNewBean.data.deptList.size() > 0 && contactsListNewBean.data.userList.size() > 0) {
                    // With both sub-departments and users present, the flipped flag decides:
                    // expanded shows both lists, collapsed makes a toggle call that hides lists
                    // already visible.
                    if (allContactsList.get(position).expand) {
                        setAdapter(contactsListNewBean, true, false, true);
                    } else {
                        setAdapter(contactsListNewBean, false, false, false);
                    }
                } else {
                    // Otherwise, if deeper levels were cut off, this level's lists are shown;
                    // tapping the deepest crumb toggles them instead. E.g. with size 3, position 1
                    // gives 3 - 1 - 1 = 1 and shows, while position 2 gives 0 and toggles.
                    if (size - position - 1 >= 1) {
                        setAdapter(contactsListNewBean, false, false, true);
                    } else {
                        setAdapter(contactsListNewBean, false, false, false);
                    }
                }
            } else {
                // Tapping the root clears its arrow and always shows the root's lists.
                allContactsList.get(0).showArrow = false;
                setAdapter(contactsListNewBean, false, true, true);
            }
        }

        if (view.getTag() instanceof PersonAdapter.DeptViewHolder) {
            // Rows come from the department adapter's mixed list; only department entries start a
            // fetch, whose response pushes that department as a new level.
            ContactsListNewBean.ContactEntity.ContactList deptmentItem = deptmentAdapter.getContactsItemList().get(position);
            if (deptmentItem instanceof ContactsListNewBean.ContactEntity.DeptListEntity) {
                ContactsListNewBean.ContactEntity.DeptListEntity deptListEntity = (ContactsListNewBean.ContactEntity.DeptListEntity) deptmentItem;
                String deptId = deptListEntity.deptId;
                String deptName = deptListEntity.deptName;
                getContactData(deptId, deptName);
            }
        }

        if (view.getTag() instanceof PersonAdapter.PersonViewHolder) {
            // Person taps are handled only while the person adapter carries the common-use type;
            // the row is read by position from the tapped adapter's userList.
            if (contactAdapter.getCurrentType() == ContactType.COMMON_USE.getVal()) {
                PersonAdapter adapter = (PersonAdapter) parent.getAdapter();
                ContactsListNewBean.ContactEntity.ContactList contactItem = adapter.bean.data.userList.get(position);
                if (contactItem instanceof ContactsListNewBean.ContactEntity.UserListEntity) {
                    ContactsListNewBean.ContactEntity.UserListEntity contactEntity = (ContactsListNewBean.ContactEntity.UserListEntity) contactItem;
                    String userid = contactEntity.userId;
                    String userName = contactEntity.userName;

                    // Picker mode consumes the tap in addPerson; otherwise normal mode opens the
                    // detail page with the user id, whether they are a common contact and their
                    // department, and choose mode hands the person to the forwarding host.
                    if(!addPerson(view,userid,userName)){
                        if (!isChoose) {
                            Intent intent = new Intent(activity, ContactsDetailActivity.class);
                            intent.putExtra("userid", userid);
                            boolean isCommon = isCommonContact(userid);
                            intent.putExtra("isCommon", isCommon);
                            intent.putExtra("deptId", contactEntity.deptId);
                            activity.startActivity(intent);
                        } else {
                            ((TransmitContactsActivity) activity).addItem(userid, userName, ContactType.COMMON_USE.getVal());
                        }
                    }
                }
            }
        }
    }

    private boolean addPerson(View view, String userid, String userName) {
        boolean isAddPerson=false;
        if (isChoose) {
            if (activity instanceof ChoseMemberActivity) {
                // Measures the row with no size limits and passes its natural width with the
                // contact to the picker; returning true tells onItemClick the tap was handled.
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = view.getMeasuredWidth();

                ContactVo contactVo = new ContactVo();
                contactVo.setContactId(userid);
                contactVo.setContactName(userName);
                ((ChoseMemberActivity) activity).addPerson(contactVo, width);
                isAddPerson=true;
            }
        }
        return isAddPerson;
    }

    /**
     * 判断一个人是不是常用联系人
     *
     * @param userId
     * @return
     */
    private boolean isCommonContact(String userId) {
        // Linear scan by userId; with no common data loaded yet the answer is false.
        if (commonData != null && !commonData.isEmpty()) {
            for (CommonContactBean.CommonContactEntity entity : commonData) {
                if (userId.equals(entity.userId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so detail pages opened afterwards get an isCommon flag from
        // the latest response.
        getCommonData();
    }

    /**
     * 获取常用联系人，用于判断点中的人是不是常用联系人
     */
    private void getCommonData() {
        NetWork.getInstance().sendRequest(new TopContactRequst(CacheUtil.getInstance().getUserId()), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                try {
                    // Only a successful response replaces commonData; parse errors keep the
                    // previous list, and the fail callback does nothing.
                    CommonContactBean commonContactBean = new Gson().fromJson(responseString, CommonContactBean.class);
                    if (commonContactBean.success) {
                        commonData = commonContactBean.data;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(int errorCode, String message, Object... args) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
