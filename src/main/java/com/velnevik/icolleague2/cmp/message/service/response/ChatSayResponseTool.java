/*
 * Marks an outgoing chat message as sent once the server acknowledges it. The say response carries
 * the temporary id the client used, the server-assigned message id and the send time. The message
 * table and the chat room's latest-message record are both updated with these values and
 * SEND_SUCCESS.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ChatSayResponseTool {
    /**
     * 处理发送消息的response，将消息标记为发送成功
     */
    public static void processChatInfoIndication(IcolleagueProtocol.Message message) {
        // 获取response中的mid，
        IcolleagueProtocol.SayResponse sayResponse = message.getResponse().getSay();
        // The temporary id is the key both updates use to find the rows to change. The server's
        // message id and send time are the new values written into those rows.
        String tempMessageId = sayResponse.getTempId();
        String messageId = sayResponse.getMsgId();
        long sendTime = sayResponse.getSendTime();
        // 更新发送时间，发送状态，发送的mid，
        MessageDBUtil.getInstance().updateSendMessage(tempMessageId, messageId, sendTime, SendEntityStatus.SEND_SUCCESS);
        // 更新发送时间，发送状态，发送的mid，到ChatRoom
        ChatDBUtil.getInstance().updateChatRoomSendMsg(tempMessageId, messageId, sendTime, SendEntityStatus.SEND_SUCCESS);
    }
}
