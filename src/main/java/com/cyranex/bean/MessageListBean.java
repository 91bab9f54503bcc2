/*
 * Holds a list of conversation summaries, each with a contact's phone, nickname, portrait and
 * gender, an order count, and the latest message with its time.
 */
package com.cyranex.bean;

import java.util.List;

public class MessageListBean {
	public    int status;
	public    long currentDate;
	public    MessageListBean1 data;
	public    class MessageListBean1{
		public    List<MessageListBean2> data;
		public    class MessageListBean2{
			public    int orderCount;
			public    String phone;
			public    String nickname;
			public    String portrait;
			public    boolean gender;
			public    String lastMessage;
			public    long lastMessageDate;
		}
	}
}
