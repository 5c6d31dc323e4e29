package com.velnevik.emotion;

/**
 * <功能详细描述>表情显示在那些列表中的枚举类型
 * 
 *
 */
public enum EmotionType {
    /**
     * 消息列表
     */
    MESSAGE_LIST,
    /**
     * 聊天列表
     */
    CHAT_LIST,
    /**
     * 表情键盘
     */
    FACE_KEYBOARD,
    /**
     * 消息提示界面
     */
    MESSAGE_TIP,
}
