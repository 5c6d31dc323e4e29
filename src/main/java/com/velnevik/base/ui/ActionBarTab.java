package com.velnevik.base.ui;

/**
 * Tabs in the title bar of a JQBaseActivity, handed out by getActionBarTab().
 */
public interface ActionBarTab {
}
