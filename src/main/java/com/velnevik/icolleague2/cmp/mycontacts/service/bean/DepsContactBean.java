/*
 * Holds one department's response: a success flag, a total and data with the department name and
 * its users. Each user has contact and status fields, plus sortKey, pinYin, showIndex and fdOrder
 * for ordered, lettered display.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class DepsContactBean {

    public boolean success;
    public DataEntity data;
    public int total;


    public static class DataEntity {
        public String deptName;
        public List<UserListEntity> userList;


        public static class UserListEntity {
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
            public boolean showIndex;
            public String pinYin;
            public String fdOrder;
        }
    }


}
