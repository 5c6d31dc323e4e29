/*
 * Shows a screen for choosing an airport station. It starts with ten preset airports, replaces
 * them with server results as the user types, and on a tap stores the chosen station in the app
 * cache and returns it to the caller. Each keystroke builds a request in searchList and sends it
 * asynchronously through OkHttp in excuteOkhttpRequest. paraseOkHttpResponse decodes the reply off
 * the UI thread and hands it to callBackResult, which applies it on the UI thread only if it is
 * still the newest request. A 404 reply carrying code 4003 sends control to getSSO, which renews
 * the session and on success repeats the search.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.base.network.JqRequest;
import com.velnevik.base.util.JQEncrypt;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AirStationAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AirStationBean;
import com.velnevik.icolleague2.cmp.appstore.service.response.AirStationListRes;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.net.BaseRequest;
import com.velnevik.icolleague2.net.XmasRequest;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.ICHttpClient;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.SsoCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：设置航站
 */
public class SettingAirActivity extends BaseActivity {
    private RelativeLayout mHeaderRoot;
    private TextView mTitleTv;
    private TextView mBackTv;
    private ImageButton mRightBtn;
    private ListView mListView;
    private EditText searchEt;
    private AirStationAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter built in initData keeps pointing at the same object and only needs
     * notifyDataSetChanged.
     */
    private List<AirStationBean> mDatas;

    private final int XMAS_HTTP_REQUEST = 112;

    /**
     * The most recent search request; only its response may replace the list.
     */
    private BaseRequest mLatestRequest;


    /**
     * Creates mDatas on first use and clears it otherwise, so a repeated call leaves the ten
     * preset entries rather than appending duplicates.
     */
    private void getDefalutDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas.clear();
        }
        //预动生成信息
