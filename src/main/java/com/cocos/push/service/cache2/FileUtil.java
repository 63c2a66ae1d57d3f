package com.cocos.push.service.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cocos.push.service.CommMethod;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存文件读写(UTF-8)
 */
public final class FileUtil {

	/**
	 * 读取整个文件，文件不存在或无法读取时返回 null
	 */
	public static String readFile(String path) throws UnsupportedEncodingException {
		File file = new File(path);
		if (!file.isFile())
			return null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				data.write(buffer, 0, n);
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
		return data.toString("UTF-8");
	}

	/**
	 * 覆盖写入文件，必要时创建目录
	 */
	public static boolean writeFile(Context context, String content, String path) {
		try {
			return CommMethod.writeFile(path, content.getBytes("UTF-8"));
		} catch (IOException e) {
			Logger.error("FileUtil.writeFile failed " + e.getMessage());
			return false;
		}
	}

	public static boolean saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Logger.error("FileUtil.saveBitmap failed " + e.getMessage());
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap loadBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 由图标地址得到缓存文件名(md5)
	 */
	public static String hashName(String url) {
		try {
			return CommMethod.md5(url);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getIconFileName(String url) {
		return hashName(url);
	}
}
