/*
 * Holds a brand response made of a status, a currentDate kept as a double, and a list of brands
 * with id, pid, shorthand, name and picture.
 */
package com.cyranex.bean;

import java.util.List;

public class BrandBean {
	public    int status;
	public    double currentDate;
	public    BrandBean1 data;
	public    class BrandBean1{
		public    List<BrandBean2> data;
		public    class BrandBean2{
			public    int id;
			public    int pid;
			public    String shorthand;
			public    String name;
			public    String picture;
		}
	}
}
