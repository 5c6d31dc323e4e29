/*
 * Builds a form-encoded POST with no caller arguments, sending only the cached login id as
 * "userId" to the URL from ConfigUtil's getDepsListUrl(). The body is fixed at construction, and
 * getRequest builds a fresh Request from it on each call.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class DepsListRequst  implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public DepsListRequst(){
        FormBody.Builder formBody = new FormBody.Builder();
        // The id is read at construction time, so the object should be created after the login id
        // has been cached.
        formBody.add("userId", CacheUtil.getInstance().getUserId());
        rqtBuilder= new Request.Builder()
                .url(ConfigUtil.getInst().getDepsListUrl())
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
