/*
 * Builds Say_Request messages that post chat content. One form is for text, with an optional
 * attachment. The other is for attachment-only messages. Each message gets a new request sequence
 * from SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Request;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.SayRequest;

/**
 * 发送聊天
 */
public class ChatSayRequestTool {


    /**
     * <p>发送消息</p>
     * @param content
     * @param chatId
     * @return
     */
    public static Message buildRequestMessage(String content, String messageId, String chatId, String attachmentId) {

        // Protobuf string setters reject null, so content, chatId and messageId must be non-null.
        // messageId is sent as the request's tempId.
        SayRequest.Builder sayRequestBuilder = SayRequest.newBuilder();
        sayRequestBuilder.setContent(content);
        sayRequestBuilder.setChatId(chatId);
        sayRequestBuilder.setTempId(messageId);
        // TextUtils.isEmpty is true for null and for "", so in both cases the attachment field is
        // left unset rather than failing.
        if (!TextUtils.isEmpty(attachmentId)) {
            sayRequestBuilder.setAttachmentId(attachmentId);
        }
        Request.Builder requestBuilder = Request.newBuilder();
        requestBuilder.setSay(sayRequestBuilder.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setType(MSG.Say_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());

        return messageBuilder.build();
    }


    /**
     * <p>发送消息</p>
     * @param chatId
     * @return
     */
    public static Message buildAttachRequestMessage(String chatId, String tempId, String attachID, String content) {

        // No content is set here, so the request carries only chatId, tempId and the attachment
        // id. attachID must be non-null because it is set without a check.
        SayRequest.Builder sayRequestBuilder = SayRequest.newBuilder();
        sayRequestBuilder.setChatId(chatId);
        sayRequestBuilder.setTempId(tempId);
        sayRequestBuilder.setAttachmentId(attachID);

        Request.Builder requestBuilder = Request.newBuilder();
        requestBuilder.setSay(sayRequestBuilder.build());

        Message.Builder messageBuilder = Message.newBuilder();
        messageBuilder.setType(MSG.Say_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());

        return messageBuilder.build();
    }

}
