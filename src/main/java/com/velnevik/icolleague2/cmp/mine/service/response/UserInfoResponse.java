/*
 * Holds a list of user profiles, each a Serializable UserInfo made only of strings for contact
 * details, addresses, department, position, signature and last-change data.
 */
package com.velnevik.icolleague2.cmp.mine.service.response;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoResponse {
    public ArrayList<UserInfo> dataList;
    
    /**
     * UserInfo is an inner, non-static class, so creating one with new needs an enclosing
     * UserInfoResponse instance.
     */
    public class UserInfo implements Serializable{
   	 private static final long serialVersionUID = 1073889260907315517L;
   	 	public String level;
   	 	public String number;
   	 	public String imgUrl;
   	    public String dept;
        public String position;
        public String name;
        public String sex;
        public String phone;
        public String email;
        public String officePhone;
        public String mainPhone;
        public String birthday;
        public String qq;
        public String familyAddress;
        public String familyPhone;
        public String officeAddress;
        public String postcode;
        public String homePostCode;
        public String remark;//个性签名
        public String document;
        public String like;
        public String resume;
        public String createTime;//最后修改的时间
        public String creater;
    }
}
