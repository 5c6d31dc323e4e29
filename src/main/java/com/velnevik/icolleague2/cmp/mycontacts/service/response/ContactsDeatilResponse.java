/*
 * Declares an empty response type with no fields or methods.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.response;

public class ContactsDeatilResponse {
}
