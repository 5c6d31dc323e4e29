package com.velnevik.base.network.xmas;

import com.velnevik.base.network.JqResponse;

/**
 * Xmas http 响应标记接口。
 * 
 */
public interface JqXmasResponse extends JqResponse {
}
