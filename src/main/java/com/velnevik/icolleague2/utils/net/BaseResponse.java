/*
 * Plain holder for a response code and a message, both strings.
 */
package com.velnevik.icolleague2.utils.net;

public class BaseResponse {
	public String code;
	public String message;
}
