/*
 * Routes each server message by the numeric value of its type to the response tool for that type,
 * writing a timestamped log line for most types. Types with no case get no type-specific handling.
 * After the switch, any message whose indication carries the alert ring triggers sound and/or
 * vibration, depending on the device ringer mode and the cached user settings. For the
 * system-message type, the records are also synced, and an alerted record may open a meeting
 * notice dialog.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import com.velnevik.icolleague2.cmp.message.net.NetSubject;
import com.velnevik.icolleague2.cmp.message.service.response.ApplyForJoinChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatInfoIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatSayResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatingMessageResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.CreateChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatMemberResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.HandShakeIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.InitResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.LogoutIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ModifyChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SearchNetResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SynSysMessageResponseTool;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.VibratorUtil;
import com.velnevik.icolleague2.context.ICContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * @Title: ServerMessageProcessor
 * @Description 处理从服务器收到的消息
 */
public class ServerMessageProcessor {


    /**
     * Set again on every getSoundMode() call and used only there.
     */
    private AudioManager am;

    /**
     * 处理从服务器收到的消息
     */
	@SuppressLint("SimpleDateFormat")
	public void process(IcolleagueProtocol.Message message) {
		
		// Captured once per call, so every log line for one message shows the same time.
		Date date = new Date();
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");
        // Cases compare raw protocol type numbers; any unlisted number falls to default and gets
        // only the ring handling below.
        switch (message.getType().getNumber()) {
            // 心跳请求响应
            case 2:
                LogUtil.getInstance().info(LogLevel.DEBUG,"收到心跳包【"+sdf.format(date)+"】"+message.toString());
                break;
            // init请求响应
            case 16:
                LogUtil.getInstance().info(LogLevel.DEBUG,"init响应【"+sdf.format(date)+"】");
                InitResponseTool.processInitResponse(message);
                break;
            // 握手通知
            case 1103:
                LogUtil.getInstance().info(LogLevel.DEBUG,"online请求响应【"+sdf.format(date)+"】");
                HandShakeIndicationTool.processHandShakeIndication(message);
                break;
            // 登录响应
            case 6:
                LogUtil.getInstance().info(LogLevel.DEBUG,"登录响应【"+sdf.format(date)+"】");
                // Login responses are only logged.
                break;
            // online请求响应
            case 8:
                LogUtil.getInstance().info(LogLevel.DEBUG,"online请求响应【"+sdf.format(date)+"】");
                // The cache is marked available before observers are told, so an observer that
                // reads the cache sees the new state.
                CacheUtil.getInstance().setNetWorkAvailable(true);
                NetSubject.getInstance().notifyObservers(true);
                break;
            // 登出
            case 1102:
                LogUtil.getInstance().info(LogLevel.DEBUG,"登出响应【"+sdf.format(date)+"】");
                LogoutIndicationTool.processLogoutIndication(message);
                break;
            // 创建讨论组响应
            case 10:
                LogUtil.getInstance().info(LogLevel.DEBUG,"创建聊天室【"+sdf.format(date)+"】");
                CreateChatResponseTool.processCreateChatResponse(message);
                break;
            //修改群资料
            case 22:
                LogUtil.getInstance().info(LogLevel.DEBUG,"更新群资料【"+sdf.format(date)+"】");
                ModifyChatResponseTool.processModifyChatResponse(message);
                break;
            // 搜索聊天室响应
            case 36:
                LogUtil.getInstance().info(LogLevel.DEBUG,"搜索聊天室【"+sdf.format(date)+"】");
                SearchNetResponseTool.searchNetResponse(message);
                break;
            // 获取聊天室成员响应
            case 42:
                LogUtil.getInstance().info(LogLevel.DEBUG,"获取聊天室成员信息【"+sdf.format(date)+"】");
                GetChatMemberResponseTool.processGetChatMemberResponse(message);
                break;
            // 获取讨论组资料
            case 12:
                LogUtil.getInstance().info(LogLevel.DEBUG,"获取聊天室资料【"+sdf.format(date)+"】");
                GetChatResponseTool.processGetChatResponse(message);
                break;
            // 讨论组聊天请求响应
            case 4:
                LogUtil.getInstance().info(LogLevel.DEBUG,"发送聊天室消息请求响应【"+sdf.format(date)+"】");
                ChatSayResponseTool.processChatInfoIndication(message);
                break;
            // 申请加入讨论组响应
            case 38:
                LogUtil.getInstance().info(LogLevel.DEBUG,"加入群组【"+sdf.format(date)+"】");
                ApplyForJoinChatResponseTool.JoinChatResponse(message);
                break;
            // 讨论组通知
            case 1001:
                LogUtil.getInstance().info(LogLevel.DEBUG,"群信息通知【"+sdf.format(date)+"】");
                ChatInfoIndicationTool.processChatInfoIndication(message);
                break;
            // 系统消息通知
            case 1000:
            	boolean showNotice = false;
            	// The records are synced before the ring is checked, so they are processed whether
            	// or not the message rings.
            	List<IcolleagueProtocol.MessageRecord> msg = message.getIndication().getMsg().getMessageRecordList();
            	SynSysMessageResponseTool.process(msg);
            	if (message.hasIndication()) {
                    // Only the alert ring enables the notice; any other ring, or no indication,
                    // leaves it false.
                    if (message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) {
                    	showNotice = true;
                    } else {
                    	showNotice = false;
                    }
            	}
            	// Only the first record is checked, and it opens a meeting notice only when its
            	// type number is 1.
            	if (showNotice && msg != null && msg.size() > 0) {
            		IcolleagueProtocol.MessageRecord mes = msg.get(0);
            		if (mes.getType().getNumber() == 1) {
            			onNoticeMeetingMsg(mes);
            		}
            	}
                break;
            case 24:
            	LogUtil.getInstance().info(LogLevel.DEBUG,"系统同步消息响应【"+sdf.format(date)+"】");
            	SynSysMessageResponseTool.processSynSysMessageResponse(message);
            	break;
            case 20:
            	LogUtil.getInstance().info(LogLevel.DEBUG,"获取聊天消息【"+sdf.format(date)+"】");
            	ChatingMessageResponseTool.processChatingMessageRespons(message);
            	break;
            default:
                break;
        }
        // Runs for every message type after the switch, including types with no case.
        if (message.hasIndication()) {
            if (message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) {
                // Normal mode plays the sound if the sound setting is "1" and vibrates if the
                // vibration setting is "1". Vibrate and silent modes only vibrate, and only when
                // the vibration setting is "1". For example, silent mode with both settings "1"
                // vibrates but plays nothing.
                int soundMode = getSoundMode(ICContext.getInstance().getAndroidContext());
                if (soundMode == AudioManager.RINGER_MODE_NORMAL) {
                    if (CacheUtil.getInstance().getSound().equals("1")) {
                        MediaPlayerUtil.playNotifyVoice(ICContext.getInstance().getAndroidContext());
                    }
                    if (CacheUtil.getInstance().getVibration().equals("1")) {
                        VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext());
                    }

                } else if (soundMode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (CacheUtil.getInstance().getVibration().equals("1")) {
                        VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext());
                    }
                } else if (soundMode == AudioManager.RINGER_MODE_SILENT) {
                    if (CacheUtil.getInstance().getVibration().equals("1")) {
                        VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext());
                    }

                }
            }
        }
    }
    
    private int getSoundMode(Context context){
        // Looks up the audio service from the given context on each call and returns its current
        // ringer mode.
        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        return ringerMode;
    }

    /**
     * Acts only on a record whose attachment is rich text. The content is parsed as JSON, and the
     * dialog opens only when its "type" field is "xiaoyu" and a controller is set. The dialog gets
     * the raw content string, not the parsed object.
     */
    private static void onNoticeMeetingMsg(IcolleagueProtocol.MessageRecord messageRecord) {
    	try {
    		if(messageRecord.hasAttachment()) {
    			if(messageRecord.getAttachment().getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
    		    	String content = messageRecord.getAttachment().getContent();
    		    	JSONObject jsonObject = new JSONObject(content);
    		    	String type = jsonObject.getString("type");
    		    	if("xiaoyu".equals(type) && ICContext.getInstance().getICXiaoYuController() != null) {
    		    		ICContext.getInstance().getICXiaoYuController().onShowMeetingNoticeDialog(ICContext.getInstance().getAndroidContext(), content);
    		    	}
    			}
    		}
    	}catch (Exception e) {
			// Any failure, such as content that is not JSON or has no "type" key (getString throws
			// then), is printed and goes no further, so process() continues to the ring handling.
			e.printStackTrace();
		}
    }
}
