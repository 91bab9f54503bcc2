/*
 * Holds a list of payment records. The order id, status and both type fields are strings, the
 * amount is a double, and the pay, confirm and create times are longs.
 */
package com.cyranex.bean;

import java.util.List;

public class DetailBean {
	public    int status;
	public    DetailBean1 data;
	public    class DetailBean1{
		public    List<DetailBean2> data;
		public    class DetailBean2{
			public    int id;
			public    String payOther;
			public    String orderId;
			public    String phone;
			public    String status;
			public    long payTime;
			public    long confirmTime;
			public    long createTime;
			public    String orderType;
			public    double amount;
			public    String type;
		}
	}
}
