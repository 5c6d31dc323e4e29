/*
 * Fixed integer codes for telling apart screens that return results; all nine values differ, with
 * login and contact screens at 0 to 6 and the home page and task list at 1000 and 1010.
 */
package com.velnevik.icolleague2.utils;

/** 
 *  定义的所有页面的RequestCode
 */
public class RequestCode {
	public static final int LOGIN_REQUEST_CODE = 1;
	public static final int CONTACTS_DEATIL_REQUEST_CODE = 0;
	public static final int CONTACTS_DEPT_LIST_REQUEST_CODE = 2;
	public static final int CONTACTS_PERSON_LIST_REQUEST_CODE = 3;
	public static final int CONTACTS_SEARCH_PERSONS_REQUEST_CODE = 4;
	public static final int CONTACTS_LIST_REQUEST_CODE = 5;
	public static final int COMMON_CONTACTS_REQUEST_CODE = 6;
	public static final int HOMEPAGE_REQUEST_CODE = 1000;
	public static final int TASKLIST_REQUEST_CODE = 1010;
}
