/*
 * Holds a contact-list response: a success flag, a total count, a message and a list of contacts.
 * Each contact has identity, phone, email, department and status fields, plus sortKey, showIndex
 * and pinYin for lettered list display.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class CommonContactBean {

    public boolean success;
    public int total;
    public String message;
    public List<CommonContactEntity> data;



    public static class CommonContactEntity {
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


       /**
        * Display state for lettered lists; it is held on the entity alongside the data fields.
        */
       public boolean showIndex;
       public String sex;
       public String pinYin;
    }

}
