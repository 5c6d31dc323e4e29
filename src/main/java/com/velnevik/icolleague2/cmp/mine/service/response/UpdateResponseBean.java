/*
 * Update-check reply: code, message and result strings plus a Data block holding the new version,
 * the update and force flags, the download URL and the notes.
 */
package com.velnevik.icolleague2.cmp.mine.service.response;

public class UpdateResponseBean {
    public String code;
    public String message;
    public String result;
    public Data data;

    public class Data {
        public String appVersion;
        public boolean updatable;//true 有更新   false没有更新
        public boolean forceUpdate;//true 强制升级
        public String url;
        public String updateInfo;
    }

}
