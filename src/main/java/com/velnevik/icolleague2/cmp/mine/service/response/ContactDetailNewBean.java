/*
 * Serializable holder for a contact-detail reply: a success flag and a total count wrap one
 * DataEntity with the person's identity, department, phone numbers, messaging handles, dates and
 * status codes.
 */
package com.velnevik.icolleague2.cmp.mine.service.response;

import java.io.Serializable;

public class ContactDetailNewBean implements Serializable {

    public boolean success;
    public int total;
    public DataEntity data;


    /**
     * Also Serializable, so the whole bean can go through Java serialization; the status fields
     * are plain ints whose values are not checked here.
     */
    public static class DataEntity implements Serializable {
        public String userId;
        public String deptId;
        public String userCode;
        public String userName;
        public String deptName;
        public String cellphone;
        public String fixNo;
        public String innerNo;
        public String jobNo;
        public String sex;
        public String pinYin;
        public String email;
        public String qq;
        public String fax;
        public String msn;
        public String familyPhone;
        public String teamNo;
        public String birthday;
        public String joyNo;
        public long lastAction;
        public int userStatus;
        public int contactStatus;
        public int activeStatus;
        public String fdOrder;
        public String sortKey;
        public int friendStatus;

    }
}
