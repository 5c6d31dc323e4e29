/*
 * Read-only, serializable entry of an organization tree. type tells a department (1) from a person
 * (2), organizeId holds the matching id, and sortKey holds the letter used for ordering; the class
 * has getters only.
 */
package com.velnevik.icolleague2.cmp.mycontacts.model;

import java.io.Serializable;

/**
 * 组织结构中的一项：type 1 为部门（number 为人数），2 为人员
 */
public class OrganizeVo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int type;				//1 部门 2 人员
	private String organizeId;		//部门id或用户id
	private String name;			//名称
	private String number;			//部门人数
	private String sortKey;			//排序字母

	public int getType() {
		return type;
	}

	public String getOrganizeId() {
		return organizeId;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public String getSortKey() {
		return sortKey;
	}
}
