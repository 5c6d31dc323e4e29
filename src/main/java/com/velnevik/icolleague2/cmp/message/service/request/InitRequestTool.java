/*
 * Builds the Init_Request message that opens algorithm negotiation and records client state for it
 * in the ALGContext singleton. It first installs a fresh ALGPojo. It then offers the keys of the
 * context's algorithm map as the algorithm list, together with a random client number. After the
 * message is built, it stores that number in the new ALGPojo.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.util.alg.ALGContext;
import com.velnevik.icolleague2.cmp.message.service.util.alg.pojo.ALGPojo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.security.SecureRandom;

public class InitRequestTool {
    public static IcolleagueProtocol.Message buildInitRequestMessage() {
        //1.初始化算法参数
        ALGContext.getInstance().setAlgPojo(new ALGPojo());
        IcolleagueProtocol.InitRequest.Builder initBuilder = IcolleagueProtocol.InitRequest.newBuilder();
        //2.安全协议列表
        initBuilder.addAllAlg(ALGContext.getInstance().getALGMap().keySet());
        //3.客户端随机数
        initBuilder.setNum(new SecureRandom().nextInt(Integer.MAX_VALUE));

        //封装请求
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setAlgInit(initBuilder.build());
        //组装消息

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Init_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        // This must follow the setAlgPojo call above, since it writes into the pojo installed
        // there; any earlier pojo and its values are dropped.
        ALGContext.getInstance().getAlgPojo().setClient(initBuilder.getNum());
        return messageBuilder.build();
    }
}
