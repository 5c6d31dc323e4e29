/*
 * Serializable data holder for one working-circle notice message, with public mutable fields; the
 * read flag is an int and date a long.
 */
package com.velnevik.icolleague2.cmp.workingcircle.model;

import java.io.Serializable;

/**
 * 模型类;<br/>
 */

public class WCNoticeMsgVo implements Serializable {

    public int id;
    //群ID
    public int wcId;
    //记录当前操作
    public String type;

    public String content;

    public String title;

    public int verify;

    public long date;
    //创建者
    public int createBy;

    public String wcName;
    //未读消息数
    public int noticeCount;

    public int read;

    public long msgId;

    public String chatId;


}
