/*
 * Builds the Logout_Request message carrying the session token currently held in CacheUtil,
 * wrapped in a LogoutRequest, then a Request, then a Message numbered by SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

public class LogoutRequestTool {
	public static IcolleagueProtocol.Message buildRequestMessage() {
        IcolleagueProtocol.LogoutRequest.Builder builder = IcolleagueProtocol.LogoutRequest.newBuilder();
        // The token is read when the message is built, so it reflects the cache at that moment,
        // not at send time.
        String token = CacheUtil.getInstance().getToken();
        builder.setToken(token);

        // 封装请求
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setLogout(builder.build());

        // 组装消息
        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.Logout_Request);
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setRequest(requestBuilder.build());

        return messageBuilder.build();
    }

}
