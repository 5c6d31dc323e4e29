/*
 * Maps the carousel JSON: a data array whose entries carry an image address, a summary and a
 * target address, all with getters only.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.util.List;

/**
 * 跑马灯（工作台轮播图）数据，取自 display-board 地址返回的 JSON：{"data":[{"imgUrl","summary","targetUrl"}]}
 */
public class PmdDataBean {

    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Static, so a parser can create entries without an outer instance; getData returns null when
     * the array is absent.
     */
    public static class DataEntity {
        private String imgUrl;
        private String summary;
        private String targetUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getSummary() {
            return summary;
        }

        public String getTargetUrl() {
            return targetUrl;
        }
    }
}
