/*
 * Holds a response that lists activities. Each activity has integer counters for remaining, joined
 * and total entries, the participants in one string, a small picture and a big picture, and a long
 * datetime.
 */
package com.cyranex.bean;

import java.util.List;

public class IndianaBean {
	public   int status;
	public   long currentDate;
	public    IndianaBean1 data;
	public    class IndianaBean1{
		public    List<IndianaBean2> data;
		public    class IndianaBean2{
			public    int id;//夺宝活动id
			public    int status;
			public    String title;//活动标题
			public    String persons;//参与人员
			public    int surplus;//剩余次数
			public    int quantity;//已参与次数
			public    int total;//总共需要人次
			public    String orderId;//云购dan吧编码
			public    int activitId;//活动编码
			public    String picture;//活动宣传大图
			public    long datetime;
			public    String bigpicture;
		}
	}
}
