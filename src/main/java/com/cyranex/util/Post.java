/*
 * Builds and sends blocking POST requests with HttpURLConnection. postParameter encodes a
 * URL-encoded body and postForm a multipart body, both built fully in memory. send then opens the
 * connection through open, writes the body and reads the reply through read. open attaches the
 * stored session cookie and read stores any new SID, so all calls share one session through
 * ACache. An IOException or a non-200 status gives null.
 */
package com.cyranex.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import android.content.Context;

import com.cyranex.extra.api.HttpCookieHandler;

/**
 * 访问服务器的 POST 请求（在子线程里调用）。会话保存在 Cookie "SID" 里：每次应答后把
 * Set-Cookie 中的 SID 存入 ACache 的 "cookies"（整条 "SID=..."）和 "SID"，请求时再带上。
 * 失败时返回 null。
 */
public class Post {
	/**
	 * Used for both connecting and reading, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	/**
	 * 普通表单提交
	 */
	public static String postParameter(Context context, String path, String[] paramterName, String[] paramterValue) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < paramterName.length; i++) {
				// Null or empty names are skipped along with their values, since values are
				// matched by index.
				if (paramterName[i] == null || paramterName[i].equals("")) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				// Missing values become empty: names {"a","","b"} with values {"1","2"} give
				// a=1&b=, because the second name is skipped and the third is past the end of the
				// values.
				body.append(URLEncoder.encode(paramterName[i], CHARSET)).append('=')
						.append(URLEncoder.encode(value(paramterValue, i), CHARSET));
			}
			return send(context, path, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes(CHARSET));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 表单上传（multipart）：值是本地已存在文件的路径时作为文件上传，其它作为文本
	 */
	public static String postForm(Context context, String path, String[] paramterName, String[] paramterValue) {
		return postForm(context, path, paramterName, paramterValue, null, null);
	}

	/**
	 * 表单上传（multipart），另外把 files 里的每个文件以 fileField 为名上传
	 */
	public static String postForm(Context context, String path, String[] paramterName, String[] paramterValue,
			String fileField, List<String> files) {
		try {
			String boundary = "----sld" + UUID.randomUUID().toString().replace("-", "");
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(buffer);
			for (int i = 0; i < paramterName.length; i++) {
				String name = paramterName[i];
				if (name == null || name.equals("")) {
					continue;
				}
				String value = value(paramterValue, i);
				// Any value naming an existing regular file is uploaded as that file; all others,
				// including empty ones, go as text.
				File file = value.equals("") ? null : new File(value);
				if (file != null && file.isFile()) {
					filePart(out, boundary, name, file);
				} else {
					textPart(out, boundary, name, value);
				}
			}
			// Extra files all share the fileField name, and paths that are null or not files are
			// skipped without notice.
			if (files != null && fileField != null && !fileField.equals("")) {
				for (String f : files) {
					if (f != null && new File(f).isFile()) {
						filePart(out, boundary, fileField, new File(f));
					}
				}
			}
			// The closing boundary with trailing dashes marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			return send(context, path, "multipart/form-data; boundary=" + boundary, buffer.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 发出请求体并读回应答
	 */
	private static String send(Context context, String path, String contentType, byte[] data) throws IOException {
		HttpURLConnection conn = open(context, path);
		try {
			conn.setRequestProperty("Content-Type", contentType);
			// The body length is known, so it is sent with a fixed Content-Length rather than
			// chunked or buffered again.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(context, conn);
		} finally {
			// Disconnects even when writing or reading throws, and the exception still reaches the
			// caller.
			conn.disconnect();
		}
	}

	private static String value(String[] values, int i) {
		// Accepts a null or shorter values array.
		if (values == null || i >= values.length || values[i] == null) {
			return "";
		}
		return values[i];
	}

	private static void textPart(DataOutputStream out, String boundary, String name, String value) throws IOException {
		out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes(CHARSET));
		out.write("Content-Type: text/plain; charset=UTF-8\r\n\r\n".getBytes(CHARSET));
		out.write(value.getBytes(CHARSET));
		out.write("\r\n".getBytes(CHARSET));
	}

	private static void filePart(DataOutputStream out, String boundary, String name, File file) throws IOException {
		out.write(("--" + boundary + "\r\n").getBytes(CHARSET));
		out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"\r\n")
				.getBytes(CHARSET));
		out.write("Content-Type: application/octet-stream\r\n\r\n".getBytes(CHARSET));
		InputStream in = new FileInputStream(file);
		try {
			byte[] b = new byte[8192];
			int n;
			// Stops at the end of the file, where read returns -1.
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		out.write("\r\n".getBytes(CHARSET));
	}

	private static HttpURLConnection open(Context context, String path) throws IOException {
		// 地址里的中文、空格等（如车主认证把车辆信息直接拼在地址上）按 UTF-8 转义
		StringBuilder url = new StringBuilder();
		for (byte b : path.getBytes(CHARSET)) {
			// Keeps printable ASCII from '!' to '~' and percent-escapes every other byte. A space
			// is 32 and becomes %20, and UTF-8 bytes of non-ASCII characters are negative as Java
			// bytes, so each becomes %XX from its unsigned value.
			url.append(b > 32 && b < 127 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// Caches are off, so every POST reaches the server.
		conn.setUseCaches(false);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		// 带上会话
		String cookie = ACache.get(context).getAsString("cookies");
		if (cookie != null && !cookie.equals("")) {
			conn.setRequestProperty("Cookie", cookie);
			HttpCookieHandler.getInstance().setCookie(cookie);
		}
		return conn;
	}

	private static String read(Context context, HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Cookies are saved before the status check, so a SID set on an error response is kept
		// too.
		saveCookie(context, conn);
		if (code != HttpURLConnection.HTTP_OK) {
			// Non-200 responses give null without reading the body.
			return null;
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				result.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(result.toByteArray(), CHARSET);
	}

	/** 保存应答里的 SID */
	private static void saveCookie(Context context, HttpURLConnection conn) {
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
				continue;
			}
			for (String setCookie : header.getValue()) {
				// Only the name=value part before the first semicolon is kept: "SID=abc; Path=/"
				// becomes "SID=abc", stored whole as "cookies" and as "abc" under "SID".
				String pair = setCookie.split(";")[0].trim();
				// Other cookies are ignored, and if several SID headers arrive the last one is
				// stored.
				if (pair.startsWith("SID=")) {
					ACache cache = ACache.get(context);
					cache.put("cookies", pair);
					cache.put("SID", pair.substring(4));
					// 个人资料等页面走 APIService，同一会话
					HttpCookieHandler.getInstance().setCookie(pair);
				}
			}
		}
	}
}
