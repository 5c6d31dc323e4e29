/*
 * Shows the apps of the "OA" category from the app list service as one or two swipeable pages of
 * icon grids, with a dot indicator below. Opening the view posts a request on a background thread
 * and shows a progress dialog. The callback hops back to the UI thread, parses the JSON, keeps
 * only apps from categories named "OA", splits them into pages of up to sixteen, and binds them to
 * the pager. Tapping an icon opens the app's install URL in a web screen.
 */
package com.velnevik.icolleague2.cmp.appstore.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.base.BaseMainFragmentActivity;
import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.OAGridAdpater;
import com.velnevik.icolleague2.cmp.appstore.adapter.OAPagerAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.HttpPost;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Fragment whose views are built in onCreateView, and whose data arrives later from the network
 * callback.
 */
public class AppStoreOAFragment extends BaseFragment {

    private BaseMainFragmentActivity activity;
    private LinearLayout mRoot;
    private ViewPager mViewPager;
    private OAPagerAdapter mOAAdapter;
    private OAGridAdpater mGridAdapter;
    private CirclePageIndicator mPagerIndicator;
    private ArrayList<OAGridAdpater> mAdapterList = new ArrayList<>();
    /**
     * Set only after a parsed response has been bound, so reshowing the fragment retries until one
     * request succeeds.
     */
    private boolean mIsRequestSuc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast fails with ClassCastException unless the host activity is a
        // BaseMainFragmentActivity, which sendRequest and the grids need as context.
        activity = (BaseMainFragmentActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_oa_appstore,container,false);

        initView(view);

