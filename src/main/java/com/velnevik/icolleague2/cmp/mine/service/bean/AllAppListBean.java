/*
 * Plain data holder for a categorized application list: a result and message wrap a list of
 * categories, and each category carries display fields plus its own list of first-level app
 * entries. There is no logic; every field is public and is read or set directly.
 */
package com.velnevik.icolleague2.cmp.mine.service.bean;

import java.util.List;

/**
 * 全部应用的应用列表的解析类
 */

public class AllAppListBean {

    public String result;
    public String message;
    public List<CategoryListEntity> categoryList;

    /**
     * One category; its remark, name and icon describe the group, and its apps sit in
     * oneLevelAppList.
     */
    public static class CategoryListEntity {

        public String remark;
        public String name;
        public String icoUrl;
        public List<OneLevelAppListEntity> oneLevelAppList;

        /**
         * One app entry, mixing app and module identity with version, install, status and size
         * data.
         */
        public static class OneLevelAppListEntity {

            public String appName;
            public String appCode;
            public String appIco;
            public String version;
            public String moduleName;
            public String moduleIco;
            public int status;
            public String installUrl;
            public String moduleCode;
            public String clientAppVersion;
            public int size;
            public int moduleId;
            public String publishTime;
            public int appType;
            public int installAmount;
            public String isDefaultAttion;
            public boolean isReceiveMsg;
        }
    }
}
