package com.velnevik.icolleague2.cmp.appstore.controller;

import android.content.Context;

import com.velnevik.icolleague2.cmp.appstore.model.AppMsgVo;

import java.util.List;

/**
 * 应用消息逻辑处理接口类
 */
public interface IAppMsgController {

	/**
	 * 初始化数据库
	 */
	public void initDatabase(Context context);

	/**
	 * 处理应用通知消息
	 * 
	 * @param appMsg
	 *            应用消息
	 */
	public void processAppMsg(AppMsgVo appMsg);

	/**
	 * 查询最新的一条应用通知消息
	 * 
	 * @return 数据库中最新的一条应用通知消息
	 */
	public AppMsgVo queryLatestAppMsg();

	/**
	 * 未读消息数量
	 */
	public int queryUnreadNum();

	/**
	 * 分页查询数据库中全部应用通知
	 * 
	 * @return 数据库中分页的应用通知
	 */
	public List<AppMsgVo> queryAllAppMsg();

	
	
	/**
	 * 查询所有未读消息
	 */
	public List<AppMsgVo> queryAllUnreadAppMsg();
	
	/**
	 * 查询数据库中总通知数量
	 */
	public int queryAllAppMsgTotal();

	/**
	 * 根据appId查询应用通知
	 * 
	 * @param appId
	 *            应用ID
	 * @return 数据库中和该应用ID相关的应用通知
	 */
	public AppMsgVo queryAppMsg(String appId);

	/**
	 * 清除本地历史应用通知
	 */
	public void cleanAppHistoryMsg();

	/**
	 * 设置应用通知消息的响铃与震动
	 * 
	 * @param isVibrate
	 *            是否震动
	 * @param isRing
	 *            是否响铃
	 */
	public void setAppMsgNotify(boolean isVibrate, boolean isRing);

	/**
	 * 更新应用是否需要显示红点的状态
	 * 
	 * @param appCode
	 * @param isNeedRedDotShow
	 */
	public void updateAppRedDotStatus(String appCode, boolean isNeedRedDotShow);

	/**
	 * Sets the read state of the single message with this id; the flag name follows the app
	 * red-dot method, but here it is passed to the message read-status update.
	 */
	public void updateAppMsgReadStatus(String id, boolean isNeedRedDotShow);

	/**
	 * 将所有应用通知为已读状态
	 */
	public void setAllAppMsgRead();
}
