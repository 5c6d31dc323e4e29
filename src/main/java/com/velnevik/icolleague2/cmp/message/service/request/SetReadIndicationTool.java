/*
 * Builds a protobuf indication that marks a chat as read, nesting a SetReadIndication in an
 * Indication inside a Message of type SetRead_Indication.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * Создание уведомления о прочтении чата
 */
public class SetReadIndicationTool {
    /**
     * Both chatId and the record type are copied into the SetReadIndication unchanged, so the
     * caller picks which kind of record is marked read.
     */
    public static IcolleagueProtocol.Message buildCancelChatBadgeIndicationMessage(String chatId, IcolleagueProtocol.MessageRecord.Type type) {

        IcolleagueProtocol.SetReadIndication.Builder setReadIndicationBuilder = IcolleagueProtocol.SetReadIndication.newBuilder();
        setReadIndicationBuilder.setChatId(chatId);
        setReadIndicationBuilder.setType(type);

        IcolleagueProtocol.Indication.Builder indicationBuilder = IcolleagueProtocol.Indication.newBuilder();
        indicationBuilder.setSetRead(setReadIndicationBuilder.build());

        // No sequence number is set on this message, unlike the request messages built with
        // SequenceContext.
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.SetRead_Indication);
        messageBuilder.setIndication(indicationBuilder.build());

        return messageBuilder.build();
    }
}