        // A request goes out each time the view is created, even if an earlier one succeeded.
        sendRequest();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only a visible fragment with no successful load yet sends another request; once data is
        // bound, showing the fragment again does nothing.
        if (!hidden && !mIsRequestSuc) {
            sendRequest();
        }


    }

    private void initView(View view) {


        mRoot = (LinearLayout) view.findViewById(R.id.oa_root);

        mViewPager = (ViewPager) view.findViewById(R.id.oa_viewpager);

        mPagerIndicator = (CirclePageIndicator) view.findViewById(R.id.oa_pager_indicator);

        // Indicator sizes are given in dp and multiplied by density to get pixels; at density 2
        // the dot radius is 6 px and the gap 30 px.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;

        mPagerIndicator.setBackgroundColor(getResources().getColor(R.color.gw_index_gridview));
        mPagerIndicator.setRadius(3 * density);
        mPagerIndicator.setPageColor(0xFFE5DCD8);
        mPagerIndicator.setFillColor(0xFFB6A9A3);
        mPagerIndicator.setStrokeWidth(0 * density);
        mPagerIndicator.setmGap(15 * density);
    }

    private void sendRequest() {

        // Without a connection no request is made and only a short toast is shown, so
        // mIsRequestSuc stays false and the next reshow retries.
        if (NetWorkUtil.isNetworkConnected(activity)) {

            LinkedHashMap<String, String> parameter = new LinkedHashMap<String, String>();
            parameter.put("username", CacheUtil.getInstance().getUserId());
            parameter.put("deviceType", "android_phone");
            parameter.put("deviceId", DeviceUtils.getIMEI());

            String url = ConfigUtil.getInst().getApplist();

            final HttpPost httpPost = new HttpPost(parameter, url, HttpPost.RequestType.APPSTORE);

            // The callback runs on the HttpPost worker thread, so every view change is posted to
            // the UI thread.
            httpPost.setTaskResult(new TaskResult() {
                @Override
                public void taskResult(final String response, final int responseCode, final String responseMessage) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // All three must hold: a non-null body, HTTP 200 and the message "OK";
                            // in any other case nothing is bound, but the dialog is still
                            // dismissed.
                            if (response != null && responseCode == 200 && "OK".equals(responseMessage)) {

                                AllAppListBean allAppListBean = new Gson().fromJson(response,
                                        AllAppListBean.class);

                                ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> oaList = getAllOABean(allAppListBean);
                                initData(oaList);

                                mIsRequestSuc = true;
                            }

                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }

                @Override
                public void taskResultFail(final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().showProgressDialog(activity, e.getMessage());

                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                    });
                }
            });

            // The request runs on its own thread, and the progress dialog is shown right after it
            // is started.
            new Thread(httpPost).start();

            DialogUtil.getInstance().showProgressDialog(activity);

            // Cancelling the dialog clears the request's result listener, which detaches the
            // callback defined above.
            DialogUtil.getInstance().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    httpPost.setTaskResult(null);
                }
            });


        } else {
            Toast.makeText(activity, "\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Gathers apps from every category whose name is exactly "OA", appending them in category
     * order when more than one matches; a null bean, null category list or no match yields an
     * empty list.
     */
    private ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> getAllOABean(AllAppListBean allAppListBean) {

        ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> oaList = new ArrayList<>();

        if (allAppListBean != null && allAppListBean.categoryList != null && !allAppListBean.categoryList.isEmpty()) {

            List<AllAppListBean.CategoryListEntity> categoryList = allAppListBean.categoryList;

            for (AllAppListBean.CategoryListEntity entity : categoryList) {
                if (TextUtils.equals("OA", entity.name) && entity.oneLevelAppList != null) {
                    oaList.addAll(entity.oneLevelAppList);
                }
            }
        }

        return oaList;
    }


    private void initData(ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> oaList) {

        // An empty list leaves the pager with no adapter, so the screen stays blank.
        if (oaList != null && !oaList.isEmpty()) {

            ArrayList<GridView> gridViewList = new ArrayList<>();


            // Up to sixteen apps fit on one page. Anything more is split into the first sixteen
            // and all the rest, so 20 apps give pages of 16 and 4, and 40 apps give 16 and 24.
            if (0 < oaList.size() && oaList.size() <= 16) {
                gridViewList.add(makeOAGridView(oaList, true));
            } else {
                ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> preOAList = new ArrayList<>();
                // subList is a view of oaList, so its items are copied into a new list that each
                // grid and its click handler can own.
                preOAList.addAll(oaList.subList(0, 16));

                ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> afterOAList = new ArrayList<>();
                afterOAList.addAll(oaList.subList(16, oaList.size()));

                gridViewList.add(makeOAGridView(preOAList, true));
                gridViewList.add(makeOAGridView(afterOAList, false));
            }


            mOAAdapter = new OAPagerAdapter(gridViewList);

            mViewPager.setAdapter(mOAAdapter);

            // The indicator is bound after the adapter is set, so it shows one dot per page.
            mPagerIndicator.setViewPager(mViewPager);
        }



    }

    /**
     * Builds one page: a grid whose adapter and click handler share the same page list.
     */
    private GridView makeOAGridView(final ArrayList<AllAppListBean.CategoryListEntity.OneLevelAppListEntity> oaList, boolean isFirstPage) {
        // mRoot is passed only to supply layout parameters; with false the wrapper is not added to
        // it.
        LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_oa_gridview, mRoot, false);

        final GridView gv = (GridView) view.findViewById(R.id.oa_gridview);
        OAGridAdpater oaItemAdapter = new OAGridAdpater(activity);
        oaItemAdapter.setDataList(oaList);
        oaItemAdapter.setIsFirstPage(isFirstPage);

        gv.setAdapter(oaItemAdapter);

        // mGridAdapter keeps the first-page adapter from the latest build, and each new request
        // replaces it.
        if (isFirstPage) {
            mGridAdapter = oaItemAdapter;
        }

        // Every page adapter is appended here, and this class never clears the list.
        mAdapterList.add(oaItemAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes this page's own list, so position 0 on the second page is the
                // seventeenth app overall.
                AllAppListBean.CategoryListEntity.OneLevelAppListEntity entity = oaList.get(position);

                Intent intent = new Intent(activity, WebActivity.class);
                // The web screen receives the app name and its install URL under the keys OA_NAME
                // and OA_URL.
                intent.putExtra("OA_NAME", entity.appName);
                intent.putExtra("OA_URL", entity.installUrl);
                startActivity(intent);

            }
        });
        // The grid is handed to the pager, so detach it from the inflated wrapper layout
        view.removeView(gv);
        return gv;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }
}
