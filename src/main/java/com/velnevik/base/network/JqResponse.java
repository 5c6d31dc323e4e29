package com.velnevik.base.network;

/** 网路请求发送后服务器的响应实体。 */
public interface JqResponse {}
