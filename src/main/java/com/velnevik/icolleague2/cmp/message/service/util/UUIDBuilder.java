/*
 * Returns a fresh random version 4 UUID string, 36 characters with hyphens, on each call, from one
 * lazily created instance.
 */
package com.velnevik.icolleague2.cmp.message.service.util;

import java.util.UUID;

/**
 * 生成临时id（临时消息id、临时聊天室id、临时附件id），服务器应答后换成正式id
 */
public class UUIDBuilder {

	private static UUIDBuilder instance;

	protected UUIDBuilder() {
	}

	public static synchronized UUIDBuilder getInstance() {
		if (instance == null) {
			instance = new UUIDBuilder();
		}
		return instance;
	}

	public String getRandomUUID() {
		return UUID.randomUUID().toString();
	}
}
