package com.velnevik.icolleague2.cmp.message.util;

/**
 * The screens' name for {@link com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder}.
 */
public class UUIDBuilder extends com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder {

	/**
	 * Private, so this alias is never instantiated; it only exposes the parent class under this
	 * package.
	 */
	private UUIDBuilder() {
	}
}
