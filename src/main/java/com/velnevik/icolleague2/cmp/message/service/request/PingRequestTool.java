/*
 * Builds a Ping_Request heartbeat message that has only a type and a sequence from
 * SequenceContext, with no request body, and logs the sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.util.Log;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class PingRequestTool {

    public static IcolleagueProtocol.Message buildPingRequestMessage() {
        // 不需要封装请求，因为Ping的Request是空的
        // 组装消息
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        // Each heartbeat writes its sequence to the info log under the tag icolleague2.TAG.
        Log.i("icolleague2.TAG", "心跳请求的序列号为:" + sequence);
        messageBuilder.setType(IcolleagueProtocol.MSG.Ping_Request);

        return messageBuilder.build();
    }

}
