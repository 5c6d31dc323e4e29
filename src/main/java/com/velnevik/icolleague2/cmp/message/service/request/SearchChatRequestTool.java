/*
 * Builds the protobuf Message that asks the server to search chats by keyword, nesting a
 * SearchChatRequest inside a Request inside a Message of type SearchChat_Request.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 用户群组搜索
 *
 *
 */
public class SearchChatRequestTool {

    /**
     * Each call takes a fresh number from SequenceContext, so two searches for the same keyword
     * still produce messages with different sequence values. The keyword is passed through
     * unchanged.
     */
    public static IcolleagueProtocol.Message searGroupReuest(String keyword) {

        IcolleagueProtocol.SearchChatRequest.Builder searchBuilde = IcolleagueProtocol.SearchChatRequest.newBuilder();
        searchBuilde.setKeyword(keyword);
        // StratChatId is always given the fixed string "0" here, whatever the keyword.
        searchBuilde.setStratChatId("0");
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSearchChat(searchBuilde.build());
        IcolleagueProtocol.Message.Builder message = IcolleagueProtocol.Message.newBuilder();
        message.setType(IcolleagueProtocol.MSG.SearchChat_Request);
        message.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        message.setRequest(requestBuilder.build());
        return message.build();
    }
}
