/*
 * Callback that reports whether an IC login succeeded or failed.
 */
package com.velnevik.icolleague2.cmp.message.controller;

public interface ICLoginCallback {

	void loginSuccess();
	
	void loginFail();
}
