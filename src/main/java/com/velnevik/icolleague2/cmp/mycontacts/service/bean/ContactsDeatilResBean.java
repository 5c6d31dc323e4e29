/*
 * Holds a list of contact detail records. Their fields carry Chinese names, and code that maps
 * fields by name must use those names exactly.
 */
package com.velnevik.icolleague2.cmp.mycontacts.service.bean;

import java.util.List;

public class ContactsDeatilResBean{

    public List<DataListEntity> dataList;

    /**
     * A non-static inner class, so an instance needs an enclosing ContactsListBean.
     */
    public class DataListEntity {
        public String imgUrl;
        public String 姓名;
        public String 单位地址;
        public String 级别;
        public String 公司邮箱;
        public String 办公电话;
        public String 单位邮编;
        public String 性别;
        public String 职务;
        public String 所在部门;
        public String 出生年月;
        public String MSN;
        public String 手机;
        public String 家庭电话;
        public String 家庭邮编;
        public String 家庭地址;
        public String 备注;
    }
}
