/*
 * Routes a JSON push message to a handler chosen by its "type" field: app messages, official
 * account menu and order changes, working circle notices, badge clearing, read status, message
 * deletion and avatar changes. processThirdPartyMessage parses the outer object and keeps "data"
 * as a string for Gson, or reads it again as a JSONObject where single fields are needed. Any
 * exception from parsing or a handler is printed and swallowed. The message list refresh comes
 * after the catch, so it runs even when handling fails or the type matches no case. clearImageFile
 * removes a changed avatar from ImageLoader's disk and memory caches.
 */
package com.velnevik.icolleague2.cmp.message.service.response;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgReadVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatRoomEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.workingcircle.model.WCNoticeMsgVo;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户处理第三方消息的通用方法工具类
 */

public class ThirdPartyMessageTool {

    public static void processThirdPartyMessage(String json){

        // Both start empty, so a message without "data" leaves data as "", which the
        // TextUtils.isEmpty checks below treat as absent.
        String msgType = "";
        String data = "";

        try {
            JSONObject jsonObject = new JSONObject(json);

            // getString throws when "type" is missing, which skips every handler but still reaches
            // the list refresh after the catch.
            msgType = jsonObject.getString("type");

            if(jsonObject.has("data")){
                // The inner object is serialized back to a string so Gson can map it onto a value
                // class; getJSONObject throws if "data" is present but not an object.
                data = jsonObject.getJSONObject("data").toString();
            }

            if(msgType != null){

                switch (msgType){

                    case TYPE_APP_MESSAGE:
                        // Gson maps the serialized data object onto AppMsgVo, and the red dot flag
                        // is set before the controller handles the message.
                        AppMsgVo  appMsgVo = new Gson().fromJson(data,AppMsgVo.class);
                        //显示应用消息红点
                        CacheUtil.getInstance().setAppMsgChatRoomRedDot(true);
                        ICContext.getInstance().getAppMsgController().processAppMsg(appMsgVo);
                        break;
                    case PN_MENU_CHANGED:

                        if(jsonObject.has("data")){

                            // Reads the object again rather than using the string; a pnid without
                            // a menu makes getString throw, so no menu update happens and the
                            // outer catch takes over.
                            JSONObject officeAcountOffice = jsonObject.getJSONObject("data");

                            if(officeAcountOffice.has("pnid")){
                                //公众号ID
                                String mPubId = officeAcountOffice.getString("pnid");
                                //公众号菜单
                                String mMenu = officeAcountOffice.getString("menu");
                                ChatDBUtil.getInstance().updateChatRoomOfficeAccountMenu(mPubId,mMenu);
                            }
                        }
                        break;
                    case PN_TOPNUM_CHANGED:

                        if(jsonObject.has("data")){
                            JSONObject officeAcountOffice = jsonObject.getJSONObject("data");
                            // Both keys are required, and chatId serves as the account id;
                            // getString coerces a numeric orderNumber such as 3 into "3".
                            if(officeAcountOffice.has("chatId") && officeAcountOffice.has("orderNumber")){

                                //公众号ID
                                String mPubId = officeAcountOffice.getString("chatId");
                                //公众号序号
                                String mOrderNumber = officeAcountOffice.getString("orderNumber");
                                ChatDBUtil.getInstance().updateChatRoomOfficeAccountOrder(mPubId,mOrderNumber);

                            }
                        }
                        break;
                    case TYPE_WC_MESSAGE:
                        // Empty data, a null Gson result or a missing working circle controller
                        // each skip the notice, so no chat room record is written in those cases.
                        if(TextUtils.isEmpty(data)){
                            break;
                        }
                        WCNoticeMsgVo wcNoticeMsgvo = new Gson().fromJson(data,WCNoticeMsgVo.class);
                        if(ICContext.getInstance().getWCController() == null || wcNoticeMsgvo==null){
                            break;
                        }
                        //工作圈赞或评论的通知
                        ICContext.getInstance().getWCController().processWCNoticeMsg(wcNoticeMsgvo);
                        //显示CMP消息的聊天房间
                        ChatRoomEntity chatRoomEntity = ChatFactory.getInstance().buildChatRoomEntityByWc(wcNoticeMsgvo);
                        // The room entity built from the notice is stored with a notice count of
                        // 1; merging with an existing room is left to addOrUpdateChatRoom.
                        chatRoomEntity.setNoticeCount(1);
                        ChatDBUtil.getInstance().addOrUpdateChatRoom(chatRoomEntity);

                        break;
                    case TYPE_CLEAR_BADGE:
                        // An empty data field means the badge is cleared for all apps; otherwise
                        // that of the app its appCode names.
                        if(TextUtils.isEmpty(data)){
                            //清空应用消息的红点以及图标角标
                            CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
                        }else{
                            //清除某个应用的角标
                            ICContext.getInstance().getAppMsgController().updateAppRedDotStatus(new JSONObject(data).getString("appCode"),false);
                        }
                        break;
                    case TYPE_READ_APP_MESSAGE:
                        AppMsgReadVo appMsgReadVo = null;
                        // Empty data does nothing; otherwise isReset chooses between marking every
                        // app message read and marking only the listed ids, with one controller
                        // call per id.
                        if(!TextUtils.isEmpty(data)){
                            appMsgReadVo = new Gson().fromJson(data,AppMsgReadVo.class);
                            if(appMsgReadVo.isReset()){
                                //重置所有应用消息为已读
                                ICContext.getInstance().getAppMsgController().setAllAppMsgRead();
                            }else{
                                //重置，具体应用消息为已读
                                List<String> messageIdList = appMsgReadVo.getMessageIdList();
                                for(String msgId:messageIdList){
                                    ICContext.getInstance().getAppMsgController().updateAppMsgReadStatus(msgId,true);
                                }
                            }
                        }
                        break;
                    case DEL_MESSAGE:

                        if(jsonObject.has("data")){
                            JSONObject delJsonObject = jsonObject.getJSONObject("data");

                            if(delJsonObject.has("msgIds")){
                                JSONArray msgIds = delJsonObject.getJSONArray("msgIds");
                                // Deletion and broadcast run only for a non-empty msgIds array.
                                if(msgIds!= null && msgIds.length() > 0){
                                    ArrayList<String> msgIdList = new ArrayList<String>();
                                    for(int i=0;i<msgIds.length();i++){
                                        // Each element must be a JSON string; any other value
                                        // makes the cast throw before anything is deleted or
                                        // broadcast.
                                        msgIdList.add((String)msgIds.get(i));
                                    }
                                    //删除本地数据库,表数据
                                    MessageDBUtil.getInstance().deleteMessages(msgIdList);
                                    // 广播，通知界面刷新
                                    Intent intent = new Intent();
                                    // The ids travel under the "msgIds" extra, and the broadcast
                                    // is sent only after the database delete has run.
                                    intent.setAction(Constants
                                            .getClearMessageAction(ICContext.getInstance().getAndroidContext()));
                                    intent.putStringArrayListExtra("msgIds", msgIdList);
                                    ICContext.getInstance().getAndroidContext().sendBroadcast(intent);
                                }
                            }
                        }

                        break;
                    case MODIFY_HEADPIC:
                        // Passes the inner data object as a string; clearImageFile catches its own
                        // errors, so a malformed avatar notice never reaches the outer catch.
                        clearImageFile(data);
                        break;

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        //刷新消息列表UI
        ICContext.getInstance().getMessageController().refreshMessageList();
    }

    /**
     * 清空图片缓存
     */
    public static void clearImageFile(String json) {

        try {
            // The payload must carry "id" and "type"; if either is missing, the exception is
            // dropped without logging and every cache entry stays in place.
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.getString("id");
            String type = jsonObject.getString("type");
            String imageUrl;
            // type selects the URL builder: "1" contact, "2" chat, "6" public account, and any
            // other value falls back to the chat head URL; for example type "6" with id "abc"
            // evicts getDownloadPublicNumHeadUrl("abc").
            switch (type) {
                case "1":
                    imageUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(id);

                    /** 若是单聊删除单聊头像 */
                    List<String> chatIds = ChatDBUtil.getInstance().queryChatIdByMemberId(id);
                    // For a contact, each chat id whose room lists that member also has its chat
                    // head URL evicted from both caches; a null query result skips this step.
                    if (chatIds != null) {
                        for (int i = 0; i < chatIds.size(); i++) {
                            DiskCacheUtils.removeFromCache(
                                    ConfigUtil.getInst().getDownloadChatHeadUrl(chatIds.get(i)),
                                    ImageLoader.getInstance().getDiskCache());
                            MemoryCacheUtils.removeFromCache(
                                    ConfigUtil.getInst().getDownloadChatHeadUrl(chatIds.get(i)),
                                    ImageLoader.getInstance().getMemoryCache());
                        }
                    }
                    break;
                case "2":
                    imageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(id);
                    break;
                case "6":
                    imageUrl = ConfigUtil.getInst().getDownloadPublicNumHeadUrl(id);
                    break;
                default:
                    imageUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(id);
            }
            // With the entry gone from both disk and memory caches, the next ImageLoader request
            // for this URL cannot be served from cache.
            DiskCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(imageUrl, ImageLoader.getInstance().getMemoryCache());

        }catch (Exception e){

        }
    }




    /**
     * 显示应用消息聊天房间
     */
    public static final String TYPE_APP_MESSAGE = "APP_MESSAGE";

    /**
     * 清除应用角标和应用消息 消息类型
     */
    public static final String TYPE_CLEAR_BADGE = "APP_BADGE_CLEAR_INDICATION";

    /**
     * 重置应用消息为已读 消息类型
     */
    public static final String TYPE_READ_APP_MESSAGE = "APP_MESSAGE_READ_INDICATION";

    /**
     * 工作圈通知 消息类型
     */
    public static final String TYPE_WC_MESSAGE = "wc";

    /**
     * 公众号菜单变更
     */
    public static final String PN_MENU_CHANGED = "PN_MENU_CHANGED";

    /**
     * 公众号置顶序号变更
     */
    public static final String PN_TOPNUM_CHANGED = "PN_TOPNUM_CHANGED";

    /**
     * 删除服务消息
     */
    public static final String DEL_MESSAGE = "DEL_MESSAGE";

    /**
     * 修改联系人/会话/公众号头像
     */
    public static final String MODIFY_HEADPIC = "MODIFY_HEADPIC";
}
