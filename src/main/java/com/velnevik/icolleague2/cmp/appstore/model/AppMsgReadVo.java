/*
 * Has getters only; when unset, reset is false and messageIdList is null.
 */
package com.velnevik.icolleague2.cmp.appstore.model;

import java.util.List;

/**
 * 服务端推送的“应用消息已读”（READ_APP_MESSAGE 的 data 部分）：reset 为真时全部已读，否则 messageIdList 中的消息已读
 */
public class AppMsgReadVo {

    private boolean reset;
    private List<String> messageIdList;

    public boolean isReset() {
        return reset;
    }

    public List<String> getMessageIdList() {
        return messageIdList;
    }
}
