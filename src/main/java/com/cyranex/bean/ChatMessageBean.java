/*
 * Holds a list of chat messages, each with a sender phone, a receiver phoneTo, an order id, a long
 * send time and the text; it has no status or currentDate field.
 */
package com.cyranex.bean;

import java.util.List;

public class ChatMessageBean {
	public    ChatMessageBean1 data;
	public    class ChatMessageBean1{
		public    List<ChatMessageBean2> data;
		public    class ChatMessageBean2{
			public    int messageId;
			public    String phone;
			public    String phoneTo;
			public    int orderId;
			public    long sendDate;
			public    String content;
		}
	}
}
