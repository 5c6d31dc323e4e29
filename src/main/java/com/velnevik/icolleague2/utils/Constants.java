/*
 * Collects shared constants: broadcast action strings, integer request and mode codes, storage-key
 * names and a log tag. Eleven actions also have a static getter that takes a Context and returns
 * the package-qualified form "<package>.<ACTION>", falling back to the bare value when the context
 * is null. Broadcast matching compares the whole action string, so a sender and its receiver must
 * both use the constant or both use the getter. The integer codes are grouped by purpose, and some
 * values repeat between groups (1, 2 and 3 each appear twice), so a code only has meaning where
 * the matching check is made.
 */
package com.velnevik.icolleague2.utils;

import android.content.Context;

public class Constants {

	/**
	 * Zero is the sequence number used for ordinary notifications.
	 */
	public static final int NORMAL_NOTIFY_SEQUENCE = 0;//正常通知序号
	/**
	 * Bare form; getUpdateUnreadNumAction returns this value prefixed with the package name, which
	 * receivers will not match against the bare form.
	 */
	public static final String UPDATE_UNREAD_NUM_ACTION = "UPDATE_UNREAD_NUM_ACTION";//只更新主页面未读消息数广播的Action
	public static final String SEND_EXPAND_MESSAGE_ACTION = "SEND_EXPAND_MESSAGE_ACTION";//发送扩展消息广播的Action
    public static final String SET_CURRENT_FRAGMENT_ACTION = "SET_CURRENT_FRAGMENT_ACTION";//设置主页面显示Fragment广播的Action

    /**
     * Flag codes for choice screens; 20, 22 and 5 to 8 are distinct from one another and from the
     * REQUEST_* codes 50 to 54.
     */
    public static final int FLAG_CHOOSE_MEMBER = 20;// 选择群成员标示码
    public static final int FLAG_TRANSMIT = 22;// 选择转发目标对象标示码
    public static final int FLAG_CHOOSE_IMG = 5;// 图片选择
    public static final int FLAG_CHOOSE_PHONE = 6;// 选择手机联系人
    public static final int FLAG_MODIFY_FINISH = 7;
	public static final int FLAG_CHOOSE_FILE = 8;// 选择文件
	
	/*发送文本消息，含地址、语音、图片选择及拍摄了的Action*/
    public static final String NOTICE_SERVICE_ACTION = "NOTICE_SERVICE";

    //开始播放语音消息的Action
    public static final String START_PLAY_VOICE_RECEIVER_ACTION = "START_PLAY_VOICE_ACTION";
    
    //清除消息的Action
    public static final String CLEAR_MESSAGE_ACTION = "CLEAR_MESSAGE_ACTION";

    //控制会话列表更新的Action
    public static final String UPDATE_CHATLIST_RECEIVER_ACTION = "UPDATE_CHATLIST_RECEIVER_ACTION";
    
    //关闭会话的Action
    public static final String CLOSE_CHAT_RECEIVER_ACTION = "CLOSE_CHAT_RECEIVER_ACTION";

    //更新未读数量
    public static final String UPDATE_UNREAD_RECEIVER_ACTION = "com.velnevik.icolleague.emm.UPDATE_UNREAD_RECEIVER_ACTION";
    //session time out
    public static final String SESSION_TIME_OUT_RECEIVER_ACTION = "SESSION_TIME_OUT_RECEIVER_ACTION";

    //WC 同步更新的Action
    public static final String WC_UPDATE_ACTION = "WC_UPDATE_ACTION";

    /**
     * Second WC sync action, with its own package-prefixed getter getWcUpdateAction2.
     */
    public static final String WC_UPDATE_ACTION2 = "WC_UPDATE_ACTION2";

    /**
     * The value is "SET_APPBAR_SHOW", not the constant's name; getAppstoreWebActivityAction
     * prefixes that same value.
     */
    public static final String APPSTORE_WEB_ACTIVITY_ACTION = "SET_APPBAR_SHOW";

    /**
     * This and MPC2_PORT are key names used to look up the host and port, not the host and port
     * themselves.
     */
    public static final String MPC2_HOST = "mpc2-host";

    public static final String MPC2_PORT = "mpc2-port";
    
	// 普通用户可见性
	public static final int OUTERUSER_INVISIBLE = 1;
	/**
	 * Visibility uses 1 and 2; 1 is also DELETE_MEMBER and 2 is also SET_MANAGER, so keep the
	 * checks separate.
	 */
	public static final int OUTERUSER_VISIBLE = 2;
	
	// 选择群成员浏览或删除
	public static final int BROWSE_MEMBER = 0;
	/**
	 * BROWSE_MEMBER and DELETE_MEMBER (0 and 1) select the mode of the member-choice screen.
	 */
	public static final int DELETE_MEMBER = 1;
	
	
	//结束Activity标志码
	public static final int FINISHACTIVITY = 30;	
	
