/*
 * Builds the protobuf request that syncs system messages newer than the last known time. Along the
 * way it names the per-user SQLite database and initializes the chat, message, attachment and
 * chat-member database managers. The last action time comes from the newest stored system message.
 * If that is 0, it falls back to a cached server time, and if that fallback cannot be parsed it
 * stays 0. The result is a SynSysMessage_Request carrying the cached token, that time and a fresh
 * request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.content.Context;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBManager;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBOpenHelper;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

/**
 * Создание запросов синхронизации системных сообщений
 */
public class SynSysMessageRequestTool {

    /**
     * Has side effects beyond building the message: it rewrites the static database name and
     * reinitializes the four database managers whenever an Android context is available.
     */
    public static IcolleagueProtocol.Message bulidSynSysMessageRequest() {

        // Имя базы sqlite зависит от userId
        String userId = CacheUtil.getInstance().getUserId();
        // Assigned before any MessageDBOpenHelper is constructed below. For userId "42" the name
        // becomes "42_message_cmp_sqlite.db".
        MessageDBOpenHelper.MESSAGE_DB_NAME = userId + "_message_cmp_sqlite.db";

        String token = CacheUtil.getInstance().getToken();

        // Инициализация DB
        Context context = ICContext.getInstance().getAndroidContext();
        // With no Android context the managers are not reinitialized, and the time query below
        // uses whatever MessageDBUtil already has.
        if (context != null) {
            ChatDBManager.initializeInstance(new MessageDBOpenHelper(context));
            MessageDBManager.initializeInstance(new MessageDBOpenHelper(context));
            AttachDBManager.initializeInstance(new MessageDBOpenHelper(context));
            ChatMemberDBManager.initializeInstance(new MessageDBOpenHelper(context));
        }


        // Получить время последнего системного сообщения
        long sysLastActionTime = MessageDBUtil.getInstance().querySysMsgLastTime();
        // Если в БД времени нет, взять сохранённое время сервера
        if (sysLastActionTime == 0) {
            // The cache key is the user id followed by a fixed suffix, for example
            // "42synSysMessageResponse_serviceTime" for user "42".
            String time = CacheUtil.getInstance().getAppData(CacheUtil.getInstance().getUserId() + "synSysMessageResponse_serviceTime");
            // A missing value (null) or a non-numeric string makes Long.parseLong throw. The empty
            // catch then leaves sysLastActionTime at 0, so the sync starts from time 0.
            try {
                sysLastActionTime = Long.parseLong(time);
            } catch (Exception e) {
            }
        }

        // Protobuf setters that take a Builder call build() on it right away, so later changes to
        // a builder would not reach the message.
        IcolleagueProtocol.SynSysMessageRequest.Builder synSysMessageRequestBuilder = IcolleagueProtocol.SynSysMessageRequest.newBuilder();
        synSysMessageRequestBuilder.setToken(token);
        synSysMessageRequestBuilder.setLastAction(sysLastActionTime);

        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSynSysMessage(synSysMessageRequestBuilder);

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setRequest(requestBuilder);
        // The sequence is taken only after the database setup and time lookup, so each call still
        // uses up one sequence number.
        int nextRequestSequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(nextRequestSequence);
        messageBuilder.setType(IcolleagueProtocol.MSG.SynSysMessage_Request);
        return messageBuilder.build();
    }
}
