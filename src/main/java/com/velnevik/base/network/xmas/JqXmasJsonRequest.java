/*
 * Builds the JSON body of an Xmas request: system params collect in one JSONObject and business
 * params in another, and getRequestParams joins them as {"sys": ..., "biz": ...}. The biz part is
 * serialized to a string and, when isBizEncrypted is true, passed through JQEncrypt.encrypt, so
 * biz travels as a JSON string rather than a nested object. JqXmasRequest's constructor fills the
 * sys params through addSysParam before this class's own field initializers run.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.util.JQEncrypt;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xmas json 请求处理类。系统参数放于 json 串的 sys 节点，业务参数序列化后放于 biz 节点。
 * 若需自定义二级加密方式，则继承该类 重写 getRequestParams 方法
 * 
 */
public abstract class JqXmasJsonRequest extends JqXmasRequest {

    /**
     * Must stay without an initializer: the superclass constructor has already stored method,
     * appcode and the other sys params here, and an initializer such as = null would run
     * afterwards and discard them.
     */
    private JSONObject sysObj;
    private JSONObject bizObj;

    private boolean needUrlEncode = false;

    public JqXmasJsonRequest(String httpUrl, String bizMethod) {
        super(httpUrl, bizMethod);
    }

    @Override
    public void addBizParam(String key, Object value) {
        if (bizObj == null)
            bizObj = new JSONObject();
        try {
            bizObj.put(key, value);
        } catch (JSONException e) {
            //ignore
        }
    }

    @Override
    public Object getBizParam(String key) {
        Object o = null;
        try {
            o = bizObj.get(key);
        } catch (JSONException e) {
            //ignore
        }
        return o;
    }

    @Override
    public void addSysParam(String key, Object value) {
        if (sysObj == null)
            sysObj = new JSONObject();
        try {
            sysObj.put(key, value);
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * 默认的方式，biz 参数按配置用 JQEncrypt 加密。 若有定义自己的二级加密算法，在此可重写，返回真正的二级加密算法后的内容。
     * 子类可继承本类，重写本方法。
     */
    @Override
    public String getRequestParams() {
        String params = null;
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("sys", sysObj);
            // Example: biz {"a":1} with encryption off gives {"sys":{...},"biz":"{\"a\":1}"}; with
            // no biz params the string is "{}". Any JSON or encoding exception makes the method
            // return null.
            String biz = bizObj == null ? "{}" : bizObj.toString();
            if (this.isBizEncrypted()) {
                biz = JQEncrypt.encrypt(biz);
            }
            postObj.put("biz", biz);

            params = postObj.toString();
        } catch (UnsupportedEncodingException e) {
            //ignore
        } catch (JSONException e) {
            //ignore
        }
        return params;
    }

    protected boolean needURLEncoder() {
        return isNeedUrlEncode();
    }

    protected boolean needBizEncoder() {
        return false;
    }

    public boolean isNeedUrlEncode() {
        return needUrlEncode;
    }

    public void setNeedUrlEncode(boolean needUrlEncode) {
        this.needUrlEncode = needUrlEncode;
    }

}
