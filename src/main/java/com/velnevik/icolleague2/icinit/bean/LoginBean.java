/*
 * Plain holder for version, chName and clientDownloadUrl strings.
 */
package com.velnevik.icolleague2.icinit.bean;

public class LoginBean {
	public String version;
	public String chName;
	public String clientDownloadUrl;
}
