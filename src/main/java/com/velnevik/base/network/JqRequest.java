/*
 * Holds one request's URL, custom headers, body entities, retry flag and request code. The getters
 * return copies of the header and entity maps, in the form that JqOkHttpConnector's request
 * builders take.
 */
package com.velnevik.base.network;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class JqRequest {

    private final Map<String, String> mapHeaders = new HashMap<String, String>();

    private final Map<String, Object> mapEntities = new HashMap<String, Object>();

    private boolean isTryAgain;

    /**
     * 请求code
     */
    private int requestCode;

    private String requestUrl;

    public JqRequest(String baseUrl, String bizMethod) {
        if (baseUrl.endsWith(File.separator)) {
            requestUrl = baseUrl + bizMethod;
        } else {
            requestUrl = baseUrl + File.separator + bizMethod;
        }
    }

    public void setTryAgain(boolean tryAgain) {
        this.isTryAgain = tryAgain;
    }

    public boolean isTryAgain() {
        return isTryAgain;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String addCustomsHeader(String key, String value) {
        // A repeated key replaces the earlier value, and the previous value (or null) is returned.
        return mapHeaders.put(key, value);
    }

    public Map<String, String> getCustomsHeaders() {
        // The copy means a caller that changes the returned map leaves this request's headers
        // unchanged.
        Map<String, String> map = new HashMap<String, String>();
        map.putAll(mapHeaders);
        return map;
    }

    public Object addCustomsEntity(String key, Object value) {
        // The values are expected to be String or File[], since the connector uses only those
        // types in the body.
        return mapEntities.put(key, value);
    }

    public Map<String, Object> getCustomsEntities() {
        Map<String, Object> map = new HashMap<>();
        map.putAll(mapEntities);
        return map;
    }
}
