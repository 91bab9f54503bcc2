/*
 * Stores string values as UTF-8 files under the app cache directory, one file per key, named by
 * the key's hashCode. get returns a shared instance that is rebuilt only if the cache directory
 * path changes, and all reads and writes synchronize on it. Errors are printed, then reads give
 * null and writes are lost.
 */
package com.cyranex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import android.content.Context;

/**
 * 简单的字符串缓存：每个键一个文件，保存在应用缓存目录下的 ACache 文件夹里，重启后仍然有效。
 */
public class ACache {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static ACache instance;
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		// Directories are compared, so a context with another cache directory gets a matching
		// instance.
		if (instance == null || !instance.dir.equals(dir)) {
			instance = new ACache(dir);
		}
		return instance;
	}

	private File file(String key) {
		return new File(dir, String.valueOf(key.hashCode()));
	}

	/** 保存字符串 */
	public synchronized void put(String key, String value) {
		// The directory is made again on each write in case the cache directory was cleared while
		// the app runs.
		dir.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			out.write(value.getBytes(UTF8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** 读取字符串，没有时返回 null */
	public synchronized String getAsString(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(f);
			// Length is taken before reading; the loop fills up to it, stops early at end of file,
			// and only the bytes read are decoded.
			byte[] data = new byte[(int) f.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, UTF8);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/** 删除一个键 */
	public synchronized boolean remove(String key) {
		// False when the key had no file.
		return file(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
