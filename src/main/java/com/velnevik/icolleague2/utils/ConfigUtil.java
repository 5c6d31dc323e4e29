package com.velnevik.icolleague2.utils;

import android.app.Activity;

import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConfigUtil {

    /**
     * Created lazily; getInst is the only place it is assigned.
     */
    private static ConfigUtil configUtil;
    /**
     * Other code adds activities here directly so that exit() can finish them as a group. The list
     * starts empty.
     */
    public List<Activity> activitySet = new ArrayList<Activity>();

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ConfigUtil getInst(){
        if(configUtil==null){
            configUtil = new ConfigUtil();
        }
        return configUtil;
    }

    /**
     * Returned without a null check, so a null imServer turns into the text "null" inside every
     * domain built from it.
     */
    public String getImHost() {
        return ServerConfig.getInstance().imServer;
    }
    
    public String getXmasHost(){
    	return ServerConfig.getInstance().xmasHost;
    }

    /**
     * A null port becomes "", which makes the domain end in "host:/" instead of containing "null".
     */
    public String getImPort() {
        return ServerConfig.getInstance().imPort == null ? "" : ServerConfig.getInstance().imPort;
    }

    /**
     * The media, contact, OA and upload port getters all read the same httpPort field.
     */
    public String getMediaPort() {
    	 return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getContactPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }


    public String getOAPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    /**
     * Only the Xmas domain reads xmasPort.
     */
    public String getXmasPort() {
        return ServerConfig.getInstance().xmasPort == null ? "" : ServerConfig.getInstance().xmasPort;
    }

    public String getUploadPort() {
        return ServerConfig.getInstance().httpPort == null ? "" : ServerConfig.getInstance().httpPort;
    }

    public String getImDomain() {
        return ServerConfig.getInstance().netType + "://" + getImHost() + ":" + getImPort() + "/";
    }

    public String getMediaDomain() {
        return ServerConfig.getInstance().netType + "://" + getImHost() + ":" + getMediaPort() + "/";
    }


    public String getContactDomain() {
        return ServerConfig.getInstance().netType + "://" + getImHost() + ":" + getContactPort() + "/";
    }

    public String getOADomain() {
        return ServerConfig.getInstance().netType + "://" + getImHost() + ":" + getOAPort() + "/";
    }
    
    /**
     * The only domain built from the xmas scheme, host and port fields instead of netType and
     * imServer.
     */
    public String getXmasDomain() {
    	return ServerConfig.getInstance().xmasNetType + "://" + getXmasHost() + ":" + getXmasPort() + "/";
    }
    
    public String getUploadDomain() {
    	return ServerConfig.getInstance().netType + "://" + getImHost() + ":" + getUploadPort() + "/";
    }
    
    /**
     * 文件上传链接
     *
     */
    public String getFileUploadUrl() {
    	// Appends the plain upload path to the media domain; getFileUploadUrl_v1 builds the
    	// identical string.
    	return getMediaDomain() +"icolleague-web/file/upload";
    }

    public String getFileUploadUrl_v1() {
        return getMediaDomain() +"icolleague-web/file/upload";
    }

    /**
     * 文件上传链接（upload-v1）
     *
     */
    public String getFileUploadUrlv1() {
    	// Differs from getFileUploadUrl only by the "upload-v1" final segment.
    	return getMediaDomain() +"icolleague-web/file/upload-v1";
    }


    /**
     * 获取文件下载链接
     *
     * @param attachId
     * @return
     */
    public String getDownloadUrl(String attachId) {
    	// attachId is concatenated without URL encoding, and a null id ends the path with "null".
    	return getMediaDomain() +"icolleague-web/file/download/"+ attachId;
    }
    public String getDownloadUrl(String attachId,String type) {
    	// type is added as the only query parameter, also without encoding; with attachId "42" and
    	// type "t" the URL ends in "download/42?type=t".
    	return getMediaDomain() +"icolleague-web/file/download/"+ attachId+"?type="+type;
    }
    /**
     * 群上传 chatId
     * @param chatId
     * @return
     */
    public String getUploadChatHeadUrl(String chatId) {
    	return getMediaDomain() +"icolleague-web/file/headpic/upload/" + chatId;
    }

    /**
     * 群下载 chatId
     * @param chatId
     * @return
     */
    public String getDownloadChatHeadUrl(String chatId) {
    	// Uses the same head-picture path as the contact and public-number variants below; only
    	// the req query value (cht, usr or pn) tells them apart.
    	return getMediaDomain() + "icolleague-web/file/headpic/" + chatId
    			+ "?req=cht";
    }

    
    public String getUploadContactHeadUrl(String chatId) {
    	// Builds the same URL as getUploadChatHeadUrl for the same id, so chat and contact head
    	// uploads share one endpoint.
    	return getMediaDomain() +"icolleague-web/file/headpic/upload/" + chatId;
    }

    public String getDownloadContactHeadUrl(String userId) {
    	return getMediaDomain() + "icolleague-web/file/headpic/" + userId + "?req=usr";
    }

    public String getDownloadPublicNumHeadUrl(String userId) {
    	return getMediaDomain() + "icolleague-web/file/headpic/" + userId + "?req=pn";
    }

    /**
     * 用户二维码
     * @param chatId
     * @return
     */
    public String getQrcodeUrl(String chatId){
    	// Same qrcode path as getGroupQrcodeUrl; req=usr here versus req=cht there.
    	return getMediaDomain() + "icolleague-web/file/qrcode/" + chatId+"?req=usr";
    }
    
    /**
     * 群二维码
     * @param chatId
     * @return
     */
    public String getGroupQrcodeUrl(String chatId){
    	return getMediaDomain() + "icolleague-web/file/qrcode/" + chatId+"?req=cht"; 
    }
    

    /**
     * 公用联系人请求地址
     *
     * @return
     */
    public String getCommonListUrl() {
        // Contact endpoints are built on the contact domain, which shares host and port with the
        // media and OA domains.
        return getContactDomain() + "icolleague-web/contacts/list";
    }

    public String getCommonListByShUrl() {
        return getContactDomain() + "icolleague-web/contacts/f/list";
    }


    /**
     * 部门请求地址
     *
     * @return
     */
    public String getDepsListUrl() {
        return getContactDomain() + "icolleague-web/syn/myDeptInfo";
    }

    /**
     * 检查初始化更新
     *
     * @return
     */
    public String getInitVerUrl(String version) {
        // The version string becomes a path segment followed by ".do"; for example "3.1" gives a
        // URL ending in "android_phone/3.1.do".
        return getContactDomain() + "api/xapp/init/android_phone/" + version + ".do";
    }


    public String getSSOUrl() {
        return getContactDomain() + "icolleague-web/sso/auth";
    }


    /**
     * Despite the name, this only returns the URL and sends no request; removeCommonContact is the
     * same.
     */
    public String addCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/add";
    }

    public String removeCommonContact() {
        return getContactDomain() + "icolleague-web/contacts/cancel";
    }


    public String getOnlineContactList() {
        return getContactDomain() + "icolleague-web/syn/list";
    }

    public String getCommonContact() {
        return getContactDomain() + "icolleague-web/syn/userinfo";
    }
    
    /**
     * Same path as getCommonContact with the "-v2" suffix.
     */
    public String getCommonContact_v2() {
    	return getContactDomain() + "icolleague-web/syn/userinfo-v2";
    }

    public String getSearchContact() {
        return getContactDomain() + "icolleague-web/syn/search";
    }

    /**
     * 获取已关注的公共号地址
     *
     * @return
     */
    public String getAttentionPublicUrl() {
        return getContactDomain() + "api/publicnumber/queryOrderedpn.do";
    }


    /**
     * 获取未关注公共号地址
     *
     * @return
     */
    public String getUnAttentionPublicUrl() {
        return getContactDomain() + "api/publicnumber/queryNotOrderedpn.do";
    }

    /**
     * 订阅公共号
     *
     * @return
     */
    public String getOrderPublicAccountUrl() {
        return getContactDomain() + "api/publicnumber/orderpn.do";
    }

    /**
     * 取消关注
     *
     * @return
     */
    public String getCancelPublicAccountUrl() {
        return getContactDomain() + "api/publicnumber/removepn.do";
    }
    
    /**
     * 取消公共号的消息接收，但不取消关注
     *
     * @return
     */
    public String getCancelReceiveMsgPublicAccountUrl() {
        return getContactDomain() + "api/publicnumber/removepnmsg.do";
    }

    /**
     * 公共号详情
     *
     * @return
     */
    public String getPublicAccountDetailUrl() {
        return getContactDomain() + "api/publicnumber/queryPnDetail.do";
    }

    /**
     * 公共号历史消息
     *
     * @return
     */
    public String getPublicAccountHostoryUrl() {
        return getContactDomain() + "api/publicnumber/querypnmsg.do";
    }

    /**
     * 获取节日图片
     * @return
     */
    public String getHolidayPicture(){
    	return getOADomain()+"api/xapp/queryFestival.do";
    }
    

	/**
	 * 获取loading页配置信息
	 * 
	 * @return
	 */
	public String getloadingIndex() {
		 return getOADomain()+"api/xapp/loadingIndex.do";
	}
	
    /**
     * @return (获取应用列表)
     */
    public String getApplist() {
        return getOADomain()+"api/xapp/getAppList.do";
    }
    
	/**
	 * 关注应用
	 * 		
	 * @return
	 */
	public String getAttentionApp() {
		 return getOADomain()+"api/xapp/attentionApp.do";
	}
	
	/**
	 * 应用 注册设备
	 * 
	 * @return
	 */
	public String getRegistDeviceApp() {
		 return getOADomain()+"api/xapp/registDeviceApp.do";
	}
	
	/**
	 * 已关注应用 列表
	 * @return
	 */
	public String getAttentionAppList() {
		 return getOADomain()+"api/xapp/getAttentionList.do";
	}
	
	/**
	 * 取消关注应用
	 * @return
	 */
	public String getUnAttentionApp() {
		return getOADomain()+"api/xapp/cancelAttentionApp.do";
	}
	
	/**
	 * 接收消息
	 * @return
	 */
	public String getReceiveLightAppMessage() {
		return getOADomain()+"api/xapp/receiveLightAppMessage.do";
	}
	
	/**
	 * 拒绝消息
	 * @return
	 */
	public String getRefuseLightAppMessage() {
		return getOADomain()+"api/xapp/refuseLightAppMessage.do";
	}


	/**
	 *  获取主动编辑菜单权限
	 * @param appCode
	 * @return
	 */
	public String getMenuPermissionUrl(String appCode){
		// appCode becomes the final path segment before ".do", unencoded.
		return getOADomain()+"api/xapp/app/menu/"+appCode+".do";
	}
	
    /** 反馈信息 */
    public String getFeedBackUrl() {
        // Feedback and log upload are the only URLs built on the upload domain.
        return getUploadDomain() + "velnevik-feedback/feedback/upload";
    }
    
	/** 记录日志 	 */
	public String getUploadLogUrl() {
    	return getUploadDomain() + "velnevik-feedback/applog/upload";
    }
	
	/**
	 *  添加已阅数量
	 * @return
	 */
	public String getReadMessage(){
		return getOADomain()+"api/xapp/readMessage.do";
		
	}
	
	public String getTodoList(){
		// Built on the contact domain under the thirdparty path, unlike the neighbouring xapp
		// endpoints on the OA domain.
		return getContactDomain() + "icolleague-web/thirdparty/getTaskList.do";
	}
	
	/**
	 * 客户端清除appId角标
	 * @return
	 */
	public String getClearbadge(){
		return getOADomain()+"api/xapp/clearBadge.do";
	}
	
    /** 检测版本升级 	 */
    public String getUpdate() {
        // Uses the media domain, while the other "api/xapp" paths use the OA domain; both read
        // imServer and httpPort, so the base is the same.
        return getMediaDomain() + "api/xapp/update.do";
    }

	/**
	 * MPC2绑定应用 注册设备
	 * 
	 * @return
	 */
	public String getBindMpc2Url() {
		 // The MPC2 endpoints are "emm_api/xapp" paths on the media domain and mirror the
		 // OA-domain registDevice, receive and refuse endpoints.
		 return getMediaDomain()+"emm_api/xapp/bindDeviceApp.do";
	}
	
	/**
	 * MPC2取消绑定应用
	 * 
	 * @return
	 */
	public String getUnBindMpc2Url() {
		 return getMediaDomain()+"emm_api/xapp/unbindDeviceApp.do";
	}
	
	/**
	 * MPC2接收消息
	 * @return
	 */
	public String getReceiveMpc2Url() {
		return getMediaDomain()+"emm_api/xapp/receiveLightAppMessage.do";
	}
	
	/**
	 * MPC2拒绝消息
	 * @return
	 */
	public String getRefuseMpc2Url() {
		return getMediaDomain()+"emm_api/xapp/refuseLightAppMessage.do";
	}
	
	/**
	 * 动态口令
	 * @return
	 */
	public String getDynamicpwdUrl(){
    	// Dynamic-password requests go to the thirdparty path on the OA domain.
    	return getOADomain() + "icolleague-web/thirdparty/xmasApi";
	}
	
    /**
     * Calls finish() on each registered activity in list order, then empties the list so the
     * finished activities are not kept.
     */
    public void exit() {
        // The field is initialised at construction, so it is null only if a caller assigned null
        // to it.
        if (activitySet != null) {
            Iterator<Activity> iterator = activitySet.iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                activity.finish();
            }
        }
        // Clears the singleton's list rather than this.activitySet; the two are the same list only
        // when exit is called on the getInst instance.
        ConfigUtil.getInst().activitySet.clear();
    }
}
