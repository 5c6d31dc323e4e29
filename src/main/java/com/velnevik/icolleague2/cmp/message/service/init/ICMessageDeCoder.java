/*
 * Turns inbound ICMessage envelopes back into protocol messages. It reads the envelope type, and
 * for Init_Response or Im_Indication it parses the messageData bytes into the prototype's message
 * type. Envelopes of any other type add nothing to the output list, so they never reach later
 * handlers. The instance keeps no per-channel state, which is why it is marked Sharable.
 */
package com.velnevik.icolleague2.cmp.message.service.init;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueFinalProtocol;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

/**
 * <p>接收解码器</p>
 */
@ChannelHandler.Sharable
public class ICMessageDeCoder extends MessageToMessageDecoder<IcolleagueFinalProtocol.ICMessage> {

    /**
     * Only the default instance is kept, and it is used solely as a factory for new builders.
     */
    private final MessageLite prototype;

    public ICMessageDeCoder(MessageLite prototype) {
        // A null prototype fails right away at construction, with a NullPointerException naming
        // "prototype".
        if (prototype == null) {
            throw new NullPointerException("prototype");
        }

        this.prototype = prototype.getDefaultInstanceForType();
    }


    @Override
    protected void decode(ChannelHandlerContext channelHandlerContext, IcolleagueFinalProtocol.ICMessage icMessage, List<Object> list) throws Exception {
        // Init_Response payloads are parsed straight from messageData.
        if (icMessage.getType() == IcolleagueFinalProtocol.ICMSG.Init_Response) {//不加密
            ByteString byteString = icMessage.getMessageData();
            list.add(this.prototype.newBuilderForType().mergeFrom(byteString).build());//解码
        } else if (icMessage.getType() == IcolleagueFinalProtocol.ICMSG.Im_Indication) {
            ByteString byteString = icMessage.getMessageData();
            //获取解密类型，数据暂不解密
            ALGContext.getInstance().getAlgPojo();

            list.add(this.prototype.newBuilderForType().mergeFrom(byteString).build());//解码
        }
    }
}
