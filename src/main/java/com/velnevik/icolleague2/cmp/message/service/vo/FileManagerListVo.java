/*
 * Bundles a list of file group rows with a map from Integer keys to lists of file item rows, so
 * both can be passed around as one value. The constructor and setters keep the given references
 * without copying them.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import java.util.ArrayList;
import java.util.HashMap;

public class FileManagerListVo {

	ArrayList<FileListGroupUiVo> groupList;
	/**
	 * Package-private like groupList, so classes in this package can read or replace it directly
	 * without using the accessors.
	 */
	HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap;

	public FileManagerListVo(ArrayList<FileListGroupUiVo> groupList,
			HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap) {
		super();
		this.groupList = groupList;
		this.listHashMap = listHashMap;
	}

	public ArrayList<FileListGroupUiVo> getGroupList() {
		return groupList;
	}

	public void setGroupList(ArrayList<FileListGroupUiVo> groupList) {
		this.groupList = groupList;
	}

	public HashMap<Integer, ArrayList<FileListItemUiVo>> getListHashMap() {
		return listHashMap;
	}

	public void setListHashMap(
			HashMap<Integer, ArrayList<FileListItemUiVo>> listHashMap) {
		this.listHashMap = listHashMap;
	}
}
