package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;
import com.velnevik.icolleague2.cmp.message.model.ChatType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.MessageEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.entity.SendEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.SynChatMessageVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.TopItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatDBUtil extends BaseDBUtil {

    private Context context ;
    private MessageDBOpenHelper helper ;
    private ChatDBUtil(){

    }

    public static synchronized ChatDBUtil getInstance(){
        if(chatInstance == null){
            chatInstance = new ChatDBUtil() ;
            chatInstance.init() ;
        }
        return chatInstance ;
    }

    private void init(){
        context = ICContext.getInstance().getAndroidContext() ;
        helper = new MessageDBOpenHelper(context) ;
        // every method opens and closes the connection through the shared counter of the manager
        ChatDBManager.initializeInstance(helper) ;
    }

    /**
     * 添加聊天会话
     * @param chatRoomEntity value {@link ChatRoomEntity}
     * @return
     */
    public long addChatRoom(ChatRoomEntity chatRoomEntity){
        ContentValues values = ChatFactory.getInstance().setContentValues(chatRoomEntity) ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.insert("chatroomtbl", null, values) ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    public void updateChatRoom(String messageId){
        Cursor cursor = null ;
        SQLiteDatabase db = null ;
        try {
            db = ChatDBManager.getInstance().openDatabase() ;
            String sql = " update chatroomtbl SET notice_count = notice_count-1 where message_id = ? " ;
            cursor = db. rawQuery(sql, new String[]{messageId});
            // rawQuery only runs the statement once the cursor is stepped
            cursor.moveToFirst() ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(cursor != null){
                    cursor.close() ;
                }
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新聊天会话
     * @param chatId
     * @param chatValues
     * @return
     */
    public long updateChatRoom(String chatId, ContentValues chatValues){
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",chatValues , " chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新聊天会话
     * @param tempChatId
     * @param chatId
     * @return
     */
    public long updateChatRoom(String tempChatId,String chatId){
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            values.put("chat_id",chatId) ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? ", new String[]{tempChatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新公众号 menu 字段
     * @param creatId
     * @param menu
     * @return
     */
    public long updateChatRoomOfficeAccountMenu(String creatId,String menu){
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            values.put("menu",menu) ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_type = ? and creater_id = ? ", new String[]{ChatType.SUBSCRIBE.getVlaue()+"",creatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新公众号 order_num 字段
     * @param creatId
     * @param orderNumber
     * @return
     */
    public long updateChatRoomOfficeAccountOrder(String creatId ,String orderNumber){
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            String sql = "UPDATE chatroomtbl set order_num = ? WHERE chat_id in( " +
                    "SELECT c.chat_id FROM chatroomtbl c LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id " +
                    "WHERE c.chat_type = ? AND cm.contact_id = ? AND cm.member_level = 3 AND c.creater_id = ? )" ;
            db.execSQL(sql,new String[]{orderNumber,ChatType.SUBSCRIBE.getVlaue()+"",CacheUtil.getInstance().getUserId(),creatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    public long updateChatRoom(String chatId, String content, String tempMessageId, long sendTime, SendEntityStatus sendStatus, MimeEntityType mimeEntityType){
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            if(!TextUtils.isEmpty(content)){
                values.put("content",content) ;
            }
            values.put("mime_type",mimeEntityType.getValue()) ;
            values.put("message_type", MessageEntityType.INFO.getValue()) ;
            values.put("send_status", sendStatus.getValue()) ;
            values.put("message_id",tempMessageId) ;
            values.put("send_time",sendTime) ;
            values.put("sender_name", CacheUtil.getInstance().getChineseName()) ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新聊天会话
     * @param chatId
     * @param messageUiVo {@link MessageUiVo}
     * @return
     */
    public long updateChatRoom(String chatId, MessageUiVo messageUiVo){
        ContentValues values = ChatFactory.getInstance().setContentValues(messageUiVo) ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? and send_time < ?", new String[]{chatId,messageUiVo.getSendTime()+""});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新聊天会话
     * @param chatRoomEntity value {@link ChatRoomEntity}
     * @return
     */
    public long updateChatRoom(final ChatRoomEntity chatRoomEntity){
        ContentValues values = ChatFactory.getInstance().setContentValues(chatRoomEntity) ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        long sendTime = chatRoomEntity.getSendTime() ;
        if(sendTime > 0){
            try {
                String chatId =  chatRoomEntity.getChatId() ;
                db = ChatDBManager.getInstance().openDatabase();
                flag = db.update("chatroomtbl",values , " chat_id = ? and (send_time < ? or message_id = ?)", new String[]{chatId,sendTime+"",chatRoomEntity.getMessageId()});
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return flag ;
    }

    /**
     * 有则更新无则新添加
     * @param chatRoomEntity
     * @return
     */
    public long addOrUpdateChatRoom(ChatRoomEntity chatRoomEntity){
        ContentValues values = ChatFactory.getInstance().setContentValues(chatRoomEntity) ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        long flag = -1 ;
        try {
            long sendTime = chatRoomEntity.getSendTime() ;
            String chatId =  chatRoomEntity.getChatId() ;
            db = ChatDBManager.getInstance().openDatabase();
            cursor = db.query("chatroomtbl", null, " chat_id = ? ", new String[]{chatId}, null, null, null, null);
            if(cursor != null && cursor.getCount() > 0){
                if(sendTime > 0){
                    flag = db.update("chatroomtbl",values , " chat_id = ? and send_time < ?", new String[]{chatId,sendTime+""});
                }
            }else{
                flag = db.insert("chatroomtbl", null, values) ;
            }
            cursor.close() ;
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 更新群头像，群名称，群已读信息等信息
     * @param chatRoomEntity
     * @return
     */
    public long updateChatRoomInfo(ChatRoomEntity chatRoomEntity){
        ContentValues values = ChatFactory.getInstance().setContentValues(chatRoomEntity) ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            String chatId =  chatRoomEntity.getChatId() ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 设置chat不可见
     * @param chatId
     */
    public long updateChatRoomDisabled(String chatId){
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            values.put("is_visible","0") ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 聊天内容置顶
     * @param chatId
     * @param tag
     * @return
     */
    public long updateChatRoomIsTop(String chatId ,int tag){
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            values.put("is_top",tag+"") ;
            db = ChatDBManager.getInstance().openDatabase();
            flag = db.update("chatroomtbl",values , " chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 软删除聊天，主要更新 enabled 字段
     * @param chatId
     * @return
     */
    public long removeChatRoom(String chatId){
        ContentValues value = new ContentValues() ;
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            value.put("enabled", false) ;
            value.put("notice_count", 0) ;
            db = ChatDBManager.getInstance().openDatabase() ;
            flag = db.update("chatroomtbl", value, "chat_id = ? ", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 软删除聊天，主要更新 enabled 字段
     * @param chatRoom {@link ChatRoomEntity}
     * @return
     */
    public long removeChatRoom(ChatRoomEntity chatRoom){
        String chatId = chatRoom.getChatId() ;
        return removeChatRoom(chatId) ;
    }

    /**
     * 清楚聊天红点数,notice_count设置为0
     * @param chatId
     */
    public long clearChatRoomBadgeNum(String chatId){
        return updateChatRoomBadgeNum(chatId,0);
    }

    /**
     * 清楚聊天红点数,notice_count设置为0
     * @param chatRoom {@link ChatRoomEntity}
     */
    public long clearChatRoomBadgeNum(ChatRoomEntity chatRoom){
        String chatId = chatRoom.getChatId() ;
        return clearChatRoomBadgeNum(chatId) ;
    }

    public long updateChatRoomBadgeNum(String chatId,int count){
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase() ;
            db.beginTransaction() ;
            try {
                ContentValues value = new ContentValues() ;
                value.put("notice_count", count) ;
                flag = db.update("chatroomtbl", value, "chat_id = ? ", new String[]{chatId});
                db.setTransactionSuccessful() ;
            } finally {
                db.endTransaction() ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 移除chat
     * @param chatRoom {@link ChatRoomEntity}
     */
    public long deleteChatRoom(ChatRoomEntity chatRoom){
        String chatId = chatRoom.getChatId() ;
        return deleteChatRoom(chatId) ;
    }

    /**
     * 移除chat
     * @param chatId
     * @return
     */
    public long deleteChatRoom(String chatId){
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            flag =  db.delete("chatroomtbl", "chat_id = ? ", new String[]{chatId});
            //添加删除此群的所有消息
            db.delete("messagetbl", "chat_id = ? ", new String[]{chatId});
            flag = db.delete("chatmembertbl", "chat_id=?", new String[]{chatId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 批量添加聊天会话
     * @param chatRoomEntityList
     * @return
     */
    public long batchAddChatRooms(List<ChatRoomEntity> chatRoomEntityList) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            db.beginTransaction() ;
            for (ChatRoomEntity chatRoomEntity: chatRoomEntityList) {
                String chatId = chatRoomEntity.getChatId() ;
                ContentValues values = ChatFactory.getInstance().setContentValues(chatRoomEntity) ;
                cursor = db.query("chatroomtbl", null, " chat_id = ? ", new String[]{chatId}, null, null, null, null);
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        flag = db.update("chatroomtbl", values, " chat_id = ? ", new String[]{chatId});
                    } else {
                        flag = db.insert("chatroomtbl", null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    db.setTransactionSuccessful() ;
                    db.endTransaction() ;
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 批量删除聊天会话
     * @param messageIndication
     * @return
     */
    public long batchDeleteChatRoom(IcolleagueProtocol.MessageIndication messageIndication) {
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            db.beginTransaction() ;
            List<IcolleagueProtocol.MessageRecord> messageRecordList = messageIndication.getMessageRecordList() ;
            for (IcolleagueProtocol.MessageRecord messageRecord : messageRecordList){
                if(messageRecord.getType().equals(IcolleagueProtocol.MessageRecord.Type.QuitChat)){
                    String chatId = messageRecord.getChatId() + ""  ;
                    flag =  db.delete("chatroomtbl", "chat_id = ? ", new String[]{chatId});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    db.setTransactionSuccessful() ;
                    db.endTransaction() ;
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 查询指定 chat_id 的会话记录数
     * @param chatId
     * @return
     */
    public int queryChatRoomBadgeNum(String chatId){
        int size = 0 ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_id = ?  ", new String[]{chatId}, null, null, null);
                size = cursor.getCount() ;
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return size ;
    }

    /**
     * 根据 creater_id 查询会话 {@link ChatRoomVo}
     * @param contactId
     * @return
     */
    public ChatRoomVo queryChatRoomByContactId(String contactId){
        ChatRoomVo message = null;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " creater_id = ? ", new String[]{contactId}, null, null,null, null);
                while (cursor.moveToNext()) {
                    message = ChatFactory.getInstance().setChatRoomVo(cursor) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return message ;
    }

    /**
     * 根据 chat_id 查询 {@link ChatRoomUiVo}
     * @param chatId
     * @return
     */
    public ChatRoomUiVo queryChatRoomUiVoById(String chatId){
        ChatRoomUiVo message = null;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_id = ? ", new String[]{chatId}, null, null,null, null);
                while (cursor.moveToNext()) {
                    message = ChatFactory.getInstance().setChatRoomUiVo(cursor) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return message ;
    }

    /**
     * 根据 chat_id 查询 {@link ChatRoomVo}
     * @param chatId
     * @return
     */
    public ChatRoomVo queryChatRoomById(String chatId){
        ChatRoomVo message = new ChatRoomVo() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_id = ? ", new String[]{chatId}, null, null,null, null);
                while (cursor.moveToNext()) {
                    message = ChatFactory.getInstance().setChatRoomVo(cursor) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return message ;
    }

    /**
     * 根据 一对一 聊天室 对象的 creater_id 查询 {@link ChatRoomVo}
     * @param createrId
     * @return
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId){
        ChatRoomVo message = new ChatRoomVo() ;
        int chatType = ChatType.PRIVATE.getVlaue() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " creater_id = ? and chat_type = ? ", new String[]{createrId,chatType+""}, null, null,null, null);
                while (cursor.moveToNext()) {
                    message = ChatFactory.getInstance().setChatRoomVo(cursor) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return message ;
    }

    /**
     * 根据creater_id和chatType查询会话
     * @param createrId
     * @param chatType
     * @return
     */
    public ChatRoomVo queryChatRoomByCreaterId(String createrId , int chatType){
        ChatRoomVo message = new ChatRoomVo() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " creater_id = ? and chat_type = ? ", new String[]{createrId,chatType+""}, null, null,null, null);
                while (cursor.moveToNext()) {
                    message = ChatFactory.getInstance().setChatRoomVo(cursor) ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return message ;
    }

    public long queryLastMessageSendTime(String chatId){
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        long chatTime = 0 ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_id = ? ", new String[]{chatId}, null, null," send_time desc ", "1");
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        chatTime = cursor.getLong(cursor.getColumnIndex("send_time")) ;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatTime ;
    }


    /**
     * 查询所有可见的聊天信息，并在顶部加入【系统消息】和【管家通知】
     * @return
     */
    public ArrayList<ChatRoomUiVo> queryFragmentChatRoomList(){
        ArrayList<ChatRoomUiVo> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " is_visible = 1 and message_id is not null ", null, null, null,"   is_top desc, send_time desc  ");
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ChatRoomUiVo message = ChatFactory.getInstance().setChatRoomUiVo(cursor);
                        chatRoomList.add(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        ChatRoomUiVo sysMsg = buildSysMsgChatRoom() ;
        chatRoomList.add(0,sysMsg) ;

        ChatRoomUiVo appMsg = buildAppMsgChatRoom() ;
        chatRoomList.add(0,appMsg) ;

        return chatRoomList ;
    }

    /**
     * 将配置的置顶项插入列表顶部
     */
    public ArrayList<ChatRoomUiVo> buildTopItemList(ArrayList<ChatRoomUiVo> chatRoomList){
        List<TopItem> topList = InitConfig.getInstance().topList ;
        int len = topList.size() ;
        for(int i = len-1 ; i > -1 ; i --){
            ChatRoomUiVo vo = new ChatRoomUiVo() ;
            vo.setTitle((topList).get(i).title);
            vo.setContent((topList).get(i).content);
            vo.setHeadPicPath((topList).get(i).icon);
            vo.setOpenType((topList).get(i).optionalType);
            vo.setOpenUrl((topList).get(i).optionalPara);
            vo.setBage((topList).get(i).bage);
            vo.setChatType(ChatType.TOP);
            chatRoomList.add(0,vo) ;
        }
        return chatRoomList ;
    }

    /**
     * 按照聊天类型和标题模糊查询聊天信息
     * @return
     */
    public ArrayList<ChatRoomVo> likeQueryListByChatType(int type, String stitle){
        ArrayList<ChatRoomVo> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_type = "+type +" and title like ? ", new String[]{"%"+stitle+"%"}, null, null,"   is_top desc, send_time desc  ");
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ChatRoomVo message = new ChatRoomVo() ;
                        message = ChatFactory.getInstance().setChatRoomVo(cursor);
                        chatRoomList.add(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatRoomList ;
    }

    /**
     * 按照聊天类型查询标题不匹配的聊天信息
     * @return
     */
    public ArrayList<ChatRoomVo> notLikeQueryListByChatType(int type, String stitle){
        ArrayList<ChatRoomVo> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_type = "+type +" and title not like ? ", new String[]{"%"+stitle+"%"}, null, null," is_top desc, send_time desc  ");
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ChatRoomVo message = new ChatRoomVo() ;
                        message = ChatFactory.getInstance().setChatRoomVo(cursor);
                        chatRoomList.add(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatRoomList ;
    }


    /**
     * 按聊天类型查询聊天信息
     * @return
     */
    public synchronized ArrayList<ChatRoomVo> queryListByChatType(int chatType){
        ArrayList<ChatRoomVo> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", null, " chat_type = "+chatType, null, null, null," is_top desc, send_time desc  ");
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ChatRoomVo message = new ChatRoomVo() ;
                        message = ChatFactory.getInstance().setChatRoomVo(cursor);
                        chatRoomList.add(message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatRoomList ;
    }

    /**
     * 根据成员id查询其所在讨论组的 chat_id
     * @return
     */
    public synchronized ArrayList<String> queryChatIdByMemberId(String memberId){
        ArrayList<String> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                String sql = "SELECT c.* FROM chatroomtbl c LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id WHERE c.chat_type = ? AND cm.contact_id = ? " ;
                cursor = db.rawQuery(sql, new String[]{ChatType.DISCUSS.getVlaue()+"", memberId});
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        chatRoomList.add(cursor.getString(0));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatRoomList ;
    }

    // ====================================== 查询管家通知  ==========================
    /**
     * 查询指定用户为管理成员（member_level = 3）的指定类型会话
     * @return
     */
    public ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int chatType ,String contactId){
        ArrayList<ChatRoomVo> chatRoomList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                String sql = "SELECT c.* FROM chatroomtbl c LEFT JOIN chatmembertbl cm ON c.chat_id = cm.chat_id WHERE c.chat_type = ? AND cm.contact_id = ? AND cm.member_level = 3 order by c.order_num desc,c.creater_id desc" ;
                cursor = db.rawQuery(sql, new String[]{chatType+"", contactId});
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        ChatRoomVo message = new ChatRoomVo() ;
                        message = ChatFactory.getInstance().setChatRoomVo(cursor);
                        chatRoomList.add(0,message);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return chatRoomList ;
    }

    /**
     * 构建系统消息，作为聊天消息的一条
     * @return
     */
    public ChatRoomUiVo buildSysMsgChatRoom(){
        MessageUiVo msg = MessageDBUtil.getInstance().queryRcentSysMessage() ;
        int num = MessageDBUtil.getInstance().queryUnreadSysMessageNum() ;
        ChatRoomUiVo sysMessage = ChatFactory.getInstance().setSysChatRoomUiVo(msg,num) ;
        return sysMessage ;
    }

    /**
     * 构建系统消息，作为聊天消息的一条
     * @return
     */
    public ArrayList<ChatRoomUiVo> buildSysMsgChatRoom(ArrayList<ChatRoomUiVo> chatRoomList){
        MessageUiVo msg = MessageDBUtil.getInstance().queryRcentSysMessage() ;
        if(msg != null){
            int num = MessageDBUtil.getInstance().queryUnreadSysMessageNum() ;
            ChatRoomUiVo sysMessage = ChatFactory.getInstance().setSysChatRoomUiVo(msg,num) ;
            chatRoomList.add(0,sysMessage) ;
        }
        return chatRoomList ;
    }
    /**
     * 构建管家消息，作为聊天消息的一条
     * @return
     */
    public ChatRoomUiVo buildAppMsgChatRoom(){
        ChatRoomUiVo appMsg = null;
        CacheUtil.getInstance().setAppMsgChatRoomMode(1);
        if (CacheUtil.getInstance().getAppMsgChatRoomMode() == 1) {
            AppMsgVo msg = ICContext.getInstance().getAppMsgController().queryLatestAppMsg();
            boolean flag = CacheUtil.getInstance().getAppMsgChatRoomRedDot() ;
            appMsg = ChatFactory.getInstance().setAppMsgChatRoomUiVo(msg, flag ? 1 : 0);
        }
       return appMsg ;
    }
    /**
     * 构建管家消息，作为聊天消息的一条
     * @return
     */
    public ArrayList<ChatRoomUiVo> buildAppMsgChatRoom(ArrayList<ChatRoomUiVo> chatRoomList){
        CacheUtil.getInstance().setAppMsgChatRoomMode(1);
        if (CacheUtil.getInstance().getAppMsgChatRoomMode() == 1) {
            AppMsgVo msg = ICContext.getInstance().getAppMsgController().queryLatestAppMsg();
            if(msg != null){
                boolean flag = CacheUtil.getInstance().getAppMsgChatRoomRedDot() ;
                ChatRoomUiVo messageUiVo = ChatFactory.getInstance().setAppMsgChatRoomUiVo(msg, flag ? 1 : 0);
                // AppMsgVO 作为会话消息插在顶部
                chatRoomList.add(0,messageUiVo);
            }
        } else {
            final List<AppInfoVo> apps = ICContext.getInstance().getAppStoreController().getPushEnableAndGotMsgApps();
            for (AppInfoVo t : apps){
                ChatRoomUiVo chatRoomUiVo = ChatFactory.getInstance().setAppMsgChatRoomUiVo(t) ;
                chatRoomList.add(chatRoomUiVo);
            }
            Collections.sort(chatRoomList);
        }
        return chatRoomList ;
    }

    /**
     * 查询所有会话的 chat_id 和 send_time，用于同步
     * @return
     */
    public ArrayList<SynChatMessageVo> querySynChatMessageList(){
        ArrayList<SynChatMessageVo> synChatMessageList = new ArrayList<>() ;
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        if(helper != null){
            try {
                db = ChatDBManager.getInstance().openDatabase();
                cursor = db.query("chatroomtbl", new String[]{"chat_id","send_time"}, null , null , null, null,null);
                if(cursor != null && cursor.getCount() > 0){
                    while (cursor.moveToNext()) {
                        SynChatMessageVo synChatMessageVo = SynChatMessageFactory.getInstance().setSynChatMessageVo(cursor);
                        synChatMessageList.add(synChatMessageVo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                try {
                    if(cursor != null){
                        cursor.close();
                    }
                    if(db != null){
                        ChatDBManager.getInstance().closeDatabase() ;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return synChatMessageList ;
    }

    /**
     * 更新发送消息相关
     * @param tempMessageId
     * @param messageId
     * @param sendTime
     * @param sendStatus
     * @return
     */
    public long updateChatRoomSendMsg(String tempMessageId,String messageId,long sendTime,SendEntityStatus sendStatus){
        SQLiteDatabase db = null;
        long flag = -1 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            db.beginTransaction() ;
            ContentValues values = new ContentValues() ;
            values.put("message_id",messageId) ;
            values.put("send_time", sendTime) ;
            values.put("send_status", sendStatus.getValue()) ;
            values.put("is_visible", 1) ;

            flag = db.update("chatroomtbl",values , "message_id = ? ", new String[]{tempMessageId});
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(db != null){
                    db.setTransactionSuccessful() ;
                    db.endTransaction() ;
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag ;
    }

    /**
     * 聊天未读消息总数
     * @return
     */
    public int queryTotalChatNoticeCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        int num = 0 ;
        try {
            db = ChatDBManager.getInstance().openDatabase();
            db.beginTransaction() ;
            String[] columns = new String[]{" sum(notice_count) "};
            cursor = db.query("chatroomtbl", columns, null, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    num = cursor.getInt(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if(db != null){
                    db.setTransactionSuccessful() ;
                    db.endTransaction() ;
                    ChatDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num ;
    }


    /**
     * 聊天消息+通知消息总数
     * @return
     */
    public int queryTotalChatAndSysNoticeCount(){
        SQLiteDatabase db = null;
        Cursor cursor = null ;
        int num = 0 ;
        try {
            db = MessageDBManager.getInstance().openDatabase() ;
            String[] columns = new String[]{" sum(notice_count) "} ;
            cursor = db.query("chatroomtbl", columns, null, null, null, null,null);
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    num = cursor.getInt(0) ;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            String category = String.valueOf(ChatEntityType.SYS.getValue()) ;
            cursor = db.query("messagetbl", null, " is_read = ? and chat_type = ? and message_type!=2", new String[]{"0",category}, null, null,  " send_time desc",null);
            if(cursor != null && cursor.getCount() > 0){
                num = num+cursor.getCount() ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
                if(db != null){
                    MessageDBManager.getInstance().closeDatabase() ;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return num ;
    }
}
