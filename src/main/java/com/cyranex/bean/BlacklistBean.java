/*
 * Holds a blacklist response whose inner data is a list of entries, each pairing a phone with a
 * blocked blackPhone, plus that contact's profile fields, the time it was added and an order
 * number.
 */
package com.cyranex.bean;

import java.util.List;

public class BlacklistBean {
	public    int status;
	public    long currentDate;
	public    BlacklistBean1 data;
	public    class BlacklistBean1{
		public    List<BlacklistBean2> data;
		public    class BlacklistBean2{
			public    int id;
			public    String phone;
			public    String blackPhone;
	        public    String portrait;
	        public    String nickname;
	        public    boolean gender;
	        public    long addDate;
	        public    int orderNo;
		}
	}
}
