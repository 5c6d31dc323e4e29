package com.velnevik.icolleague2.cmp.message.model;

//命令类型
public enum CommandType {
	CHATING(0),
	JOIN_CHAT(1),				//成员加入群
	QUIT_CHAT(2),				//成员退出群
	KICK_CHAT(3),				//踢成员
	DISSOLVE_CHAT(4),			//解散群
	INTERACTIVE_HANDLE(5),		//添加好友  同意加入群
	CHANGE_TITLE(6),			//修改群名称
	CHANGE_MEMBER_STATUS(7),	//成员状态变化
	CHANGE_TOP(8),				//置顶
	CHANGE_SEARCHABLE(9),
	CHANGE_DESC(10),			//修改群简介
	CHANGE_MANAGER_LEVEL(11), 	//转让群主
	SHAKE_NOTIFY(13),			//抖动
	SET_CHATING_READ(14),		//设置已读标记
	SET_CHAT_INTERACTIVE_READ(15),//设置群交互标志为已读
	SET_FRIEND_INTERACTIVE_READ(16),//设置好友交互消息为已读
	/**
	 * NOTIFY is declared after 16 but carries 12, so ordinal and value differ here.
	 */
	NOTIFY(12),					//通知
	TRANSFER_CHAT(17),	//转发到本地
	INVIT(18),	//邀请
	APPLY(19),	//申请
	ADD_FRIENDS(20);	//好友
	
	private CommandType(int value) {
		this.value = value;
	}
	
	private int value;

	public int getVlaue() {
		return value;
	}
	
}
