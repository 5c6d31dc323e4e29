/*
 * Extends the generic request callback with failure notifications that carry a parsed
 * JqXmasResponseFail; JqXmasRequestAgent calls the three-argument form and passes on whether the
 * request used the session.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqRequest;
import com.velnevik.base.network.JqRequestCallback;

public abstract interface JqXmasRequestCallback extends JqRequestCallback {

    /**
     * 通信请求失败的处理
     * 
     * @param request
     * @param jqXmasResponseFail
     */
    public abstract void onRequestTaskFailed(JqRequest request,JqXmasResponseFail jqXmasResponseFail);

    public abstract void onRequestTaskFailed(JqRequest request,JqXmasResponseFail jqXmasResponseFail,boolean isNeedSession);

}
