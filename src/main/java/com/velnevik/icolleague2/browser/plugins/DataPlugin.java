/*
 * Answers a web page's data calls from the native side. It reads cached account, skin, terminal
 * and session values, stores and loads app data by key, encrypts or decrypts text with JQEncrypt,
 * records and plays voice through VoiceManager, and broadcasts top-bar visibility changes. Most
 * replies are strings built by hand, either JSON text or values joined with "^^^^". Recording
 * spans two calls: startVoice saves the start time and file name in fields, and stopVoice reads
 * them to report the duration and path. Any exception while handling an action is logged and makes
 * execute return false.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.content.Intent;
import android.text.TextUtils;

import com.velnevik.base.util.JQEncrypt;
import com.velnevik.icolleague.portal.VoiceManager;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用数据存储
 */
public class DataPlugin extends CordovaPlugin {
    /**
     * Milliseconds when startVoice ran. It is 0 until then, in which case stopVoice reports the
     * seconds since the epoch.
     */
    private long startTime = 0;
    /**
     * File name of the current recording. startVoice sets it and stopVoice joins it to the audio
     * directory; it is null before any startVoice.
     */
    private String recordFileName;

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws
            JSONException {
        boolean result = false;
        try {
            switch (action) {
                case "getUserInfo":// JS读取网络帐号信息
                    String userId = CacheUtil.getInstance().getUserId();
                    String username = CacheUtil.getInstance().getUserName();
                    String pwd = CacheUtil.getInstance().getPwd();
                    StringBuilder sb = new StringBuilder();
                    // Reply shape is {"passWord": "<pwd>", "userId": "<id>", "userName":
                    // "<name>"}, with the cached values inserted as they are.
                    sb.append("{\n");
                    sb.append("    \"passWord\": " + "\"").append(pwd).append("\",\n");
                    sb.append("    \"userId\": " + "\"").append(userId).append("\",\n");
                    sb.append("    \"userName\": " + "\"").append(username).append("\"\n");
                    sb.append("}");
                    callbackContext.success(sb.toString());
                    result = true;
                    break;
                case "username":// JS读取网络帐号信息
                    String username1 = CacheUtil.getInstance().getUserName();
                    String pwd1 = CacheUtil.getInstance().getPwd();
                    StringBuilder sb1 = new StringBuilder();
                    // For example, user "alice" with password "pw" gives "alice^^^^pw".
                    sb1.append(username1).append("^^^^").append(pwd1);
                    callbackContext.success(sb1.toString());
                    result = true;
                    break;
                case "skin":// JS读取皮肤颜色
                    // The skin flag is looked up by the cached user id; true means blue.
                    boolean isBlue = CacheUtil.getInstance().getSkinColor(CacheUtil.getInstance().getUserId());
                    callbackContext.success(isBlue ? "blue" : "red");
                    result = true;
                    break;
                case "terminal":// JS读取终端信息
                    String air = CacheUtil.getInstance().getValueByKey("mine_air_station");
                    // Swaps the stored separator for the one the page splits on; for example
                    // "a####b" becomes "a^^^^b". replaceAll takes a regex, but "####" contains no
                    // special characters.
                    air = air.replaceAll("####", "^^^^");
                    callbackContext.success(air);
                    result = true;
                    break;
                case "getdata":// JS 从原生获取数据
                    // With no arguments the action returns true without answering the callback;
                    // savadata and playVoice behave the same way.
                    if (TextUtils.isEmpty(rawArgs)) {
                        result = true;
                    } else {
                        JSONArray jsonArr = new JSONArray(rawArgs);
                        // Arguments are [key]; a non-string first item fails the cast, and execute
                        // returns false.
                        String key = (String) jsonArr.get(0);
                        callbackContext.success(CacheUtil.getInstance().getAppData(key));
                        result = true;
                    }
                    break;
                case "savadata":// JS 从原生保存数据
                    if (TextUtils.isEmpty(rawArgs)) {
                        result = true;
                    } else {
                        JSONArray jsonArr = new JSONArray(rawArgs);
                        String key = (String) jsonArr.get(0);
                        // Arguments are [key, value], both strings; a missing value throws before
                        // anything is saved.
                        String value = (String) jsonArr.get(1);
                        CacheUtil.getInstance().saveAppData(key, value);
                        callbackContext.success("成功了");
                        result = true;
                    }
                    break;
                case "encrypt":
                case "decrypt":
                    // Arguments are [{"string": text, "type": name}]. A missing key makes get
                    // throw JSONException, which is caught, so the empty text or the "XMAS" type
                    // default is kept.
                    JSONArray argsArr = new JSONArray(rawArgs);
                    String encryptRet = "未知错误";
                    if (argsArr != null && argsArr.length() > 0) {
                        JSONObject bizObject = argsArr.getJSONObject(0);
                        if (bizObject != null) {
                            String str = "";
                            String type = "XMAS";
                            try {
                                if (bizObject.get("string") != null) {
                                    str = bizObject.getString("string");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            try {
                                if (bizObject.get("type") != null) {
                                    type = bizObject.getString("type");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only the "XMAS" type is handled; any other type goes straight to the
                            // error reply with the default message.
                            if (TextUtils.equals(type, "XMAS")) {
                                if (TextUtils.equals("decrypt", action)) {
                                    try {
                                        encryptRet = JQEncrypt.decrypt(str);
                                        callbackContext.success(encryptRet);
                                        result = true;
                                        // break leaves the switch, so on success the error reply
                                        // below is skipped.
                                        break;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        encryptRet = "解密失败";
                                    }
                                } else if (TextUtils.equals("encrypt", action)) {
                                    try {
                                        encryptRet = JQEncrypt.encrypt(str);
                                        callbackContext.success(encryptRet);
                                        result = true;
                                        break;
                                    } catch (RuntimeException e) {
                                        e.printStackTrace();
                                        encryptRet = "加密失败";
                                    }
                                }
                            }
                        }
                    }
                    // The error reply is {"msg": "<message>"}, carrying the failure message set
                    // above or the default one; result is still true.
                    callbackContext.error("{\"msg\":\"" + encryptRet + "\"}");
                    result = true;
                    break;
                case "getSSO":// 获取单点登录Session
                    String sessionId = CacheUtil.getInstance().getSession();

                    StringBuilder sb2 = new StringBuilder();
                    // For example, session "abc" gives {"xmas_session":"abc"}.
                    sb2.append("{\"xmas_session\":").append("\"").append(sessionId).append("\"}");
                    callbackContext.success(sb2.toString());
                    result = true;
                    break;
                case "startVoice":// 开始录取语音
                    startTime = System.currentTimeMillis();
                    // The reply goes out before the file name is chosen and recording starts.
                    callbackContext.success("{\"msg\":\"success\"}");
                    recordFileName = FileUtil.getRandomFileName();
                    VoiceManager.getInstance().start(recordFileName);
                    result = true;
                    break;
                case "stopVoice":// 结束录取语音
                    // Whole seconds, truncated by integer division; for example 2500 ms gives 2.
                    long jishi = (System.currentTimeMillis() - startTime) / 1000;
                    VoiceManager.getInstance().stop();
                    // For example {"filepath":"<audio dir><name>","msg": "success","time": 2}; the
                    // file name is appended directly to the audio directory path.
                    String voiceResult = "{\"filepath\":" + "\"" + FilePathUtil.getInstance().getAudioPath() + recordFileName + "\"," +
                            "\"msg\": " + "\"success\"" + "," +
                            "\"time\": " + jishi +
                            "}";
                    callbackContext.success(voiceResult);
                    result = true;
                    break;
                case "playVoice":// 播放语音
                    if (TextUtils.isEmpty(rawArgs)) {
                        result = true;
                    } else {
                        JSONArray jsonArr1 = new JSONArray(rawArgs);
                        // Arguments are [{"filepath": path}]; the path is passed to VoiceManager
                        // as given.
                        JSONObject jsonObject = (JSONObject) jsonArr1.get(0);
                        String path = (String) jsonObject.get("filepath");
                        VoiceManager.getInstance().startPlay(path);
                        result = true;
                    }
                    break;
                case "stopPlayVoice":// 停播放语音
                    VoiceManager.getInstance().stopPlay();
                    result = true;
                    break;
                case "jqSetBrowserTopBarShow":
                    JSONArray jsonArray = new JSONArray(rawArgs);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Constants.getAppstoreWebActivityAction
                            (cordova.getActivity()));
                    // show is true only when the first argument is the string "1". type 0 marks a
                    // top-bar change, while jqSetBrowserTopBarCloseShow sends type 1.
                    broadcastIntent.putExtra("show", TextUtils.equals((String) jsonArray.get
                            (0), "1"));
                    broadcastIntent.putExtra("type", 0);
                    cordova.getActivity().sendBroadcast(broadcastIntent);
                    result = true;
                    break;
                case "jqSetBrowserTopBarCloseShow":
                    JSONArray jsonArray1 = new JSONArray(rawArgs);
                    Intent broadcastIntent1 = new Intent();
                    broadcastIntent1.setAction(Constants.getAppstoreWebActivityAction
                            (cordova.getActivity()));
                    broadcastIntent1.putExtra("type", 1);
                    broadcastIntent1.putExtra("show", TextUtils.equals((String) jsonArray1.get(0),
                            "1"));
                    cordova.getActivity().sendBroadcast(broadcastIntent1);
                    result = true;
                    break;
                // An unknown action returns false without answering the callback.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
