/*
 * Reads the server base address once, when the class loads, from the sld.url system property; all
 * three constants hold that same value.
 */
package com.cyranex.util;

/**
 * 服务器地址。后台地址由系统属性 sld.url 给出（以 "/" 结尾），默认本机 8090 端口。
 * 接口路径拼在 MAIN_URL 后，图片/页面的相对路径拼在 IMAGE_URL 后，URL 为服务器根地址。
 */
public class Url {
	public static final String URL = System.getProperty("sld.url", "http://127.0.0.1:8090/");
	public static final String MAIN_URL = URL;
	public static final String IMAGE_URL = URL;
}
