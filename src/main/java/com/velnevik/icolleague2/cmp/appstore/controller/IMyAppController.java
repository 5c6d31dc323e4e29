package com.velnevik.icolleague2.cmp.appstore.controller;

import android.content.Context;
import android.content.Intent;

import com.velnevik.icolleague2.cmp.appstore.model.AppInfoVo;

/**
 * 应用页面逻辑处理接口 包含应用启动和应用卸载
 */
public interface IMyAppController {

	/**
	 * 原生应用启动
	 * 
	 * @param context
	 * @param appInfoVo
	 */
	public void launchApp(Context context, AppInfoVo appInfoVo);

	/**
	 * 原生应用启动
	 * 
	 * @param context
	 * @param intent
	 */
	public void launchApp(Context context, Intent intent);

	/**
	 * 原生应用卸载
	 * 
	 * @param context
	 * @param appInfoVo
	 */
	public void unInstallApp(Context context, AppInfoVo appInfoVo);

	/**
	 * 原生应用卸载
	 * 
	 * @param context
	 * @param intent
	 */
	public void unInstallApp(Context context, Intent intent);

	/**
	 * 轻应用启动
	 * 
	 * @param context
	 * @param intent
	 */
	public void launchLightApp(Context context, Intent intent);
	
	/**轻应用启动
	 * @param context
	 * @param appInfoVo
	 * @param userPersonal
	 * @param showTitle
	 * @param cls
	 */
	public void launchLightApp(Context context, AppInfoVo appInfoVo, boolean userPersonal, boolean showTitle, Class<?> cls);
	
	/**
	 * 取消关注应用
	 *
	 * @param appInfoVo
	 */
	public void cancleAttentionApp(AppInfoVo appInfoVo);
}
