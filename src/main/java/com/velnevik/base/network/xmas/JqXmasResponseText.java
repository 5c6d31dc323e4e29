package com.velnevik.base.network.xmas;

/**
 * Xmas http 响应类。该类持有 http 响应内存，若响应内容过大中，不建议使用本类。
 * 
 */
public class JqXmasResponseText implements JqXmasResponse {

    String sessionid;
    
    public String rawResult;

}
