/*
 * Holds a model response with the same shape as the brand response: a status, a double
 * currentDate, and entries with id, pid, shorthand, name and picture.
 */
package com.cyranex.bean;

import java.util.List;

public class ModelBean {
	public    int status;
	public    double currentDate;
	public    ModelBean1 data;
	public    class ModelBean1{	
		public    List<ModelBean2> data;
			
		public    class ModelBean2{
			public    int id;
			public    int pid;
			public    String shorthand;
			public    String name;
			public    String picture;
		}
	}
}
