/*
 * Binary response whose package-private sessionid the request agent reads to update the stored
 * session.
 */
package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponseBinary;

/**
 * Xmas http 响应类。该类持有 http 响应二进制内存，若响应内容过大中，不建议使用本类。
 * 
 */
public class JqXmasResponseBinary extends JqResponseBinary implements JqXmasResponse {

    String sessionid;

    public String rawResult;

}
