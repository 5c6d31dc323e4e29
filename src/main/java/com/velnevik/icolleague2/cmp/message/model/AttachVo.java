package com.velnevik.icolleague2.cmp.message.model;

import java.io.Serializable;

/**
 * Base of the attachment view objects (VoiceAttachVo).
 */
public class AttachVo implements Serializable {

	/**
	 * A fixed UID keeps serialized attachments readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 2930617386470183021L;
}
