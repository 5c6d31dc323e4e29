/*
 * Holds the two xiaoyu values after parseXiaoYuXml decrypts them with JQEncrypt.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * ====类：XiaoYuDataBean.java
 * ====类描述: Xiaoyu配置信息[xiaoyu]
 */

public class XiaoYuDataBean {

    public String mCompanyKeyId;

    public String mCompanyToken;

}
