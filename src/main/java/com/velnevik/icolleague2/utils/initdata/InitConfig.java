/*
 * Holds, for the whole process, the settings that ParseXmlFile.parseXml reads from
 * init-android.xml, reached through the synchronized, lazily created getInstance.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.util.ArrayList;
import java.util.List;

public class InitConfig {
    private static InitConfig instance;
    public String version;//xml文档版本号
    public String companyName;//公司名称
    public String defaultAppMessage;//默认消息提醒内容
    public String topDataUrl;//工作台顶部数据请求
    public String xmasBizPara;//应用商店传递的bizPara参数
    public String loginStyle;//登录方式
    public String watermarkBgColor;//水印背景颜色
    public String watermarkTextColor;//水印文字颜色
    public boolean watermarkOn;//水印打开，true,false
    public String browserNavHidden;//浏览器隐藏导航栏
    public String appStoreBrowserNavHidden;//应用商店中浏览器隐藏导航栏

    //本地应用
    public List<ConfigModel> modelValue = new ArrayList<>();
    public List<TopItem> topList = new ArrayList<>();
    public DisplayBoard displayBoard = new DisplayBoard();
    /**
     * Unlike the lists created up front, this and mChooseContactList stay null until their
     * contacts elements have been parsed.
     */
    public List<ContactsNav> contactList;
    public List<ContactsNav> mChooseContactList;
    public List<MineItem> mineList = new ArrayList<>();
    public List<SystemSetupItem> systemSetuList = new ArrayList<>();
    public List<PinItem> pinList = new ArrayList<>();

    public static synchronized InitConfig getInstance() {
        if (instance == null) {
            instance = new InitConfig();
        }
        return instance;
    }

    /**
     * Clears only the module, top and system-setup lists, in place. Because parseXml assigns new
     * list objects, a list reference taken before the last parse is not affected by this call.
     */
    public void clear() {
        modelValue.clear();
        topList.clear();
        systemSetuList.clear();
    }

}
