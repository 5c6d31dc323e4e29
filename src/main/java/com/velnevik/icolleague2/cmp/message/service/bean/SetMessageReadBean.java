/*
 * Serializable pair of an id and a value string for marking messages read.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

import java.io.Serializable;

public class SetMessageReadBean implements Serializable {
	public String id;
	public String value;
}
