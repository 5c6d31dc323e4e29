/*
 * Declares an empty class with no fields or methods.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

public class ICResourceIndexService {
}
