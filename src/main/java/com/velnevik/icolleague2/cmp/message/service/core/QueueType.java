package com.velnevik.icolleague2.cmp.message.service.core;

/**
 * 消息所属的发送队列
 */
public enum QueueType {
	/** 普通消息队列 */
    NORMAL,
    /** 优先消息队列 */
    FIRST;
}
