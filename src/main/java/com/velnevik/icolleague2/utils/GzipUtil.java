package com.velnevik.icolleague2.utils;

/**
 * GZIP压缩/解压（JQEncrypt使用）：compress/uncompress 继承自锁屏库的 com.velnevik.ui.pattern.GzipUtil
 */
public class GzipUtil extends com.velnevik.ui.pattern.GzipUtil {
}
