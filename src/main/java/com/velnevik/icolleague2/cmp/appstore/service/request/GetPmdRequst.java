/*
 * Builds a POST with an empty form body to the marquee board URL taken from InitConfig. The
 * template's "{md5}" placeholder is filled from a cached value, and the cached token is added as
 * the "access_token" header. When no URL results, the builder stays null and addHeader does
 * nothing.
 */
package com.velnevik.icolleague2.cmp.appstore.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.net.NetWorkRequest;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 跑马灯请求
 */

public class GetPmdRequst implements NetWorkRequest {
  private Object webCallBack;
  private Request.Builder requestBuilder;

  public GetPmdRequst() {
    FormBody.Builder builder = new FormBody.Builder();
    String requstUrl = null;
    String md5Data = CacheUtil.getInstance().getPmdMd5Data();
    // Any exception in this block is swallowed. A null cached value leaves requstUrl as the
    // unreplaced template, and a missing displayBoard leaves it null.
    try {
      requstUrl = InitConfig.getInstance().displayBoard.requstUrl;
      // The literal string "null" from the cache is substituted unchanged, while any other value
      // is replaced by its MD5Util.encryptMD5 result turned into a string. For example, a cached
      // "null" turns ".../{md5}" into ".../null".
      if (md5Data.equals("null")) {
        requstUrl = requstUrl.replace("{md5}",
            md5Data);
      }else {
        try {
          requstUrl = requstUrl.replace("{md5}",
              MD5Util.encryptMD5(md5Data).toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
    }
    if (!TextUtils.isEmpty(requstUrl)) {
      requestBuilder = new Request.Builder().url(requstUrl)
          .addHeader("access_token", CacheUtil.getInstance().getToken()).tag(getClass().getSimpleName())
          .post(builder.build());
    }
  }

  @Override
  public void addHeader(String key, String value) {
    if (requestBuilder != null) {
      requestBuilder.addHeader(key, value);
    }
  }

  @Override
  public Request getRequest() {
    return requestBuilder.build();
  }

  public void setWebCallBack(Object webCallBack) {
    this.webCallBack = webCallBack;
  }

  public Object getWebCallBack() {
    return webCallBack;
  }
}
