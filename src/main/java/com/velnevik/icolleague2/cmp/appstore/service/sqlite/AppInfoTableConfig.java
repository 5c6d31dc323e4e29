/*
 * Names the app info table and its eighteen columns and builds the create statement from them.
 * AppInfoDBUtil queries with these names, and AppInfoFactory reads rows by the column positions
 * fixed here.
 */
package com.velnevik.icolleague2.cmp.appstore.service.sqlite;

/**
 * 数据结构(表头)
 * 应用编码
 * 应用名称
 * 应用类型名称
 * 应用版本编码
 * 应用版本名称
 * 安装URL
 * 应用图标URL
 * 模块ID
 * 模块编码
 * 模块名称
 * 模块图标
 * 应用大小
 * 发布时间
 * 类型
 * 是否启用系统通知
 * 是否显示红点
 * 最近一条消息ID
 * 是否关注
 *
 */
public class AppInfoTableConfig {

	public static final String TABLE_NAME = "appinfotbl";
	
	public static final String COLUMN_APP_CODE = "app_code";
	public static final String COLUMN_APP_NAME = "app_name";
	public static final String COLUMN_APP_TYPE_NAME = "app_type_name";
	public static final String COLUMN_VERSION_CODE = "version_code";
	public static final String COLUMN_VERSION_NAME = "version_name";
	public static final String COLUMN_INSTALL_URL = "install_url";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_MODULE_ID = "module_ID";
	public static final String COLUMN_MODULE_CODE = "module_code";
	public static final String COLUMN_MODULE_NAME = "module_NAME";
	public static final String COLUMN_MODULE_ICON = "module_icon";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_PUBLISH_TIME = "publish_time";
	public static final String COLUMN_TYPE = "type";
	/**
	 * The update methods store this as 1 or 0, and the push queries select rows where it equals 1.
	 */
	public static final String COLUMN_IS_PUSH_ENABLE = "is_push";
	public static final String COLUMN_HAS_RED_DOT = "has_red_dot";
	public static final String COLUMN_LATEST_MSG = "latest_msg";
	public static final String COLUMN_IS_CONCERNED = "is_concerned";
	
	/**
	 * Column order here defines the positions AppInfoFactory reads, so adding or moving a column
	 * shifts every index after it. The key pairs app code with type, so one code can appear once
	 * per type. Because of "if not exists", an existing table keeps its old layout. In SQLite the
	 * int columns get integer affinity, while the long column, whose type name lacks INT, gets
	 * numeric affinity.
	 */
	public static final String SQL_CREATE = "create table if not exists "
			+ TABLE_NAME
			+ "(" 
			+ COLUMN_APP_CODE + " text," 
			+ COLUMN_APP_NAME + " text,"
			+ COLUMN_APP_TYPE_NAME + " text,"
			+ COLUMN_VERSION_CODE + " int,"
			+ COLUMN_VERSION_NAME + " text,"
			+ COLUMN_INSTALL_URL + " text,"
			+ COLUMN_ICON_URL + " text,"
			+ COLUMN_MODULE_ID + " text,"
			+ COLUMN_MODULE_CODE + " text,"
			+ COLUMN_MODULE_NAME + " text,"
			+ COLUMN_MODULE_ICON + " text,"
			+ COLUMN_SIZE + " long,"
			+ COLUMN_PUBLISH_TIME + " text,"
			+ COLUMN_TYPE + " int,"
			+ COLUMN_IS_PUSH_ENABLE + " int,"
			+ COLUMN_HAS_RED_DOT + " int,"
			+ COLUMN_LATEST_MSG + " text,"
			+ COLUMN_IS_CONCERNED + " int,"
			+ "PRIMARY KEY("
			+ COLUMN_APP_CODE + ","
			+ COLUMN_TYPE
			+ ")"
			+ ")";
	
}
