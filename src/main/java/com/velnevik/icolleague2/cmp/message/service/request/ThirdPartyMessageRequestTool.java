/*
 * Builds a Message_Indication that carries arbitrary third-party content as a single system
 * command record. The message gets a fresh request sequence, and the content goes into one
 * MessageRecord inside a MessageIndication inside the Indication.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class ThirdPartyMessageRequestTool {

    /**
     * The content string becomes the Content field of the only record added. Protobuf-java setters
     * throw NullPointerException on a null string, so content must not be null.
     */
    public static IcolleagueProtocol.Message buildThirdPartyMessage(String content) {

        //msg
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        // The sequence is drawn from the same counter the request tools use, so every call uses up
        // one number.
        messageBuilder.setType(IcolleagueProtocol.MSG.Message_Indication);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());

        //indication
        IcolleagueProtocol.Indication.Builder indication = IcolleagueProtocol.Indication.newBuilder();

        IcolleagueProtocol.MessageRecord.Builder messageRecord = IcolleagueProtocol.MessageRecord.newBuilder();
        messageRecord.setChatType(IcolleagueProtocol.ChatType.Sys);
        messageRecord.setMessageType(IcolleagueProtocol.MessageType.Command);
        messageRecord.setType(IcolleagueProtocol.MessageRecord.Type.ThirdPartyMessage);


        // This record is the one sent. Its type is ThirdPartyMessage, its chat type Sys and its
        // message type Command.
        IcolleagueProtocol.MessageRecord.Builder contentRecordBuilder = IcolleagueProtocol.MessageRecord.newBuilder();

        contentRecordBuilder.setType(IcolleagueProtocol.MessageRecord.Type.ThirdPartyMessage);
        contentRecordBuilder.setChatType(IcolleagueProtocol.ChatType.Sys);
        contentRecordBuilder.setMessageType(IcolleagueProtocol.MessageType.Command);
        contentRecordBuilder.setContent(content);

        // Passing builders makes protobuf build them at this point, so all record fields must be
        // set before this line.
        indication.setMsg(IcolleagueProtocol.MessageIndication.newBuilder()
                .addMessageRecord(contentRecordBuilder));

        //msg
        messageBuilder.setIndication(indication);

        return messageBuilder.build();
    }
}
