// Shared helper of the SDK stand-ins (AMap search/cloud, YunBa push): a plain HTTP GET to the
// backend stand-in at System property sld.url, returning the reply's data.data. Not part of any
// real SDK; used under Robolectric in place of the vendors' own servers.
package stub.sdk;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class HttpJson {
	private HttpJson() {
	}

	private static String base() {
		return System.getProperty("sld.url", "http://127.0.0.1:8090/");
	}

	public static String enc(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** GETs base()+pathAndQuery; returns data.data (JSONArray or JSONObject); throws on failure or status != 0. */
	public static Object getData(String pathAndQuery) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base() + pathAndQuery).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			JSONObject jo = new JSONObject(out.toString("UTF-8"));
			if (jo.getInt("status") != 0) {
				throw new Exception("status " + jo.getInt("status") + " " + jo.optString("message"));
			}
			return jo.getJSONObject("data").get("data");
		} finally {
			c.disconnect();
		}
	}
}
