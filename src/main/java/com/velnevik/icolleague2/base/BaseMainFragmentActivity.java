package com.velnevik.icolleague2.base;

/**
 * 侧边栏菜单Activity基类
 */
public abstract class BaseMainFragmentActivity extends BaseActivity {


    /**
     * 打开左侧栏菜单
     */
    public abstract void showLeftMenu();

    /**
     * 打开右侧栏菜单
     */
    public abstract void showRightMenu();

    /**
     * 切换左右侧菜单
     */
    public abstract void toggleSlideMenu();

    /**
     * 根据标识设置侧边栏菜单开关
     *
     * @param flag 当为true时，可以手势滑动打开菜单。当为false时，无法手势滑动打开菜单。
     */
    public abstract void switchSlideMenu(boolean flag);
}
