/*
 * Gson target for the full app list response: a result and message, then categories that each hold
 * a name and a list of app entries, which NetWorkProcesser flattens into app and module rows.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.util.List;

/**
 * 描述：所有应用列表实体类.
 *
 */
public class AllAppListBean {

    /**
     * result : success
     * message :
     * categoryList : [{"oneLevelAppList":[{"isReceiveMsg":false,"appType":0,"appCode":"10252","clientAppVersion":"string","version":"string","appName":"我的外援","moduleId":68,"moduleCode":"1","installAmount":100,"moduleName":"我的外援","status":0,"publishTime":"string","size":100,"isDefaultAttion":"0","alias":"应用别名"}],"name":"业务人力","remark":"备注"}]
     */

    public String result;
    public String message;
    public List<CategoryListEntity> categoryList;

    /**
     * A category; its name becomes the appTypeName of every app listed in it.
     */
    public static class CategoryListEntity {
        /**
         * oneLevelAppList : [{"isReceiveMsg":false,"appType":0,"appCode":"10252","clientAppVersion":"string","version":"string","appName":"我的外援","moduleId":68,"moduleCode":"1","installAmount":100,"moduleName":"我的外援","status":0,"publishTime":"string","size":100,"isDefaultAttion":"0","alias":"应用别名"}]
         * name : 业务人力
         * remark : 备注
         */

        public String name;
        public String remark;
        public String icoUrl;
        public List<OneLevelAppListEntity> oneLevelAppList;

        /**
         * One app entry; fields are filled by matching JSON keys, and absent numbers stay 0,
         * absent strings null.
         */
        public static class OneLevelAppListEntity {
            /**
             * isReceiveMsg : false
             * appType : 0
             * appCode : 10252
             * clientAppVersion : string
             * version : string
             * appName : 我的外援
             * moduleId : 68
             * moduleCode : 1
             * installAmount : 100
             * moduleName : 我的外援
             * status : 0
             * publishTime : string
             * size : 100
             * isDefaultAttion : 0
             * alias : 应用别名
             */

            public boolean isReceiveMsg;
            public int appType;
            public String appCode;
            public String clientAppVersion;
            public String version;
            public String appName;
            /**
             * Converted to a string and used as the module key when modules are deduplicated.
             */
            public int moduleId;
            public String moduleCode;
            public int installAmount;
            public String appIco;
            /**
             * Copied into both icoUrl and moduleIco of the resulting AppBean.
             */
            public String moduleIco;
            public String moduleName;
            public int status;
            public String publishTime;
            public long size;
            public String installUrl;
            /**
             * Kept as text, as in the sample value "0".
             */
            public String isDefaultAttion;
        }
    }
}
