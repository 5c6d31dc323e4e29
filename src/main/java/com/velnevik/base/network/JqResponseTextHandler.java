/*
 * Base for text handlers: handleResponse gets raw text from onGetRawText and passes it to the
 * subclass's parserText. A successful response supplies its body. Otherwise the status message and
 * code go into a JqXmasResponseFail, and its toString() becomes the text, so parserText also
 * receives text for failures.
 */
package com.velnevik.base.network;

import com.velnevik.base.network.xmas.JqXmasResponseFail;

import java.io.IOException;

import okhttp3.Response;

public abstract class JqResponseTextHandler implements JqResponseHandler {

	private Class<? extends JqResponse> resultType;
	
	public JqResponseTextHandler(Class<? extends JqResponse> resultType) {
		this.resultType = resultType;
	}
	
	protected Class<? extends JqResponse> getResultType() {
		return resultType;
	}
	
	@Override
	public <T extends JqResponse> T handleResponse(Response response)
			throws Exception {
		String rawResult = onGetRawText(response);
		return parserText(rawResult);
	}
	
	protected String onGetRawText(Response response) throws IOException {
		StringBuffer sb = new StringBuffer();
		if(response.isSuccessful()) {
			// body().string() reads the whole body into memory and can be called only once per
			// response.
			sb.append(response.body().string());
		} else {
			JqXmasResponseFail fail = new JqXmasResponseFail();
			fail.messsage = response.message();
			fail.code = response.code();
			sb.append(fail.toString());
		}
		
		return sb.toString();
	}

	protected String getResponseEncoding() {
		return "UTF-8";
	}

	protected abstract <T extends JqResponse> T parserText(String rawResult);
}
