/*
 * Reads the result flag from the response of a chat room update message; neither branch acts on
 * it, so the call does nothing further.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class UpdateChatRoomResponseTool {

    public static void processUpdateChatRoomMessageRespons(IcolleagueProtocol.Message message){

        IcolleagueProtocol.Response response = message.getResponse();
        boolean result = response.getResultFlag();

        if(result){
            //更新消息成功

        }else{
            //更新消息失败
        }

    }


}
