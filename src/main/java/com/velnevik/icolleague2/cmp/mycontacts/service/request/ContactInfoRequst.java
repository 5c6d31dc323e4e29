/*
 * Builds a form-encoded POST for contact information, choosing between two ConfigUtil endpoints by
 * whether a department id is given. The form fields and URL are fixed in the constructor, and
 * headers may be added before getRequest builds the request.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class ContactInfoRequst  implements NetWorkRequest {
    private Request.Builder rqtBuilder;

    /**
     * 获取通讯录信息
     * @param userId 用户ID
     * @param depId 部门ID，部门必填，如果是个人，可以为null
     */
    public ContactInfoRequst(String userId, String depId){
        FormBody.Builder formBody = new FormBody.Builder();
        // Both branches below overwrite this, so the empty starting value is never sent.
        String mUrlStr = "";
        // TextUtils.isEmpty treats null and "" alike, so both take the person branch. For example,
        // depId "" sends uid and userId, while depId "d7" sends deptId and uid.
        if(TextUtils.isEmpty(depId)){
            //登陆人和个人关系
            mUrlStr = ConfigUtil.getInst().getCommonContact();
            formBody.add("uid", CacheUtil.getInstance().getUserId());
            formBody.add("userId",userId);
        }else {
            //登陆人和部门关系
            mUrlStr = ConfigUtil.getInst().getCommonContact_v2();
            formBody.add("deptId", depId);
            // In this branch the passed userId goes out as "uid", whereas the person branch sends
            // the cached login id as "uid".
            formBody.add("uid",userId);
        }

        rqtBuilder= new Request.Builder()
                .url(mUrlStr)
                .post(formBody.build())
                .tag(getClass().getSimpleName());
    }


    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        rqtBuilder.addHeader(key,value);
    }
}
