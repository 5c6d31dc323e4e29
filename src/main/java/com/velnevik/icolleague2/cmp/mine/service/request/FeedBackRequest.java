/*
 * Adds nothing beyond fixing the file field name; the parameter map and upload address go straight
 * to UploadFileRequest.
 */
package com.velnevik.icolleague2.cmp.mine.service.request;

import com.velnevik.icolleague2.utils.net.UploadFileRequest;

import java.util.LinkedHashMap;

/**
 * 意见反馈上传请求：文字字段与图片文件一起以multipart提交，图片放在"filename"字段下
 */
public class FeedBackRequest extends UploadFileRequest {

	public FeedBackRequest(LinkedHashMap<String, Object> mParameter, String url) {
		super(mParameter, url, "filename");
	}
}
