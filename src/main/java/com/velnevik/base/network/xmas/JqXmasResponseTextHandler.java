/*
 * Text response handler for Xmas. onGetRawText decrypts the body with JQEncrypt when the
 * encryptdata config is on, and parserText wraps the text in a new instance of the result type.
 * Subclasses such as the JSON handler replace parserText to parse the text instead.
 */
package com.velnevik.base.network.xmas;

import android.text.TextUtils;

import com.velnevik.base.network.JqResponse;
import com.velnevik.base.network.JqResponseTextHandler;
import com.velnevik.base.util.JQApplicationConfig;
import com.velnevik.base.util.JQEncrypt;

import java.io.IOException;

import okhttp3.Response;

/**
 * Xmas 文本响应处理类。支持 Xmas 默认的二级加密规则解析
 * 
 * <p class="note"> 文本通信内容，若有被加密，则需要解密 ；若有自定义加密，则修改 {@link #onGetRawText(Response)} 方法。
 * 
 * <p class="note"> 该类为基于内存读取的 http 响应处理类。若响应内容很大,不建议使用本类进行响应解析。
 * 
 */
public class JqXmasResponseTextHandler extends JqResponseTextHandler {

    public JqXmasResponseTextHandler(Class<? extends JqXmasResponseText> resultType) {
        super(resultType);
    }

    /**
     * 实现 XMAS 文本类型的 HTTP 网络请求结果处理方法
     */
    @Override
    protected String onGetRawText(Response response) throws IOException {
        String text = super.onGetRawText(response);

        // Empty or null bodies skip decryption. JqXmasRequest reads the same config key for
        // request encryption, so both directions follow one setting.
        if (isDataEncrypted() && !TextUtils.isEmpty(text)) {
            try {
                text = JQEncrypt.decrypt(text);
            } catch (Exception e) {
                // 解密失败时保留原文
            }
        }
        return text;
    }

    /**
     * 是否加密biz内的参数，未配置时默认加密
     * @return true 加密.false 不加密
     */
    protected boolean isDataEncrypted() {
        boolean encrypt = false;
        String config = JQApplicationConfig.getConfigValue("encryptdata");
        // A missing key means encrypted; any value other than "true", ignoring case, means not
        // encrypted.
        if (config != null) {
            encrypt = Boolean.valueOf(config).booleanValue();
        } else {
            encrypt = true;
        }
        return encrypt;
    }

    /**
     * 此方法为 XMAS 文本类型的 HTTP 网络请求结果处理方法<br />
     * 默认只创建结果类型实例并保存原始文本，子类可通过复写此方法，进行 json 或 xml 格式返回解析
     */
    @Override
    @SuppressWarnings("unchecked")
    protected <T extends JqResponse> T parserText(String rawResult) {

        JqXmasResponseText response = null;
        try {
            // newInstance needs an accessible no-argument constructor on the result type. If
            // instantiation fails with either caught exception, the method returns null.
            response = (JqXmasResponseText) this.getResultType().newInstance();
            response.rawResult = rawResult;
        } catch (InstantiationException e) {
           //ignore
        } catch (IllegalAccessException e) {
            //ignore
        }
        return (T) response;
    }


}
