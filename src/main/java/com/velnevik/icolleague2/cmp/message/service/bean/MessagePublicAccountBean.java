/*
 * Holds one public-account article: message id, summary, picture, title and link.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

public class MessagePublicAccountBean {


    public String msgId;

    public String summary;
    public String picUrl;
    public String title;
    public String url;
}
