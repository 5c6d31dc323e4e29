/*
 * Parses a failure body into the given JqXmasResponseFail type using the JSON handler's Gson
 * parsing; handleResponse only narrows the result type before the unchecked cast to T.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponse;

import okhttp3.Response;

/**
 * Xmas 请求失败对应的响应处理类。 失败响应为 json 串时，使用本类解析逻辑。
 * 
 */
class JqXmasResponseFailHandler extends JqXmasResponseJsonHandler {

    public JqXmasResponseFailHandler(Class<? extends JqXmasResponseFail> resultType) {
        super(resultType);
    }

    @Override
    public <T extends JqResponse> T handleResponse(Response response) throws Exception {
        JqXmasResponseFail result = super.handleResponse(response);
        return (T) result;
    }

}
