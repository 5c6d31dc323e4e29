/*
 * Declares the XiaoYu meeting component's operations: SDK setup, the member-invite intent, calling
 * a number without login, a meeting notice dialog, a service-configured check and meeting creation
 * with optional immediate call.
 */
package com.velnevik.icolleague2.cmp.xiaoyu.controller;

import android.content.Context;
import android.content.Intent;

/**
 * 类描述：小鱼组件控制器<br>
 */
public interface ICXiaoYuController {

    /**
     * 获取小鱼邀请成员页面的intent
     *
     * @return
     */
    Intent getXiaoYuInviteMmembersIntent(Context context);

    void initXiaoYuSDK(Context context);

    /**
     * 未登录状态呼叫XiaoYuMeeting。该接口不调用login
     *
     * @param number
     */
    void onCallMeetingByNoLogin(Context context, String number);

    void onShowMeetingNoticeDialog(Context context, String content);

    boolean hasConfigXiaoYuService();

    /**
     * 创建小鱼会议
     *
     * @param description
     * @param isCall
     */
    void onCreateMeeting(Context context, String number, String description, boolean isCall);

}
