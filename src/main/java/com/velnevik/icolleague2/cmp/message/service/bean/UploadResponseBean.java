package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * Upload response. data holds the attachment id as a string.
 */
public class UploadResponseBean {

    /**
     * success : true
     * code : 200
     * message : 上传文件成功
     * data : 402880eb58a8e4430158b55164dd0e96
     */

    public boolean success;
    public String code;
    public String message;
    public String data;
}
