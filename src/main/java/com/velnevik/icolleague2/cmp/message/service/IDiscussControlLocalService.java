/*
 * Declares local creation of a temporary chat, returning its id.
 */
package com.velnevik.icolleague2.cmp.message.service;

public interface IDiscussControlLocalService {

    /**
     * 创建临时聊天室
     * @return 临时聊天室Id
     */
    String createDiscussChat();


}
