/*
 * The kind of task, each carrying an HTTP verb: POST for upload, GET for download.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

public enum ResourceTaskMethod {
	/**
	 * 上传资源
	 */
	UPLOAD("POST"),
	
	/**
	 * 下载资源
	 */
	DOWNLOAD("GET")	;
	
	private String attr;
	private ResourceTaskMethod(String attr){
		this.attr = attr;
	}
	
	public String getAttr(){
		return attr;
	}
}
