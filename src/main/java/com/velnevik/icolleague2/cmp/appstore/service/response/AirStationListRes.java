/*
 * Holds a paged list of air station beans, with every paging field kept as a string; PageData is a
 * non-static inner class, so creating one needs an enclosing instance.
 */
package com.velnevik.icolleague2.cmp.appstore.service.response;

import com.velnevik.icolleague2.cmp.appstore.service.bean.AirStationBean;

import java.io.Serializable;
import java.util.List;

public class AirStationListRes {
	
	public PageData page;
	
	public class PageData implements Serializable{
		
		public String totalPage;
		
		public String presentPagePage;
		
		public String next;
		
		public String previous;
		
		public String first;
		
		public String last;
		
		public String startRow;
		
		public String endRow;
		
		public List<AirStationBean> dataList;
	}

}
