/*
 * Turns response text into the configured result type with Gson and keeps the text in rawResult.
 */
package com.velnevik.base.network.xmas;

import com.google.gson.Gson;
import com.velnevik.base.network.JqResponse;

/**
 * Xmas http 响应为 json 文本时的处理逻辑。
 */
public class JqXmasResponseJsonHandler extends JqXmasResponseTextHandler {

    public JqXmasResponseJsonHandler(Class<? extends JqXmasResponseText> resultType) {
        super(resultType);
    }

    /**
     * 默认采用 GSON 的数据解析 子类提供子类的参数类型
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends JqResponse> T parserText(String text) {
        Gson gson = new Gson();
        // Gson maps JSON keys onto fields of getResultType(), so {"code":4003} sets code on a
        // JqXmasResponseFail. Malformed JSON throws JsonSyntaxException out of this method.
        JqXmasResponseText response = (JqXmasResponseText) gson.fromJson(text, this.getResultType());
        response.rawResult = text;
        return (T) response;
    }

}
