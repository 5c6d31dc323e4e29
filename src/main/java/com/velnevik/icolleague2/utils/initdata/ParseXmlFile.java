/*
 * Loads init-android.xml with dom4j, using the copy in the app's files directory if there is one
 * and the packaged assets copy if not. checkXmlVersion refreshes the cached copy from assets when
 * the assets version is equal or newer and then calls parseXml. parseXml pushes each section into
 * the InitConfig singleton and a few colours into CacheUtil. parseXiaoYuXml and
 * parseChatMoreItemXml read the same file again on every call and return their results instead of
 * storing them. Every method catches Exception and only prints it, so a failure leaves partial
 * results instead of reaching the caller.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ParseXmlFile {

    /**
     * 将assets下的init-android.xml与已缓存文件比较版本号，必要时覆盖缓存文件并重新解析
     */
    public void checkXmlVersion(Context context) {
        SAXReader reader = new SAXReader();
        String fileName = "init-android.xml";
        File f = new File(context.getFilesDir(), fileName);
        InputStream inputStream = null;
        String assetsVer = "";
        String cacheVer = "";

        try {
            // If there is no cached copy, this method does nothing, not even parse; in that case
            // parseXml reads the assets copy directly.
            if (f.exists()) {//已存在该初始化文件
                // An empty or missing version on the cached copy, or a cached file that fails to
                // parse, also skips the refresh.
                cacheVer = getAssetsInitXmlVersion(context, f);
                if (!TextUtils.isEmpty(cacheVer)) {
                    inputStream = context.getResources().getAssets().open(fileName);
                    Document document = reader.read(inputStream);
                    Element root = document.getRootElement();
                    assetsVer = root.attributeValue("version");
                    // Both versions need at least three dot-separated numeric parts; fewer parts,
                    // a non-number or a null assets version throws, and the refresh is skipped.
                    // Parts after the third are ignored.
                    String[] oldVer = cacheVer.split("\\.");
                    String[] checkVer = assetsVer.split("\\.");
                    // assets中的版本号（按段依次比较）不低于缓存版本时才覆盖
                    int major = Integer.compare(Integer.parseInt(checkVer[0]), Integer.parseInt(oldVer[0]));
                    int minor = Integer.compare(Integer.parseInt(checkVer[1]), Integer.parseInt(oldVer[1]));
                    int patch = Integer.compare(Integer.parseInt(checkVer[2]), Integer.parseInt(oldVer[2]));
                    // The parts compare as integers: cache 1.2.9 against assets 1.2.10 gives major
                    // 0, minor 0, patch 1 and copies, where a string comparison would not. Assets
                    // 1.2.8 gives patch -1 and skips. Equal versions give all zeros and still copy
                    // and parse again.
                    if (major > 0 || (major == 0 && (minor > 0 || (minor == 0 && patch >= 0)))) {

                        // 删除旧版本 新版本覆盖
                        f.delete();
                        // The assets file is opened again for the copy; neither stream is closed
                        // if a write fails.
                        inputStream = context.getResources().getAssets().open(fileName);
                        FileOutputStream fos = new FileOutputStream(f);
                        // Copies in 1024-byte chunks, writing only len bytes so that a short final
                        // read adds no stale buffer bytes.
                        byte[] bytes = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(bytes)) != -1) {
                            fos.write(bytes, 0, len);
                        }
                        fos.flush();
                        fos.close();

                        // Parsing happens only after a completed copy, so InitConfig reflects the
                        // newly cached file.
                        parseXml(context);
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取指定初始化文件的版本号
     */
    public String getAssetsInitXmlVersion(Context context, File file) {

        InputStream inputStream = null;
        String assetsVer = "";
        SAXReader reader = new SAXReader();
        try {
            // Reads the file passed in, not the asset; a missing file or a parse error yields the
            // empty string.
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                Document document = reader.read(inputStream);
                Element root = document.getRootElement();
                // attributeValue gives null when the root has no version attribute, and
                // checkXmlVersion's TextUtils.isEmpty treats null and empty alike.
                assetsVer = root.attributeValue("version");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return assetsVer;
    }

    /**
     * 解析init-android.xml文件
     */
    public void parseXml(Context context) {

        SAXReader reader = new SAXReader();
        InputStream inputStream;

        try {
            // The same lookup, cached copy first and bundled asset second, is repeated in
            // parseXiaoYuXml and parseChatMoreItemXml.
            File f = new File(context.getFilesDir(), "init-android.xml");
            if (f.exists()) {
                inputStream = new FileInputStream(f);
            } else {
                String fileName = "init-android.xml";
                inputStream = context.getResources().getAssets().open(fileName);
            }
            // Every section below is optional; when one is absent, its InitConfig fields keep
            // their earlier values.
            Document document = reader.read(inputStream);
            Element root = document.getRootElement();
            InitConfig.getInstance().version = root.attributeValue("version");//设置版本号
            // 模块设置
            Element moduleEle = root.element("module");
            // Builds a new list and assigns it after the loop, so a repeated parse replaces
            // entries instead of appending them; a module with no item children gives an empty
            // list.
            if (moduleEle != null) {
                List<Element> items = moduleEle.elements("item");
                List<ConfigModel> models = new ArrayList<>();
                for (Element ele : items) {
                    ConfigModel model = new ConfigModel();
                    model.modelId = ele.attributeValue("id");
                    model.title = ele.attributeValue("title");
                    model.ico = ele.attributeValue("ico");
                    model.entry = ele.attributeValue("entry");
                    // In the XML the colour attributes are textNorColor and textCheckColor.
                    model.normalColor = ele.attributeValue("textNorColor");
                    model.checkedColor = ele.attributeValue("textCheckColor");
                    model.defaulturl = ele.attributeValue("defaulturl");
                    // True only for the exact lowercase text true; a missing attribute or TRUE
                    // gives false.
                    model.defaultShow = TextUtils.equals("true", ele.attributeValue("defaultshow"));
                    models.add(model);
                }
                InitConfig.getInstance().modelValue = models;
            }

            //消息页面
            Element chatEle = root.element("chat");
            if (chatEle != null) {
                Element topItems = chatEle.element("top-item");
                if (topItems != null) {
                    // These two values come from attributes on top-item itself, not from its
                    // t-item children.
                    InitConfig.getInstance().topDataUrl = topItems.attributeValue("data-url");//工作台顶部数据请求
                    InitConfig.getInstance().xmasBizPara = topItems.attributeValue("xmas-biz-para");//bizpara

                    List<Element> topItem = topItems.elements("t-item");
                    List<TopItem> topList = new ArrayList<>();
                    for (Element ele : topItem) {
                        TopItem mTopItem = new TopItem();
                        mTopItem.title = ele.attributeValue("title");
                        mTopItem.icon = ele.attributeValue("icon");
                        mTopItem.bage = ele.attributeValue("bage");
                        mTopItem.content = ele.attributeValue("content");
                        mTopItem.optionalType = ele.attributeValue("optional-type");
                        mTopItem.optionalPara = ele.attributeValue("optional-para");
                        topList.add(mTopItem);
                    }
                    InitConfig.getInstance().topList = topList;
                }

                // default-item must contain app-message; without it the next call throws, and the
                // catch skips every later section.
                Element defaultItems = chatEle.element("default-item");
                if (defaultItems != null) {
                    Element appMessage = defaultItems.element("app-message");
                    InitConfig.getInstance().defaultAppMessage = appMessage.attributeValue("title");
                }
            }

            //通讯录
            Element contactsEle = root.element("contacts");
            if (contactsEle != null) {
                // A missing company-name child gives null, which replaces any earlier companyName.
                InitConfig.getInstance().companyName = contactsEle.elementText("company-name");
                Element contactItems = contactsEle.element("contacts-navigation");
                if (contactItems != null) {
                    List<Element> contactItem = contactItems.elements("c-item");
                    List<ContactsNav> contactList = new ArrayList<>();
                    for (Element ele : contactItem) {
                        ContactsNav mContactItem = new ContactsNav();
                        mContactItem.title = ele.attributeValue("title");
                        mContactItem.icon = ele.attributeValue("icon");
                        mContactItem.id = ele.attributeValue("id");
                        contactList.add(mContactItem);
                    }
                    InitConfig.getInstance().contactList = contactList;
                }
                Element chooseContactItems = contactsEle.element("contacts-choice-navigation");
                if (chooseContactItems != null) {
                    List<Element> chooseContactItem = chooseContactItems.elements("c-item");
                    List<ContactsNav> cContactList = new ArrayList<>();
                    for (Element ele : chooseContactItem) {
                        ContactsNav mContactItem = new ContactsNav();
                        mContactItem.title = ele.attributeValue("title");
                        mContactItem.icon = ele.attributeValue("icon");
                        mContactItem.id = ele.attributeValue("id");
                        cContactList.add(mContactItem);
                    }
                    InitConfig.getInstance().mChooseContactList = cContactList;
                }
            }

            //水印设置
            Element watermarkEle = root.element("ic-watermark");
            if (watermarkEle != null) {
                // On only when the text of the on element is exactly 1; a missing element gives
                // null, which compares false.
                InitConfig.getInstance().watermarkOn = TextUtils.equals(watermarkEle.elementText("on"), "1");
                InitConfig.getInstance().watermarkBgColor = watermarkEle.elementText("watermarkBgColor");
                InitConfig.getInstance().watermarkTextColor = watermarkEle.elementText("watermarkTextColor");
            }
            //浏览器设置
            Element browser = root.element("browser");
            if (browser != null){
                // browser must have a navigation child or this throws; hidden is kept as raw text,
                // not as a boolean.
                InitConfig.getInstance().browserNavHidden = browser.element("navigation").attributeValue("hidden");
            }

            //应用商店设置
            Element appStoreEle = root.element("appstore");
            if (appStoreEle != null) {
                // The whole DisplayBoard is replaced, so attributes absent from the new element
                // become null instead of keeping older values.
                Element display = appStoreEle.element("display-board");
                if (display != null) {
                    DisplayBoard mDisplayBoard = new DisplayBoard();
                    mDisplayBoard.position = display.attributeValue("position");
                    mDisplayBoard.speed = display.attributeValue("speed");
                    mDisplayBoard.positionWith = display.attributeValue("position-with");
                    mDisplayBoard.positionHight = display.attributeValue("position-hight");
                    mDisplayBoard.requstUrl = display.attributeValue("requstUrl");
                    InitConfig.getInstance().displayBoard = mDisplayBoard;
                }
                Element appBrowser = appStoreEle.element("browser");
                if (appBrowser != null){
                    // This navigation setting for the app store is stored apart from the top-level
                    // browser one and has the same need for a navigation child.
                    InitConfig.getInstance().appStoreBrowserNavHidden = appBrowser.element("navigation").attributeValue("hidden");
                }
            }

            //我页面
            Element mineEle = root.element("mine");
            if (mineEle != null) {
                Element mineItems = mineEle.element("custom-item");
                if (mineItems != null) {
                    // These are t-item elements like chat's top items, but under mine/custom-item.
                    List<Element> mineItem = mineItems.elements("t-item");
                    List<MineItem> mineList = new ArrayList<>();
                    for (Element ele : mineItem) {
                        MineItem mimeItem = new MineItem();
                        mimeItem.title = ele.attributeValue("title");
                        mimeItem.icon = ele.attributeValue("icon");
                        mimeItem.optionalType = ele.attributeValue("optional-type");
                        mimeItem.optionalPara = ele.attributeValue("optional-para");
                        mineList.add(mimeItem);
                    }
                    InitConfig.getInstance().mineList = mineList;
                }
            }

            //系统设置
            Element systemSetupEle = root.element("system-setup");
            if (systemSetupEle != null) {
                Element systemItems = systemSetupEle.element("custom-item");
                if (systemItems != null) {
                    List<Element> sysItem = systemItems.elements("s-item");
                    List<SystemSetupItem> sysList = new ArrayList<>();
                    for (Element ele : sysItem) {
                        SystemSetupItem sysItem1 = new SystemSetupItem();
                        sysItem1.title = ele.attributeValue("title");
                        sysItem1.icon = ele.attributeValue("icon");
                        sysItem1.optionalType = ele.attributeValue("optional-type");
                        sysItem1.optionalPara = ele.attributeValue("optional-para");
                        sysItem1.value = ele.attributeValue("value");
                        sysList.add(sysItem1);
                    }
                    InitConfig.getInstance().systemSetuList = sysList;
                }
            }

            //顶部导航
            Element topNavi = root.element("top-navigation");
            if (null != topNavi) {
                // Both colours go to CacheUtil under fixed keys, not into InitConfig; a missing
                // child passes null.
                CacheUtil.getInstance().saveAppData("top-text-color", topNavi.elementText("text-color"));
                CacheUtil.getInstance().saveAppData("top-backgroud-color", topNavi.elementText("backgroud-color"));
            }

            Element pinElement = root.element("pin");
            if (null != pinElement){
                // Unlike top-navigation, the pin text colour is saved only when its element
                // exists.
                if (pinElement.element("text-color") != null){
                    CacheUtil.getInstance().saveAppData("pin-text-color", pinElement.elementText("text-color"));
                }
                List<Element> pinItems = pinElement.elements("item");
                if (pinElement != null) {
                    // pinList is replaced whenever a pin element exists, and becomes empty if pin
                    // has no item children.
                    List<PinItem> pinItemList = new ArrayList<>();
                    for (Element item : pinItems) {
                        PinItem pinItem = new PinItem();
                        pinItem.id = item.attributeValue("id");
                        pinItem.defaultValue = item.attributeValue("default");
                        pinItemList.add(pinItem);
                    }
                    InitConfig.getInstance().pinList = pinItemList;
                }

            }

        } catch (Exception e) {
            // Sections applied before a failure stay applied; later ones keep their earlier
            // values.
            e.printStackTrace();

        }
    }

    /**
     * Reads the xiaoyu section on every call and returns a new bean without storing it; the result
     * is null when there is no xiaoyu element or when reading fails before that point.
     */
    public XiaoYuDataBean parseXiaoYuXml(Context context) {

        XiaoYuDataBean mXiaoYuDataBean = null;
        SAXReader reader = new SAXReader();
        InputStream inputStream;

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");
            if (f.exists()) {
                inputStream = new FileInputStream(f);
            } else {
                String fileName = "init-android.xml";
                inputStream = context.getResources().getAssets().open(fileName);
            }
            Document document = reader.read(inputStream);
            Element root = document.getRootElement();
            //小鱼企业id、token（加密存储）
            Element xiaoyuEle = root.element("xiaoyu");
            if (xiaoyuEle != null) {
                mXiaoYuDataBean = new XiaoYuDataBean();
                // If either decrypt call throws, the bean created above is still returned, with
                // the field not yet assigned left null.
                mXiaoYuDataBean.mCompanyKeyId = JQEncrypt.decrypt(xiaoyuEle.elementText("enterprise-id"));
                mXiaoYuDataBean.mCompanyToken = JQEncrypt.decrypt(xiaoyuEle.elementText("enterprise-token"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return mXiaoYuDataBean;
    }

    /**
     * Reads chat-more-items again on each call and leaves InitConfig untouched. Returns null when
     * chat or chat-more-items is missing or reading fails, and an empty list when there are no
     * m-item children.
     */
    public List<ChatMoreItem> parseChatMoreItemXml(Context context) {
        SAXReader reader = new SAXReader();
        InputStream inputStream;
        List<ChatMoreItem> moreList = null;

        try {
            File f = new File(context.getFilesDir(), "init-android.xml");
            if (f.exists()) {
                inputStream = new FileInputStream(f);
            } else {
                String fileName = "init-android.xml";
                inputStream = context.getResources().getAssets().open(fileName);
            }
            Document document = reader.read(inputStream);
            Element root = document.getRootElement();

            //消息页面
            Element chatEle = root.element("chat");
            if (chatEle != null) {
                //更多页面
                Element moreItems = chatEle.element("chat-more-items");
                if (moreItems != null) {
                    List<Element> mItems = moreItems.elements("m-item");
                    ChatMoreItem mMoreItem;
                    // The list is created only once chat-more-items is found, which keeps null
                    // distinct from empty.
                    moreList = new ArrayList<>();
                    for (Element m : mItems) {
                        mMoreItem = new ChatMoreItem();
                        mMoreItem.title = m.attributeValue("title");
                        mMoreItem.id = m.attributeValue("id");
                        moreList.add(mMoreItem);
                    }
                }
            }
        } catch (Exception e) {
            // A failure partway through the loop still returns the entries added so far.
            e.printStackTrace();
        }
        return moreList;
    }
}
