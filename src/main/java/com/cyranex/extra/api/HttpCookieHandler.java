/*
 * Keeps one process-wide session cookie shared by all requests. getCookie returns whatever string
 * was last passed to setCookie, and APIService attaches that to every connection. The
 * CookieManager stores response cookies under the server base address, and loadCookie rebuilds
 * them into a single header string joined by semicolons.
 */
package com.cyranex.extra.api;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;

public class HttpCookieHandler {
    private CookieManager cookieManager;
    private String cookie;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static HttpCookieHandler ourInstance = new HttpCookieHandler();

    public static HttpCookieHandler getInstance() {
        return ourInstance;
    }

    private HttpCookieHandler() {
        cookieManager = new CookieManager();
    }

    public String loadCookie() {
        StringBuilder builder = new StringBuilder();
        List<HttpCookie> httpCookieList = cookieManager.getCookieStore().get(URI.create(APIService.SERVER_ADDRESS));
        if (httpCookieList != null) {
            for (HttpCookie c : httpCookieList) {
                builder.append(c.toString()).append(";");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    public void saveCookie(Map<String, List<String>> cookies) throws IOException {
        cookieManager.put(URI.create(APIService.SERVER_ADDRESS), cookies);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return this.cookie;
    }
}
