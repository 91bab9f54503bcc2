/*
 * Holds a list of customer service entries, each recording a phone, the time it was added as a
 * long, and its text content.
 */
package com.cyranex.bean;

import java.util.List;

public class CustomerServiceBean {
	public   int status;
	public    CustomerServiceBean1 data;
	public    class CustomerServiceBean1{
		public    List<CustomerServiceBean2> data;
		public    class CustomerServiceBean2{
			public    int id;
			public    String phone;
			public    long addDate;
			public    String content;
		}
	}
}
