/*
 * Response holding an unparsed body stream and its content length.
 */
package com.velnevik.base.network;

import java.io.InputStream;

public class JqResponseBinary implements JqResponse {

	public InputStream stream;
	public long contentLength;
}
