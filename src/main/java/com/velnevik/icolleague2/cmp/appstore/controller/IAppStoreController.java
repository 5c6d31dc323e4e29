package com.velnevik.icolleague2.cmp.appstore.controller;

import android.app.Activity;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.appstore.model.AppDownInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;
import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;
import com.velnevik.icolleague2.cmp.appstore.model.ModuleVo;

import java.util.List;

/**
 * Entry point for the app store screen: network refresh of followed apps, building Intents for its
 * activities, local queries over the app store database, and closing that database.
 */
public interface IAppStoreController {

	/**
	 * 初始化应用商店的展示信息（请求关注应用列表并获取PMD数据）
	 */
	public void initAppStoreDisplay();

	/**
	 * 应用下载
	 * 
	 * @param appDownInfoVo
	 */
	public void startDownload(final AppDownInfoVo appDownInfoVo);

	/**
	 * 取消下载
	 * 
	 * @param appDownInfoVo
	 *            参照startDownload
	 */
	public void stopDownload(AppDownInfoVo appDownInfoVo);


	/**
	 * 打开应用通知Activity
	 * @param activity
	 * @param msgFlag
	 *        打开模式
	 */
    public Intent openAppMsgListActivity(Activity activity, int msgFlag);


	/**
	 * 打开web界面
	 * 
	 * @param activity
	 * @param url
	 * @param title
	 */
	public Intent openWebActivity(Activity activity, String url, String title);

	/**
	 * 打开应用消息推送设置Activity
	 * 
	 * @param activity
	 */
	public Intent openAppMsgPushSetActivity(Activity activity);

	/**
	 * 打开AirStation设置Activity
	 * 
	 * @param activity
	 */
	public Intent openAirStationSetActivity(Activity activity);

	/**
	 * 获取所有关注的应用列表
	 */
	public List<AppInfoVo> getAllConcernedApps();

	/**
	 * 获取所有关注的模块列表
	 */
	public List<ModuleVo> getAllConcernedModules();

	/**
	 * 获取有消息推送功能并且有有效通知的APP列表
	 */
	public List<AppInfoVo> getPushEnableAndGotMsgApps();

	/**
	 * 获取应用消息通知信息根据msgId
	 * 
	 * @param msgId
	 *            消息的id
	 */
	public AppMsgVo getAppMsg(String msgId);

	/**
	 * 根据appCode，查询相应的应用信息
	 * 
	 * @param appCode
	 */
	public AppInfoVo getApp(String appCode);

	/**
	 * 请求获取关注的应用列表
	 */
	public void requestAttentionAppList();

	/**
	 * 数据库关闭方法
	 */
	public void closeDB();

}