//        airport_4code  四字id
//        airport_3code  三字id
//        city_ch_name  城市名称  中文
//        city_en_name  城市名称  英文
        String jsonStr = "[{airport_4code:\"ZBAA\",airport_3code:\"PEK\",city_ch_name:\"北京\",city_en_name:\"BEIJING\"},{airport_4code:\"ZSSS\",airport_3code:\"SHA\",city_ch_name:\"虹桥\",city_en_name:\"SHANGHAI\"},\n" +
                "         {airport_4code:\"ZSPD\",airport_3code:\"PVG\",city_ch_name:\"浦东\",city_en_name:\"SHANGHAI\"},{airport_4code:\"ZGGG\",airport_3code:\"CAN\",city_ch_name:\"广州\",city_en_name:\"GUANGZHOU\"},\n" +
                "         {airport_4code:\"ZGSZ\",airport_3code:\"SZX\",city_ch_name:\"深圳\",city_en_name:\"SHENZHEN\"},{airport_4code:\"ZUUU\",airport_3code:\"CTU\",city_ch_name:\"成都\",city_en_name:\"CHENGDU\"},\n" +
                "         {airport_4code:\"ZPPP\",airport_3code:\"KMG\",city_ch_name:\"昆明\",city_en_name:\"KUNMING\"},{airport_4code:\"ZLXY\",airport_3code:\"XIY\",city_ch_name:\"西安\",city_en_name:\"XI'AN\"},\n" +
                "         {airport_4code:\"ZSHC\",airport_3code:\"HGH\",city_ch_name:\"杭州\",city_en_name:\"HANGZHOU\"},{airport_4code:\"ZUCK\",airport_3code:\"CKG\",city_ch_name:\"重庆\",city_en_name:\"CHONGQING\"}]";
        // If parsing or a getString lookup fails, the exception is only printed, so the list keeps
        // whatever entries were added before the failure, possibly none.
        try {
            JSONArray array = new JSONArray(jsonStr);
            AirStationBean bean;
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    bean = new AirStationBean();
                    // getString throws when a key is missing, which ends the whole loop through
                    // the catch below.
                    bean.airport_4code = ((JSONObject) array.get(i)).getString("airport_4code");
                    bean.airport_3code = ((JSONObject) array.get(i)).getString("airport_3code");
                    bean.city_ch_name = ((JSONObject) array.get(i)).getString("city_ch_name");
                    bean.city_en_name = ((JSONObject) array.get(i)).getString("city_en_name");
                    mDatas.add(bean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must look up the views before initListeners attaches to
        // mBackTv, and initData needs mListView to set the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_activity_setting_air_station);
        initView();
        initListeners();
        initData();
    }

    private void initListeners() {
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The preset entries stay visible until the first successful search response refills this same
     * list.
     */
    private void initData() {
        getDefalutDatas();
        mAdapter = new AirStationAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
    }


    private void initView() {
        mHeaderRoot = (RelativeLayout) findViewById(R.id.header_bar_root);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mListView = (ListView) findViewById(R.id.listview);

        mTitleTv.setText("航站设置");
        mRightBtn = ((ImageButton) mHeaderRoot.findViewById(R.id.header_bar_btn_more));
        mRightBtn.setBackgroundResource(R.drawable.sh_home_selector);
        mRightBtn.setVisibility(View.VISIBLE);

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转我的
                Intent intent = getHomeActivityIntent();
                startActivity(intent);
                // finish closes the picker after starting the home screen without calling
                // setResult, so the caller gets the default canceled result.
                finish();
            }
        });

        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setBackgroundResource(R.drawable.appstore_header_ibtn_back);
        searchEt = (EditText) findViewById(R.id.search_et);

        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every text change, including deleting back to an empty field, starts a new
                // search; an empty field sends an empty param.
                searchList();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes mDatas directly, which matches the rows because the adapter
                // was built on this same list.
                AirStationBean bean = mDatas.get(position);

                // Joins the fields with "####" in the order Chinese name, English name,
                // three-letter code, four-letter code. For example, the Beijing preset is saved as
                // 北京####BEIJING####PEK####ZBAA, so any reader must split on that separator in this
                // order.
                String cacheValue = bean.city_ch_name + "####" + bean.city_en_name + "####" + bean.airport_3code + "####" + bean.airport_4code;
                CacheUtil.getInstance().saveAppData("mine_air_station", cacheValue);

                Intent intent = new Intent();
                intent.putExtra("data", bean.city_ch_name + "(" + bean.city_en_name + ")");//字符串
                // -1 equals Activity.RESULT_OK; the caller receives under "data" a display string
                // such as 北京(BEIJING).
                setResult(-1, intent);
                finish();
            }
        });
    }


    private void searchList() {
        // With no network the search is skipped silently and the list keeps its current contents.
        if (NetWorkUtil.isNetworkConnected(this)) {
            String url = ConfigUtil.getInst().getXmasDomain() + "gs/";
            BaseRequest request = new BaseRequest(url, "terminal_v11");
            request.addBizParam("functionName", "/gs/terminal_v11");
            request.addBizParam("userCode", CacheUtil.getInstance().getUserName());

            // The search text is trimmed, so " PEK " is sent as "PEK".
            request.addBizParam("param", searchEt.getText().toString().trim());
            DialogUtil.getInstance().showProgressDialog(this);
            // The xmas-session header is added only when a session is cached; with an empty
            // session the request goes out without it.
            String SAMM_SESSION = CacheUtil.getInstance().getSession();
            if (!TextUtils.isEmpty(SAMM_SESSION)) {
                request.addCustomsHeader("xmas-session", SAMM_SESSION);
            }

            request.setRequestCode(XMAS_HTTP_REQUEST);
            // Recorded before sending so that callBackResult can drop responses from requests that
            // a later keystroke has superseded.
            mLatestRequest = request;
            excuteOkhttpRequest(request);
        }
    }

    /**
     * Sends the request on OkHttp's background threads, so the callbacks run off the UI thread and
     * every UI change goes through runOnUiThread. When no network is available, it shows a toast
     * instead of sending.
     */
    private void excuteOkhttpRequest(final BaseRequest request) {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SettingAirActivity.this, "网络连接有问题", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }

        try {
            DialogUtil.getInstance().showProgressDialog(this);
            XmasRequest xmasRequest = new XmasRequest(request);
            ICHttpClient.getInstance().getClient().newCall(xmasRequest.getOkHttpRequest()).
                    enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            try {
                                Log.i("info", "http request plugin exception = " + e.getMessage());
                                callBackResult(request, e.getMessage(), false);
                                call.cancel();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            paraseOkHttpResponse(request, response);
                        }
                    });
        } catch (Exception e) {
            // If building or enqueuing the call throws, no callback will ever arrive, so the
            // dialog is dismissed here instead.
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }

    }

    /**
     * 解析返回数据
     * @param request
     * @param response
     */
    private void paraseOkHttpResponse(BaseRequest request, Response response){
        // Every path except the 4003 renewal ends in callBackResult, which dismisses the dialog.
        // ok becomes true only when a 2xx body was read and decrypted; result then holds the
        // decrypted JSON. Otherwise result holds a Chinese error message that is only logged.
        String result = "";
        boolean ok = false;
        try {
            if (response.isSuccessful()) {
                try {
                    result = response.body().string();
                    response.body().close();
                    result = JQEncrypt.decrypt(result);
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "数据格式错误";
                }
            } else if (response.code() == 404) {
                // A 404 body is decrypted and its code checked. Any code other than 4003 falls
                // through to callBackResult with ok still false, so the list is unchanged.
                try {
                    result = response.body().string();
                    response.body().close();
                    result = JQEncrypt.decrypt(result);
                    //返回4003时重新请求sso
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");
                    if (TextUtils.equals(code, "4003")) {
                        getSSO();
                        // Returning here skips callBackResult, so the progress dialog stays up
                        // until the renewal fails or the repeated search finishes.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = "请求失败";
                }
            } else {
                // Any other non-2xx status, for example 500, is reported as a connection error
                // without reading the body.
                result = "服务器连接错误";
            }
        } catch (Exception e) {
            result = "未知错误";
            e.printStackTrace();
        }
        callBackResult(request, result, ok);
    }

    /**
     * Runs on the UI thread and always dismisses the dialog first. It replaces the list only for a
     * successful response from mLatestRequest; because this is a reference comparison, an older
     * response arriving after a newer request was sent is dropped.
     */
    private void callBackResult(final JqRequest request, final String result, final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                Log.i("info", "http response = " + result);
                if (success && request == mLatestRequest) {
                    try {
                        AirStationListRes response = new Gson().fromJson(result, AirStationListRes.class);
                        // A response without page or dataList leaves the current list untouched
                        // instead of emptying it, and a Gson parse error is caught and likewise
                        // changes nothing.
                        if(response != null && response.page != null && response.page.dataList != null){
                            mDatas.clear();
                            mDatas.addAll(response.page.dataList);
                            mAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * 重新获取sso数据
     */
    private void getSSO() {
        // Both outcomes of the renewal switch to the UI thread before touching the dialog or
        // starting another search.
        NetWork.getInstance().sendSSORequest(new GetSsoRequst(), new SsoCallback() {
            @Override
            public void success(final String responseString, Response response, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (!TextUtils.isEmpty(responseString)) {
                            String status = "";
                            // If the body is not JSON or lacks a code, status stays empty and
                            // matches none of the codes below, so only the dialog is dismissed.
                            try {
                                JSONObject obj = new JSONObject(responseString);
                                status = (String) obj.get("code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // "1000" means the session was renewed, so the search runs again with
                            // the current text; "7002", "1010" and "1011" log the user out, but
                            // only while a network is available.
                            if (status.equals("1000")) {
                                searchList();
                            } else if (status.equals("7002") || TextUtils.equals(status, "1010") || TextUtils.equals(status, "1011")) {
                                if(NetWorkUtil.isNetworkConnected(SettingAirActivity.this)){
                                    ICContext.getInstance().getMessageController().logoutIC_SSO(SettingAirActivity.this);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void fail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                    }
                });
            }
        });
    }
}
