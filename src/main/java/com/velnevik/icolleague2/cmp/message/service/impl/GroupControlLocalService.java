/*
 * Local group-chat service whose createGroupChat returns null without reading or writing anything.
 */
package com.velnevik.icolleague2.cmp.message.service.impl;

import com.velnevik.icolleague2.cmp.message.service.IGroupControlLocalService;

public class GroupControlLocalService implements IGroupControlLocalService{

	@Override
	public String createGroupChat() {
		return null;
	}

}
