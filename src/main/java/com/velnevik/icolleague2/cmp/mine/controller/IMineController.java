/*
 * Declares the current user's actions: fetch and refresh user info, log out, open the settings
 * screen.
 */
package com.velnevik.icolleague2.cmp.mine.controller;

public interface IMineController {
    /**
     * 获取当前用户信息
     */
    void getUserInfo();

    /**
     * 对外开放的刷新联系人方法
     */
    void updateMineInfo();

    /**
     * 退出登录
     */
    void logout();

    /**
     * 跳转我的设置界面
     */
    void openMineSetActivity();
}
