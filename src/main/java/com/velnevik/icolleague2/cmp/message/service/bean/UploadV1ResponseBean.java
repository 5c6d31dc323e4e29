package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * Upload response whose data is an object linking the upload to its message.
 */
public class UploadV1ResponseBean {

    /**
     * success : true
     * code : 200
     * message : 文件上传成功
     * data : {"attachId":"27aed66fed084b66bf888a61c01e9706","msgId":"1606231651EC152ZRU","tempId":"aaaaa","md5":"c072955ef8a22b88af98c646dff4c63b","chatId":"Pc4ded0a30c25c5d01dc640029414006a","userType":"self"}
     */

    public boolean success;
    public String code;
    public String message;
    public Data data;

    /**
     * This is an inner class, not a static one. The sample's userType has no field, so it is
     * dropped when parsed.
     */
    public class Data {
        /**
         * attachId : 27aed66fed084b66bf888a61c01e9706
         * msgId : 1606231651EC152ZRU
         * tempId : aaaaa
         * md5 : c072955ef8a22b88af98c646dff4c63b
         * chatId : Pc4ded0a30c25c5d01dc640029414006a
         * userType : self
         */

        public String attachId;
        public String msgId;
        /**
         * tempId matches the client's temporary id, which pairs the upload with the pending
         * message.
         */
        public String tempId;
        public String md5;
        public String chatId;

    }

}
