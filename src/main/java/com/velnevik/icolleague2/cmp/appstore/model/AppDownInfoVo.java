package com.velnevik.icolleague2.cmp.appstore.model;

/**
 * 应用下载信息（IAppStoreController.startDownload/stopDownload 的参数）
 */
public class AppDownInfoVo {
}
