/*
 * Holds a list of coupons for a phone, each with an integer price and a validity window from
 * dateStart to dateEnd, both held as longs.
 */
package com.cyranex.bean;

import java.util.List;

public class CouponsBean {
	public    int status;
	public    CouponsBean1 data;
	public    class CouponsBean1{
		public    List<CouponsBean2> data;
		public    class CouponsBean2{
			public    int id;
			public    long dateStart;
			public    String phone;
			public    int price;
			public    long dateEnd;
		}
	}
}
