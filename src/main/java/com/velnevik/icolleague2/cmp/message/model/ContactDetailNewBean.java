/*
 * Public-field holder pairing a success flag and a total with one nested DataEntity of contact
 * details. It is serializable as a whole because both classes implement Serializable.
 */
package com.velnevik.icolleague2.cmp.message.model;

import java.io.Serializable;

public class ContactDetailNewBean implements Serializable{
	public DataEntity data;
	public boolean success;
	public int total;

	/**
	 * Being static, DataEntity can be created and serialized without an outer instance.
	 */
	public static class DataEntity implements Serializable{
		public String cellphone;
		public String deptId;
		public String deptName;
		public String fax;
		public String fdOrder;
		public String fixNo;
		public String innerNo;
		public String jobNo;
		public String msn;
		public String email;
		public String officeAddress;
		public String sex;
		public String teamNo;

		public String qq;
		public String pinYin;
		public String joyNo;

		/**
		 * Kept as a raw int here, not as the ActiveStatus enum.
		 */
		public int activeStatus;
		public long lastAction;
		public String familyAddress;
		public String familyPhone;
		public String sortKey;
		public String userCode;
		public String userId;
		public String userName;
		public int contactStatus;
		public int friendStatus; //关注状态
		public String birthday; //生日
		public int userStatus; //用户状态
		public String home_address;
	}
}
