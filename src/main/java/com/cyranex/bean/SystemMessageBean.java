/*
 * Holds a list of system messages, each with an id, a group name, a title, content text and a long
 * date.
 */
package com.cyranex.bean;

import java.util.List;

public class SystemMessageBean {
	public    int status;
	public    long currentDate;
    public  SystemMessageBean1 data;
    public class SystemMessageBean1{
        public  List<SystemMessageBean2> data;
        public class SystemMessageBean2{
        	public  int id;
        	public  String groupname;
        	public  String title;
        	public  String content;
        	public  long date;
        }
    }
}
