/*
 * Turns outbound protobuf messages or builders into byte buffers. Builders are built first. A
 * protocol Message is wrapped in an ICMessage envelope whose type is Init_Request for init
 * requests and Im_Indication for everything else. The envelope, or any other MessageLite as it is,
 * is serialised and added to the output list.
 */
package com.velnevik.icolleague2.cmp.message.service.init;

import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol;
import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol.ICMSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol.ICMessage;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.MSG;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol.Message;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageEncoder;

import java.util.List;

/**
 * <p>发送加码器</p>
 */
@ChannelHandler.Sharable
public class ICMessageEncoder extends MessageToMessageEncoder<MessageLiteOrBuilder> {

    /**
     * 构造函数
     *
     */
    public ICMessageEncoder() {
    }

    /**
     * Input that is neither a MessageLite nor a MessageLite.Builder adds nothing to the output
     * list.
     */
    protected void encode(ChannelHandlerContext chc, MessageLiteOrBuilder msg, List<Object> out) throws Exception {

        MessageLite m;
        if (msg instanceof MessageLite) {
            m = (MessageLite) msg;
        } else {
            if (!(msg instanceof MessageLite.Builder)) {
                return;
            }

            m = ((MessageLite.Builder) msg).build();
        }

        if (m != null) {
            // The instanceof test is on the original msg, so a Message.Builder is sent as-is
            // without the ICMessage envelope, while a built Message is wrapped.
            if (msg instanceof Message) {//如果是Message消息则封装为ICMessage
                Message message = (Message) m;
                m = parseMessage(message, chc);

            }
            // wrappedBuffer wraps the serialised array without copying it. The bytes carry no
            // length prefix.
            out.add(Unpooled.wrappedBuffer(m.toByteArray()));
        }
    }

    /**
     * For example, a Message of type Init_Request becomes an ICMessage of type Init_Request, and a
     * Say_Request becomes one of type Im_Indication. In both cases messageData holds the whole
     * serialised Message.
     */
    private MessageLite parseMessage(Message message, ChannelHandlerContext ctx) throws Exception {
        ICMessage.Builder icBuilder = ICMessage.newBuilder();
        if (message.getType() == MSG.Init_Request) {
            icBuilder.setType(ICMSG.Init_Request);
            icBuilder.setMessageData(message.toByteString());
        } else {
            //TODO 需要进行对称加密
            ALGContext.getInstance().getAlgPojo();
            icBuilder.setType(IcolleagueFinalProtocol.ICMSG.Im_Indication);
            icBuilder.setMessageData(message.toByteString());

        }

        return icBuilder.build();
    }


}
