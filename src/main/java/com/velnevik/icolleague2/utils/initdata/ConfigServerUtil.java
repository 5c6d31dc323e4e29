/*
 * Reads a server-settings XML stream with the Android pull parser and writes the text of each
 * recognised element into the shared ServerConfig singleton. The constructor parses straight away,
 * so getInst(InputStream) uses up its stream only when it creates the single instance; later calls
 * return that instance and ignore their argument. Before reading any XML, the parse also empties
 * three lists in InitConfig, and those lists stay empty until ParseXmlFile.parseXml assigns new
 * ones.
 */
package com.velnevik.icolleague2.utils.initdata;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 服务器相关配置管理器类
 *
 */
public class ConfigServerUtil {
    /**
     * Shared instance; it holds no parsed values itself, since they all go into ServerConfig.
     */
    private static ConfigServerUtil configServerUtil;

    /**
     * Construction is the parse: every new instance parses again into the same ServerConfig and
     * InitConfig singletons.
     */
    public ConfigServerUtil(InputStream inStream) {
        buildConfig(inStream);
    }

    /**
     * Once an instance exists, the stream passed in is neither read nor closed, so the caller
     * keeps ownership of it.
     */
    public static ConfigServerUtil getInst(InputStream inStream) {
        if (configServerUtil == null) {
            configServerUtil = new ConfigServerUtil(inStream);
        }
        return configServerUtil;
    }

    public static ConfigServerUtil getInst() {
        if (configServerUtil == null) {
            configServerUtil = new ConfigServerUtil(null);
        }
        return configServerUtil;
    }

    /**
     * 解析服务器配置文件
     */
    public void buildConfig(InputStream inStream) {
        // Runs before any XML is read, so the module, top and system-setup lists are empty even if
        // the stream then fails to parse.
        InitConfig.getInstance().clear();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inStream, "UTF-8");

            // Walks the pull events until END_DOCUMENT; only START_TAG is handled, and text and
            // end-tag events fall through the switch.
            for (int i = xmlPullParser.getEventType(); i != XmlPullParser.END_DOCUMENT; i = xmlPullParser
                    .next()) {
                switch (i) {
                    case XmlPullParser.START_TAG:
                        Log.i("buildConfig", xmlPullParser.getName());
                        // Names are lowercased before comparison, so NET-TYPE and net-type both
                        // match, and nesting is ignored, so a matching name at any depth is taken.
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("net-type")) {
                            // nextText returns the element's text and leaves the parser on its
                            // END_TAG, so the checks that follow still see this name and cannot
                            // match again. A repeated tag overwrites the earlier value, and an
                            // element with child elements makes nextText throw, which ends the
                            // whole parse.
                            ServerConfig.getInstance().netType = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("http-port")) {
                            ServerConfig.getInstance().httpPort = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("im-server")) {
                            ServerConfig.getInstance().imServer = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("im-port")) {
                            ServerConfig.getInstance().imPort = (xmlPullParser
                                    .nextText());
                        }

                        if (xmlPullParser.getName().toLowerCase()
                                .equals("cloud-disk-net-type")) {
                            ServerConfig.getInstance().cloudDiskNetType = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("cloud-disk-host")) {
                            ServerConfig.getInstance().cloudDiskHost = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("cloud-disk-port")) {
                            ServerConfig.getInstance().cloudDiskPort = (xmlPullParser
                                    .nextText());
                        }

                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xiaoyu-net-type")) {
                            ServerConfig.getInstance().xiaoyuNetType = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xiaoyu-host")) {
                            ServerConfig.getInstance().xiaoyuHost = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xiaoyu-port")) {
                            ServerConfig.getInstance().xiaoyuPort = (xmlPullParser
                                    .nextText());
                        }

                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xmas-net-type")) {
                            ServerConfig.getInstance().xmasNetType = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xmas-host")) {
                            ServerConfig.getInstance().xmasHost = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xmas-port")) {
                            ServerConfig.getInstance().xmasPort = (xmlPullParser
                                    .nextText());
                        }
                        // The tags xmas-encryptdata and xmas-keycode fill encryptdata and xmasKey,
                        // whose names differ from the tags.
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xmas-encryptdata")) {
                            ServerConfig.getInstance().encryptdata = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("xmas-keycode")) {
                            ServerConfig.getInstance().xmasKey = (xmlPullParser
                                    .nextText());
                        }
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("https-ssl")) {
                            ServerConfig.getInstance().httpsSSLName = (xmlPullParser
                                    .nextText());
                        }
                        // The tag spelled logininmethod fills loginMethod.
                        if (xmlPullParser.getName().toLowerCase()
                                .equals("logininmethod")) {
                            ServerConfig.getInstance().loginMethod = (xmlPullParser
                                    .nextText());
                        }
                        // A tag that matches none of the names above is only logged.
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // A parse or read error ends the loop; fields assigned so far keep their new values
            // and the rest keep what they held before.
            Log.e(toString(), "" + e.getDetail());
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(toString(), "" + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here whether parsing succeeded or not, so the caller must
                // not reuse it afterwards.
                inStream.close();
            } catch (IOException e) {
                Log.e(toString(), "" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

}
