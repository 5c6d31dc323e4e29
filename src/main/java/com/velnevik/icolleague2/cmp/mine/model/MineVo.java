/*
 * Serializable value holding an integer item id and its item name.
 */
package com.velnevik.icolleague2.cmp.mine.model;

import java.io.Serializable;

public class MineVo implements Serializable{
	
	private static final long serialVersionUID = 4504515288291223886L;
	private int setItemID;
    private String setItemName;
}
