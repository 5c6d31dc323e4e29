/*
 * Declares the working-circle notice message operations: queries for all, unread, latest or one
 * message by chat ID, total and unread counts, read marking, history cleanup, processing single or
 * batched incoming messages, and intents for the detail and notice screens.
 */
package com.velnevik.icolleague2.cmp.workingcircle.controller;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.workingcircle.model.WCNoticeMsgVo;

import java.util.List;

public interface ICWCController {

    List<WCNoticeMsgVo> queryAllWCNoticeMsgVo();

    void setAllWCNoticeMsgVoRead();

    void cleanHistoryWCNoticeMsgVo();

    int queryAllWCNoticeMsgVoTotal();

    WCNoticeMsgVo queryLatestWCNoticeMsgVo();

    List<WCNoticeMsgVo> queryAllUnreadWCNoticeMsgVo();

    void updateWCNoticeMsgVoReadStatus(String chatId, boolean isRead);

    int queryUnreadNum();

    void processWCNoticeMsg(WCNoticeMsgVo msgVo);

    void processWCNoticeMsgList(List<WCNoticeMsgVo> msgVoList);

    WCNoticeMsgVo queryWCNoticeMsgVo(String chatId);

    Intent getWCDetailIntent(Context context);

    Intent getWCNoticeMsgIntent(Context context);
}
