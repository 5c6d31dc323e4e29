/*
 * Local discussion-chat service whose createDiscussChat returns null without reading or writing
 * anything.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IDiscussControlLocalService;

public class DiscussControlLocalService implements IDiscussControlLocalService{

	@Override
	public String createDiscussChat() {
		return null;
	}

}
