/*
 * Builds a form-encoded POST with the same two fields as AddContactRequst, the cached login id as
 * "userId" and the given "deUserId", but sends it to the URL from ConfigUtil's
 * removeCommonContact(). The URL and body are set once in the constructor.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class CancelContactRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public CancelContactRequst(String deUserId){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("userId", CacheUtil.getInstance().getUserId());
        formBody.add("deUserId",deUserId);
        // The tag is the simple class name, so OkHttp calls made from this request can be found by
        // that tag.
        rqtBuilder= new Request.Builder()
                .url(ConfigUtil.getInst().removeCommonContact())
                .post(formBody.build())
                .tag(getClass().getSimpleName());
    }

    @Override
    public Request getRequest() {
        return rqtBuilder.build();
    }

    @Override
    public void addHeader(String key, String value) {
        // OkHttp's addHeader appends rather than replaces, so adding the same key twice sends both
        // values.
        rqtBuilder.addHeader(key,value);
    }
}
