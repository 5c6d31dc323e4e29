package com.velnevik.icolleague2.cmp.message.model;

import java.io.Serializable;

/**
 * Base of the message view objects (CommonMessageVo, ToastMessageVo).
 */
public class MessageVo implements Serializable {

	/**
	 * Keep this fixed; a different value stops objects serialized earlier from being read back.
	 */
	private static final long serialVersionUID = -1754870351384521637L;
}
