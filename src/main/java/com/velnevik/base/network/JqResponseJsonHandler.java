/*
 * Parses the response text with Gson into the result type given to the constructor, creating a new
 * Gson on each call.
 */
package com.velnevik.base.network;

import com.google.gson.Gson;

public class JqResponseJsonHandler extends JqResponseTextHandler {

	public JqResponseJsonHandler(Class<? extends JqResponse> resultType) {
		super(resultType);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected <T extends JqResponse> T parserText(
			String rawResult) {
		return (T) new Gson().fromJson(rawResult, getResultType());
	}

}