	/* 改变群成员角色对应操作 */
	public static final int SET_MANAGER = 2;// 设为管理员
	/**
	 * Role-change codes 2 and 3 overlap OUTERUSER_VISIBLE and the other small codes in value.
	 */
	public static final int TRANSFER_OWNER = 3;// 转让群主

	/**
	 * Consecutive codes 35 to 37 mark member choice, forward-target choice and sharing from
	 * another app.
	 */
	public static final int CHOSEMEMBERMODE = 35;	//选择群聊成员对应标志码
	public static final int CHOSETRANSMIT = 36;	//选择转发目标联系人对应标志码
	public static final int THIRTPARTTRANSMIT = 37; //分享其它应用的消息
	
    /**
     * 加上包名的Action，context为空时返回不带包名的Action
     * @param p_context
     * @return
     */
    public static String getSessionTimeOutReceiverAction(Context p_context) {
        // Example: for package "a.b" this returns "a.b.SESSION_TIME_OUT_RECEIVER_ACTION"; with a
        // null context it returns the bare string, which equals SESSION_TIME_OUT_RECEIVER_ACTION.
        // Every getter below follows the same pattern.
        String result = "SESSION_TIME_OUT_RECEIVER_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".SESSION_TIME_OUT_RECEIVER_ACTION";
        }
        return result;
    }
    public static String getClearMessageAction(Context p_context) {
        String result = "CLEAR_MESSAGE_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".CLEAR_MESSAGE_ACTION";
        }
        return result;
    }
    public static String getUpdateChatlistReceiverAction(Context p_context) {
        String result = "UPDATE_CHATLIST_RECEIVER_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".UPDATE_CHATLIST_RECEIVER_ACTION";
        }
        return result;
    }
    public static String getCloseChatReceiverAction(Context p_context) {
        String result = "CLOSE_CHAT_RECEIVER_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".CLOSE_CHAT_RECEIVER_ACTION";
        }
        return result;
    }
    public static String getNoticeServiceAction(Context p_context) {
        // The suffix is "NOTICE_SERVICE", matching the value of NOTICE_SERVICE_ACTION rather than
        // its name.
        String result = "NOTICE_SERVICE";
        if (p_context != null) {
            result = p_context.getPackageName() + ".NOTICE_SERVICE";
        }
        return result;
    }
    public static String getStartPlayVoiceReceiverAction(Context p_context) {
        // The suffix is "START_PLAY_VOICE_ACTION", the value of START_PLAY_VOICE_RECEIVER_ACTION,
        // not that constant's name.
        String result = "START_PLAY_VOICE_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".START_PLAY_VOICE_ACTION";
        }
        return result;
    }
    public static String getUpdateUnreadNumAction(Context p_context) {
        String result = "UPDATE_UNREAD_NUM_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".UPDATE_UNREAD_NUM_ACTION";
        }
        return result;
    }
    public static String getSendExpandMessageAction(Context p_context) {
        String result = "SEND_EXPAND_MESSAGE_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".SEND_EXPAND_MESSAGE_ACTION";
        }
        return result;
    }
    public static String getSetCurrentFragmentAction(Context p_context) {
        String result = "SET_CURRENT_FRAGMENT_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".SET_CURRENT_FRAGMENT_ACTION";
        }
        return result;
    }
    
    public static String getWcUpdateAction(Context p_context) {
        String result = "WC_UPDATE_ACTION";
        if (p_context != null) {
            result = p_context.getPackageName() + ".WC_UPDATE_ACTION";
        }
        return result;
    }
    
    public static String getWcUpdateAction2(Context p_context) {
        String result = "WC_UPDATE_ACTION2";
        if (p_context != null) {
            result = p_context.getPackageName() + ".WC_UPDATE_ACTION2";
        }
        return result;
    }
    
    public static String getAppstoreWebActivityAction(Context p_context) {
        String result = "SET_APPBAR_SHOW";
        if (p_context != null) {
            result = p_context.getPackageName() + ".SET_APPBAR_SHOW";
        }
        return result;
    }


    /**
     * Activity request codes 50 to 54 for media, file and card pickers, kept apart from the flag
     * codes above.
     */
    public static final int REQUEST_CHOOSE_IMAGE = 50;//选择本地图片
    public static final int REQUEST_TAKE_PHOTO = 51;//拍照
    public static final int REQUEST_CHOOSE_FILE = 52;//选择文件
	public static final int REQUEST_RECORD_VIDEO = 53;//捕获视频
    public static final int REQUEST_RECORD_NAME = 54;//名片分享


    /**
     * One global tag used for logging.
     */
    public static final String ICOLLEAGUE2_TAG = "icolleague2.TAG";//全局tag

}
