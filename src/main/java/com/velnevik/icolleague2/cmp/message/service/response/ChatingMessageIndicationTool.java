/*
 * Stores chat messages pushed by the server and keeps the local group list in step with them. Each
 * record newer than the group's cached last-operation time goes through steps chosen by its type.
 * INFO ensures the group exists locally, refreshes the group summary, and inserts the message and
 * any attachment. NOTIFY does the same without the attachment. COMMAND may clear the unread badge
 * and inserts the message. INTERACTIVE only ensures the group and inserts. Groups missing locally
 * are requested from the server with a GetChat request. After the whole array, one broadcast tells
 * the UI to refresh the chat list.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageFactory;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;

public class ChatingMessageIndicationTool {
    /**
     * 处理消息通知消息
     */
    public static void processChatingMessageIndication(IcolleagueProtocol.MessageRecord... messageRecordList) {

        // 逐个存入消息
        if (messageRecordList != null && messageRecordList.length > 0) {

            // Records are handled in array order, and each is checked and stored independently of
            // the others.
            for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList) {
                // 判断群生命周期
                long time = CacheUtil.getInstance().getLastChatRoomOperateTime(messageRecord.getChatId());
                // A record sent at or before the group's last operation time is skipped. For
                // example, with a cached time of 1000, sendtime 1000 is dropped and 1001 is
                // processed.
                if (time < messageRecord.getSendtime()) {

                    // The entity type decides which storage steps run. A type matching none of the
                    // four branches stores nothing.
                    MessageEntityType messageEntityType = MessageFactory.getInstance().getMessageEntityType(
                            messageRecord.getMessageType());
                    // 根据信息类型选择不通操作
                    if (messageEntityType.equals(MessageEntityType.INFO)) {
                        // 判断本地是否存在改群
                        checkLocalHasChatRoom(messageRecord);
                        // 添加最新消息到群列表
                        updateMsgToChatRoom(messageRecord);
                        // 添加消息入msg表
                        addMsgToMsgTable(messageRecord);
                        // 收到附件类信息-更新到attach表
                        addAttachToAttachTable(messageRecord);
                    } else if (messageEntityType.equals(MessageEntityType.NOTIFY)) { // 通知类消息
                        // 判断本地是否存在改群
                        checkLocalHasChatRoom(messageRecord);
                        // 添加最新消息到群列表
                        updateMsgToChatRoom(messageRecord);
                        // 添加消息入msg表
                        addMsgToMsgTable(messageRecord);
                    } else if (messageEntityType.equals(MessageEntityType.COMMAND)) { // 指令类消息
                        // 判断本地是否存在改群
                        checkLocalHasChatRoom(messageRecord);
                        // 清空指令
                        if( messageRecord.getType() == IcolleagueProtocol.MessageRecord.Type.SetChatingRead){
                            // 清空未读消息
                            ChatDBUtil.getInstance().clearChatRoomBadgeNum(messageRecord.getChatId());
                        }
                        // 添加消息入msg表
                        addMsgToMsgTable(messageRecord);
                    } else if (messageEntityType.equals(MessageEntityType.INTERACTIVE)) { // 互动类消息
                        // 判断本地是否存在改群
                        checkLocalHasChatRoom(messageRecord);
                        // 添加消息入msg表
                        addMsgToMsgTable(messageRecord);
                    }
                }
            }

            // 通知界面更新了数据
            Intent intent = new Intent(Constants.getUpdateChatlistReceiverAction(ICContext.getInstance()
                    .getAndroidContext()));
            // This broadcast goes out whenever the array is non-empty, even if the time check
            // filtered out every record.
            ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
        }
    }

    /**
     * 判断本地是否存在该群，不存在则请求获取群信息
     */
    private static void checkLocalHasChatRoom(final IcolleagueProtocol.MessageRecord messageRecord) {
        // An empty chat id skips both the lookup and the request.
        final String chatId = messageRecord.getChatId();
        // The record's send time is passed as the last-action value of the GetChat request.
        final long lastAction = messageRecord.getSendtime();
        if (!TextUtils.isEmpty(chatId)) {
            ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
            // A group counts as present only when the returned object has a non-empty chat id. The
            // result is used without a null check, so the lookup must return an object even when
            // no row exists.
            boolean isLocalHasChatRoom = !TextUtils.isEmpty(chatRoomVo.getChatId());
            if (!isLocalHasChatRoom) {
                // 请求获取群信息
                IcolleagueProtocol.Message getChatMessage = GetChatRequestTool.buildGetChatRequestMessage(chatId, lastAction);
                // The request is handed to the client and the method returns at once. The caller's
                // following steps run without the group details.
                IColleagueClient.getInstance().sendMessage(getChatMessage);
            }
        }
    }

    /**
     * Adds the record's attachment to the attach table at most once. Nothing is added when the
     * record has no attachment, the built entity is null or has no id, or an attachment with that
     * id is already stored.
     */
    private static void addAttachToAttachTable(IcolleagueProtocol.MessageRecord messageRecord) {
        if (messageRecord.hasAttachment()) {
            IcolleagueProtocol.Attachment attachment = messageRecord.getAttachment();
            AttachEntity attachEntity = AttachFactory.getInstance().bulidAttachEntity(attachment);
            if (attachEntity != null && !TextUtils.isEmpty((attachEntity.getAttachId()))) {
                boolean isLocalHasAttach = false;
                // As with the chat room lookup, the result is read without a null check. A miss
                // must come back as an object with an empty attach id.
                AttachUiVo attachUiVo = AttachDBUtil.getInstance().queryAttachById(attachEntity.getAttachId());
                // 判断该 message的附件是否存在
                isLocalHasAttach = !TextUtils.isEmpty(attachUiVo.getAttachId());
                if (!isLocalHasAttach) {
                    AttachDBUtil.getInstance().addAttach(attachEntity);
                }
            }
        }
    }

    /**
     * Inserts the record into the message table unless a message with the same id is already
     * stored. If the built entity is null or its id is empty, the existence check is skipped and
     * addMessage is still called.
     */
    public static void addMsgToMsgTable(IcolleagueProtocol.MessageRecord messageRecord) {
        MessageEntity messageEntity = MessageFactory.getInstance().bulidMessageEntity(messageRecord);
        boolean isLocalHasMessage = false;
        if (messageEntity != null && !TextUtils.isEmpty(messageEntity.getMessageId())) {
            // 判断该 message是否存在
            isLocalHasMessage = MessageDBUtil.getInstance().queryMessageById(messageEntity.getMessageId());
        }
        if (!isLocalHasMessage) {
            MessageDBUtil.getInstance().addMessage(messageEntity);
        }
    }

    /**
     * Rebuilds the group's summary row from this record and writes it over the stored row.
     */
    private static void updateMsgToChatRoom(IcolleagueProtocol.MessageRecord messageRecord) {
        ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(messageRecord.getChatId());
        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntity(messageRecord);
        // 保留置顶
        if (chatRoomVo != null) {
            // The pinned flag and the outer-visible flag come from the stored row, so an incoming
            // message does not reset them. When no row exists, the values built from the record
            // are kept.
            chatRoomEntity.setTop(chatRoomVo.isTop());
            chatRoomEntity.setOuterVisible(chatRoomVo.isOuterVisible());
        }
        ChatDBUtil.getInstance().updateChatRoom(chatRoomEntity);
    }
}
