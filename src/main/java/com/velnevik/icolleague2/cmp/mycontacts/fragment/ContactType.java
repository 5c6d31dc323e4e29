/*
 * Numeric codes for contact categories; getVal gives the int compared with fragment arguments and
 * passed to addItem.
 */
package com.velnevik.icolleague2.cmp.mycontacts.fragment;

public enum  ContactType {
    COMMON_USE(1),//常用联系人
    DEPARTMENT(2),//组织结构
    GROUP(3),// 工作组
    CATALOGUE(4),// 沟通组
    COMMON_DEP(5);// 常用部门
    private int val;

    public int getVal() {
        return val;
    }

    ContactType(int val) {
        this.val = val;
    }
}
