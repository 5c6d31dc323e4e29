/*
 * Holds a contact search response: a success flag, a total and a list of matching users with
 * contact, department and status fields plus sortKey and pinYin.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.ArrayList;

public class SearchContactBean {

    public boolean success;
    public int total;
    public ArrayList<DataEntity> data;

    public static class DataEntity {
        public String userCode;
        public String sortKey;
        public String userId;
        public String userName;
        public String cellphone;
        public String position;
        public String fixNo;
        public String email;
        public long lastAction;
        public String deptId;
        public String deptName;
        public int friendStatus;
        public int activeStatus;
        public int userStatus;
        public String pinYin;
    }
}
