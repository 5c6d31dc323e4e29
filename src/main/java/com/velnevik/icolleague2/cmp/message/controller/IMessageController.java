/*
 * Declares the operations other modules use to reach the message module: intents for chat, video,
 * colleague search and image screens; chat room and member queries by type, creator or key; badge
 * and notice counts; sending private chats and expand messages or attachments; and IC login,
 * logout and disconnection. ICMessageController in this package's impl subpackage implements it.
 */
package com.velnevik.icolleague2.cmp.message.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.message.model.ChatMemberVo;
import com.velnevik.icolleague2.cmp.message.model.ChatRoomVo;

import java.util.ArrayList;
import java.util.List;

public interface IMessageController {

    void openGroupChatActivity(Context context, String chatId);

    Intent getVideoIntent(Context context);

    Intent getPlayVideoIntent(Context context);

    Intent getColleagueSearchActivity(Context context);

    List<ChatMemberVo> queryChatMemberVoList(String chatId);

    void notifiedToRefresh(Activity activity);

    void refreshMessageList();

    void openBigImage(Context activity, String big_pic_path);

    void dismissChatRoom(String chatRoomId);

    ArrayList<ChatRoomVo> getChatListByType(int chatType);

    ArrayList<ChatRoomVo> queryListByChatTypeLikeManager(int type, String key);

    List<ChatRoomVo> getCharRoomList();

    /**
     * Finds a room by the id of its creator, within one chat type.
     */
    ChatRoomVo getCharRoomByCreateId(String createId, int chatType);

    void clearChatRoomBadgeNum(String chatId);

    ChatRoomVo getChatRoomVo(String createId);

    void sendPrivateChat(String contactId, String contactName, Activity context);

    void sendExpandMsg(int type, String chatId, String content, String warnText, Activity activity);

    void sendExpandAttach(String chatId, String content, String warnText, Activity activity);

    ArrayList<ChatRoomVo> likeQueryByType(int type, String key);

    ArrayList<ChatRoomVo> notLikeQueryByType(int type, String key);

    int queryTotalChatNoticeCount();

    /**
     * Logs in with the given credentials; the outcome arrives later through listener rather than
     * as a return value.
     */
    void loginIC(String userName, String pwd, Context context, ICLoginCallback listener);

    void loginIC(ICLoginCallback listener);

    void disConnection();

    void logoutIC(Context context);

    /**
     * Same as logoutIC(Context), but takes a type value that the implementation passes on to the
     * login screen.
     */
    void logoutIC(Context context, int type);

    void logoutIC_SSO(Activity context);

    Intent getOfficeAccountChatInfoIntent(Context context);

    Intent getChatIntent(Context context);
}
