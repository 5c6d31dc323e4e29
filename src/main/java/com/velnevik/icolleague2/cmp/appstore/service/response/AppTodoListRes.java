/*
 * Holds a response code and a Data object carrying a message, a result and a DataMap with the task
 * bean list, a note and a total kept as a string.
 */
package com.velnevik.icolleague2.cmp.appstore.service.response;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AppTodoBean;

import java.io.Serializable;
import java.util.List;

public class AppTodoListRes {
	
	public class DataMap implements Serializable{
		
		public List<AppTodoBean> taskList;
		
		public String note;
		
		public String total;
	}

	public class Data implements Serializable{
		public String message;
		public String result;
		public DataMap dateMap;
	}
	
	public String code;
	
	public Data data;
	
}
