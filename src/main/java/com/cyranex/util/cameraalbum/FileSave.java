/*
 * Writes a bitmap to a path as a maximum-quality JPEG, creating missing parent directories first.
 * Any I/O failure is printed and returned as false.
 */
package com.cyranex.util.cameraalbum;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片保存为 JPEG 文件
 */
public class FileSave {

	/**
	 * 以 JPEG 格式写入 path（已存在的文件会被覆盖），成功返回 true
	 */
	public static boolean saveBitmap(String path, Bitmap bitmap) {
		File file = new File(path);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
