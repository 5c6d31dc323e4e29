/*
 * Callback used by the app-store module's database observer to signal a table change.
 */
package com.velnevik.icolleague2.cmp.appstore.service;

/**
 * 描述：AppStoreBundle模块的数据库观察者接口.
 *
 */
public interface IAppStoreDBObserver {
    public void onChange();
}
