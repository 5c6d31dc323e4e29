package com.velnevik.icolleague2.cmp.mycontacts.util;

/**
 * 时间显示：与沟通模块的时间工具同一实现（getChatTime 等继承自 cmp.message.service.util.TimeUtil）
 */
public class TimeUtil extends com.velnevik.icolleague2.cmp.message.service.util.TimeUtil {
}
