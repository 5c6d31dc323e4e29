/*
 * Holds a contacts page: people, departments, a title and allList, a combined list typed as
 * DPEntity that can hold both kinds. Only allList is created by the constructor, so personList and
 * deptList stay null until assigned.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.ArrayList;
import java.util.List;

public class ContactsListBean {

    public List<PersonListEntity> personList;
    public List<DeptListEntity> deptList;
    public String title;
    public List<DPEntity> allList;


    public ContactsListBean() {
        allList = new ArrayList<>();
    }

    public class BaseContactEntity {

    }

    //全体成员
    public class PersonListEntity extends DPEntity {
        public String imgUrl;
        public String position;
        public String userId;
        public String dept;
        public String department;
        public String phone;
        public String mphone;
        public String name;
        public String sex;
        public String unid;

    }

    //部门
    public class DeptListEntity extends DPEntity {
        public String id;
        public String deptName;
    }

    /**
     * Base for people and departments, with a pinyin index letter and a flag for whether a row
     * shows the letter header.
     */
    public class DPEntity{
        public String pinyinIndex;
        public boolean isShowIndex;
    }
}
