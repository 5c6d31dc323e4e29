/*
 * Holds a contacts response with a success flag, a total and data holding user, department and
 * mixed contact lists. expand, title and showArrow sit beside the data for display. The empty
 * ContactList base lets users and departments go into one contactList.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.ArrayList;

/**
 * 获取通讯录的联系人集合
 */

public class ContactsListNewBean {


    public boolean success;
    public ContactEntity data;
    public int total;
    public boolean expand;
    public String title;
    public boolean showArrow;

    public static class ContactEntity {
        public ArrayList<UserListEntity> userList;
        public ArrayList<DeptListEntity> deptList;
        public ArrayList<ContactList> contactList;

        /**
         * Empty base type; UserListEntity and DeptListEntity both extend it, so contactList can
         * mix them.
         */
        public static class ContactList {

        }

        public static class UserListEntity extends ContactList{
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

        public static class DeptListEntity extends ContactList{
            public int memberSize;
            public long lastAction;
            public String deptName;
            /**
             * Boxed Boolean, so it can be null as well as true or false.
             */
            public Boolean isShow;
            public String deptId;
            public int staffMembers;
            public int status;
            public String fdOrder;
        }
    }

}
