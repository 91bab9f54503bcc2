/*
 * Wraps a flat set of string fields for a payment order reply under a status, a currentDate and
 * nested data: appid, mch_id, prepay_id, sign, nonce_str, randStirng, trade_type, and the result
 * and return codes with a message.
 */
package com.cyranex.bean;

/*
 * 微信的bean文件
 */
public class WeChatBean {
	public    int status;
	public    long currentDate;
    public WeChatBean1 data;
    public class WeChatBean1 {
			
        public WeChatBean2 data;
        public class WeChatBean2{
        	public String appid;
        	public String mch_id;
        	public String prepay_id;
        	public String randStirng;
        	public String sign;
        	public String result_code;
        	public String return_code;
        	public String return_msg;
        	public String trade_type;
        	public String nonce_str;
        }

    }
}
