/*
 * Writes a batch of message records from a chat-message response straight into the message table.
 * The records are converted to entities in one call and inserted with batchAddMessages. Unlike the
 * indication path, no group checks, summary updates or UI broadcast happen here.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.util.Log;

import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class ChatingMessageResponseTool {
    /**
     * 处理经过Server后，得到的消息response
     */

    public static void processChatingMessageRespons(IcolleagueProtocol.Message message) {

        // 取出response
        IcolleagueProtocol.Response response = message.getResponse();
        // 提取 ChatingMessageResponse
        IcolleagueProtocol.ChatingMessageResponse chatingMessageResponse = response.getChatingMessage();
        // 提取 messagRecord
        List<IcolleagueProtocol.MessageRecord> messageRecordList = chatingMessageResponse.getMessageRecordList();
        
        // Any exception from conversion or the batch insert is caught, printed and logged with the
        // record count. It does not reach the caller.
        try {
            if (messageRecordList != null && !messageRecordList.isEmpty()) {
                // 数据转换
                List<MessageEntity> messageEntityList = MessageFactory.getInstance().buildMessageEntityList(
                        messageRecordList);
                // 批量入库
                MessageDBUtil.getInstance().batchAddMessages(messageEntityList);
            }

        } catch (Exception e) {
            e.printStackTrace();
            int i = 0;
            Log.i("testLog", "数据库写入异常：》 " + e.toString() + "	/n messageRecordList.size:"
                    + messageRecordList.size() + "	MessageEntityList.size:" + i);
        }

    }
}
