/*
 * Holds evaluations with an integer count next to the list. Each entry ties an order to phone and
 * phoneEvaluated, with isSender held as an int, the evaluation text, an integer score, a date, and
 * a nickname, portrait and gender.
 */
package com.cyranex.bean;

import java.util.List;

public class MyEvaluationBean {
	public    int status;
	public    long currentDate;
	public    MyEvaluationBean1 data;
	public    class MyEvaluationBean1{
		public    int count;
		public    List<MyEvaluationBean2> data;
		public    class MyEvaluationBean2{
			public    int id;
			public    int orderId;
			public    int isSender;
			public    String phone;
			public    String phoneEvaluated;
			public    long evaluationDate;
			public    String evaluation;
			public    int score;
			public    String portrait;
			public    String nickname;
			public    boolean gender;
		}
	}
}
