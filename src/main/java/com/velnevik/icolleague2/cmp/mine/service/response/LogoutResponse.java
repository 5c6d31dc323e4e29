/*
 * Empty class with no fields or methods; it defines only the type.
 */
package com.velnevik.icolleague2.cmp.mine.service.response;

public class LogoutResponse {
}
