/*
 * An immutable pair of an action id and its label: QuickAction shows the title and passes the id
 * back on click.
 */
package com.velnevik.icolleague2.cmp.message.view;

/**
 * 弹出菜单（QuickAction）中的一项
 */
public class ActionItem {

	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
