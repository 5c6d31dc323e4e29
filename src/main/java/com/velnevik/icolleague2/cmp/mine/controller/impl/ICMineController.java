/*
 * Lazily created singleton that sends the current user's requests through NetWork, reading the
 * user id from CacheUtil at each call. updateMineInfo sends a contact-info request and an
 * update-check request without callbacks. getUserInfo sends the contact-info request with a
 * callback that parses the JSON reply with Gson. When the reply's success flag is set, the
 * callback caches the returned user name as the Chinese name.
 */
package com.velnevik.icolleague2.cmp.mine.controller.impl;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.model.ContactDetailNewBean;
import com.velnevik.icolleague2.cmp.mine.controller.IMineController;
import com.velnevik.icolleague2.cmp.mine.service.request.MineContactInfo;
import com.velnevik.icolleague2.cmp.mine.service.request.UpdateCheckRequest;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import okhttp3.Response;

public class ICMineController implements IMineController {

    private static ICMineController instance;

    private ICMineController() {

    }

    /**
     * synchronized, so two threads calling at once still get the same single instance, created on
     * the first call.
     */
    public synchronized static ICMineController getInstance() {
        if (instance == null) {
            instance = new ICMineController();
        }
        return instance;
    }

    public void checkUpdate() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void openMineSetActivity() {

    }

    @Override
    public void updateMineInfo() {
        //刷新联系人信息
        NetWork.getInstance().sendRequest(new MineContactInfo(CacheUtil.getInstance().getUserId()));
        //升级检测
        NetWork.getInstance().sendRequest(new UpdateCheckRequest(ICContext.getInstance().getAndroidContext()));
    }

    @Override
    public void getUserInfo() {
        //刷新联系人信息
        NetWork.getInstance().sendRequest(new MineContactInfo(CacheUtil.getInstance().getUserId()), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                try {
                    ContactDetailNewBean detailNewBean = new Gson().fromJson(responseString, ContactDetailNewBean.class);
                    // A null bean or a false success flag leaves the cached name unchanged. Any
                    // exception while parsing or reading data is caught below and ignored, which
                    // also leaves the cache as it was.
                    if (detailNewBean!=null&&detailNewBean.success) {
                        CacheUtil.getInstance().setChineseName(detailNewBean.data.userName);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void fail(int code, String message, Object... args) {

            }
        });


    }
}
