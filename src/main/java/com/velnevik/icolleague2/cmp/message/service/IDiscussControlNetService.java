/*
 * Declares a network request creating a temporary chat from contact ids.
 */
package com.velnevik.icolleague2.cmp.message.service;

import java.util.List;

public interface IDiscussControlNetService {

    /**
     * 发送创建一个临时聊天室请求
     * @param contactIds 联系人列表
     */
    void sendDiscussChatRequest(List<String> contactIds);
}
