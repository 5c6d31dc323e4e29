/*
 * Holds one module item from init-android.xml, filled one attribute at a time in
 * ParseXmlFile.parseXml.
 */
package com.velnevik.icolleague2.utils.initdata;

/**
 * 模块选择的实体类
 *
 */
public class ConfigModel {
	
	public String modelId;
	public String title;
	public String ico;
	public String defaulturl;
	public String entry;
	public String normalColor;
	public String checkedColor;
	public boolean defaultShow;
}
