/*
 * Holds a banner response: a status, a currentDate and a doubly nested data object with a version
 * number and three lists, a1, a2 and a3, whose entries all share one shape of link, page and pic
 * strings.
 */
package com.cyranex.bean;

import java.util.List;

public class BannerBean {
	public   int status;
	public   long currentDate;
	public    BannerBean1 data;
	public    class BannerBean1{
		public    BannerBean2 data;
		public    class BannerBean2{
			public   long version;
			public   List<Banner1> a1;
			public   List<Banner2> a2;
			public   List<Banner3> a3;
			public   class Banner1{
				public   String link;
				public   String page;
				public   String pic;
			}
			public   class Banner2{
				public   String link;
				public   String page;
				public   String pic;
			}
			public   class Banner3{
				public   String link;
				public   String page;
				public   String pic;
			}
		}
	}
	
}
