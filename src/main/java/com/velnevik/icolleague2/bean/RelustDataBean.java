/*
 * Holds a response's untyped data value, which has only a getter.
 */
package com.velnevik.icolleague2.bean;

/**
 * 通用响应的data（配置文件版本检查时data为新配置文件的地址，已是最新时为null）
 */
public class RelustDataBean {

    private Object data;

    public Object getData() {
        return data;
    }
}
