/*
 * Keeps work-circle notices in an in-memory list with the newest at index 0; every method uses
 * this list, and the synchronized methods guard it with this object's lock. processWCNoticeMsg
 * inserts a notice after dropping any notice with the same id, and the query methods read the
 * list. A read value of 1 means read and 0 means unread. Both intent getters return null.
 */
package com.velnevik.icolleague2.cmp.workingcircle.controller.impl;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.workingcircle.controller.ICWCController;
import com.velnevik.icolleague2.cmp.workingcircle.model.WCNoticeMsgVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈组件控制器：保存服务器推送的工作圈通知（赞、评论），newest first. The work circle's own
 * pages are not part of the app, so it has no screen to open.
 */
public class WCController implements ICWCController {

    private final List<WCNoticeMsgVo> notices = new ArrayList<WCNoticeMsgVo>();

    @Override
    public synchronized List<WCNoticeMsgVo> queryAllWCNoticeMsgVo() {
        // Returns a copy of the list, so callers can iterate it without holding the lock; the
        // notice objects themselves are shared.
        return new ArrayList<WCNoticeMsgVo>(notices);
    }

    @Override
    public synchronized void setAllWCNoticeMsgVoRead() {
        for (WCNoticeMsgVo vo : notices) {
            vo.read = 1;
        }
    }

    @Override
    public synchronized void cleanHistoryWCNoticeMsgVo() {
        notices.clear();
    }

    @Override
    public synchronized int queryAllWCNoticeMsgVoTotal() {
        return notices.size();
    }

    @Override
    public synchronized WCNoticeMsgVo queryLatestWCNoticeMsgVo() {
        return notices.isEmpty() ? null : notices.get(0);
    }

    @Override
    public synchronized List<WCNoticeMsgVo> queryAllUnreadWCNoticeMsgVo() {
        List<WCNoticeMsgVo> list = new ArrayList<WCNoticeMsgVo>();
        for (WCNoticeMsgVo vo : notices) {
            if (vo.read == 0) {
                list.add(vo);
            }
        }
        return list;
    }

    @Override
    public synchronized void updateWCNoticeMsgVoReadStatus(String chatId, boolean isRead) {
        for (WCNoticeMsgVo vo : notices) {
            // A null chatId matches nothing, and every notice with that chatId is updated, not
            // only the first.
            if (chatId != null && chatId.equals(vo.chatId)) {
                vo.read = isRead ? 1 : 0;
            }
        }
    }

    @Override
    public int queryUnreadNum() {
        // Not synchronized itself; the lock is taken inside queryAllUnreadWCNoticeMsgVo.
        return queryAllUnreadWCNoticeMsgVo().size();
    }

    /** A notice replaces the one of the same id. */
    @Override
    public synchronized void processWCNoticeMsg(WCNoticeMsgVo msgVo) {
        // Walks backwards so that removing an element does not shift the elements still to be
        // checked.
        for (int i = notices.size() - 1; i >= 0; i--) {
            if (notices.get(i).id == msgVo.id) {
                notices.remove(i);
            }
        }
        notices.add(0, msgVo);
    }

    @Override
    public void processWCNoticeMsgList(List<WCNoticeMsgVo> msgVoList) {
        // Each notice is inserted at the front in turn, so a batch [a, b, c] ends up as c, b, a,
        // with the last of the batch newest.
        for (WCNoticeMsgVo vo : msgVoList) {
            processWCNoticeMsg(vo);
        }
    }

    @Override
    public synchronized WCNoticeMsgVo queryWCNoticeMsgVo(String chatId) {
        for (WCNoticeMsgVo vo : notices) {
            if (chatId != null && chatId.equals(vo.chatId)) {
                return vo;
            }
        }
        return null;
    }

    @Override
    public Intent getWCDetailIntent(Context context) {
        return null;
    }

    @Override
    public Intent getWCNoticeMsgIntent(Context context) {
        return null;
    }
}
