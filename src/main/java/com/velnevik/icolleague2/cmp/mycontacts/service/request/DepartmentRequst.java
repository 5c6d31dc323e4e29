/*
 * Builds a form-encoded POST whose only field is the given department id, sent to the URL from
 * ConfigUtil's getOnlineContactList(). No login id is added, and headers may be appended before
 * getRequest is called.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.request;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

public class DepartmentRequst implements NetWorkRequest {

    private Request.Builder rqtBuilder;

    public DepartmentRequst(String deptId){
        FormBody.Builder formBody = new FormBody.Builder();
        // The department id is taken as given, with no emptiness check like the one in
        // ContactInfoRequst.
        formBody.add("deptId", deptId);
        rqtBuilder= new Request.Builder()
                .url(ConfigUtil.getInst().getOnlineContactList())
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
