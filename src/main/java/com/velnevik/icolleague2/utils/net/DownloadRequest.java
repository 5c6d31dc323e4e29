/*
 * Builds a GET for a file URL and tags it with that URL. The two-argument constructor also sends a
 * Range header so a partial download can resume from a byte offset.
 */
package com.velnevik.icolleague2.utils.net;

import okhttp3.Request;

public class DownloadRequest implements NetWorkRequest {
	private Request.Builder rqtBuilder;

	/**
	 * Example: a brokenFileSize of 1024 sends "bytes=1024-", which asks for byte 1024 through the
	 * end of the file.
	 */
	public DownloadRequest(String fileUrl, long brokenFileSize) {
		rqtBuilder = new Request.Builder()
				.url(fileUrl)
				.header("Accept-Encoding", "gzip,deflate")
				.header("Charset", "UTF-8")
				.header("Accept-Language", "UTF-8")
				.header("RANGE", "bytes=" + brokenFileSize + "-")
				.tag(fileUrl);
	}

	public DownloadRequest(String fileUrl) {
		rqtBuilder = new Request.Builder()
				.url(fileUrl)
				.header("Accept-Encoding", "gzip,deflate")
				.header("Charset", "UTF-8")
				.header("Accept-Language", "UTF-8")
				.tag(fileUrl);
	}

	@Override
	public Request getRequest() {
		return rqtBuilder.build();
	}
	
	@Override
	public void addHeader(String key, String value) {
		rqtBuilder.addHeader(key, value);
	}
}
