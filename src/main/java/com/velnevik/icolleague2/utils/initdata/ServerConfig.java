/*
 * Holds, for the whole process, the server settings that ConfigServerUtil.buildConfig fills from
 * XML. Each value is the raw element text, so ports stay strings, and each field stays null until
 * its tag is parsed.
 */
package com.velnevik.icolleague2.utils.initdata;

public class ServerConfig {

	private static ServerConfig instance;
	public String netType;// 网络类型

	public String httpPort;
	public String imServer;
	public String imPort;
	public String logOutSdcard;
	public String loginMethod;
	public String cloudDiskNetType;
	public String cloudDiskHost;
	public String cloudDiskPort;

	public String xmasNetType;
	public String xmasHost;
	public String xmasPort;

	public String encryptdata;
	public String xmasKey;

	public String httpsSSLName;
	public String xiaoyuNetType;
	public String xiaoyuHost;
	public String xiaoyuPort;

	public static synchronized ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

}
