/*
 * Makes sure an icon for a URL exists in the local cache and reports success through a callback.
 * On a worker thread it first asks CacheManager for a cached bitmap; one with a positive width
 * counts as present. Otherwise it downloads the URL with an HTTP GET, decodes the body and saves
 * it under the file name FileUtil derives from the URL. Success requires both decoding and saving.
 * The boolean result is delivered on MainHandler's thread.
 */
package com.cocos.push.service.cache2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.cocos.push.service.CommMethod;
import com.cocos.push.service.MainHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class NotifyIconManager {
	
	private Context context;
	
	/**
	 * 单例实例引用
	 */
	private static NotifyIconManager sInstance;
	
	/**
	 * 单例方法
	 */
	public static synchronized NotifyIconManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NotifyIconManager(context);
		}
		
		return sInstance;
	}
	
	/**
	 * 私有构造函数
	 */
	private NotifyIconManager(Context context) {
		this.context = context;
	}
	
	/**
	 * callback
	 */
	public interface IconCallback {
		/**
		 * load is true only when the icon was already cached or was downloaded and saved.
		 */
		void onIconLoaded(boolean load);
	}
	
	/**
	 * 根据图标URL，下载图标，并存储缓存
	 */
	public final void loadIcon(final String url, final IconCallback callback) {
		CommMethod.runOnWorker(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				Bitmap bitmap = null;
				boolean iconDown = false;
				// Computed up front but used only on the download path.
				String cacheFile = FileUtil.getIconFileName(url);
				
				// -- Bitmap不为空且宽度大于0，则表示已经存在本地，Icon下载成功
				bitmap = CacheManager.loadIcon(context, url);
				// A decoded bitmap with width 0 is treated as absent and triggers a download.
				if (bitmap != null && bitmap.getWidth() > 0) {
					iconDown = true;
				} else { // -- 以URL地址下载Icon
					HttpURLConnection conn = null;
					try {
						URL bmpURL = new URL(url);
						conn = (HttpURLConnection) bmpURL.openConnection();
						conn.setConnectTimeout(20000);
						conn.setRequestMethod("GET");
						// Any status other than 200 leaves iconDown false without raising an
						// exception.
						if (conn.getResponseCode() == 200) { // -- 返回状态正常则获取InputStream
							is = conn.getInputStream();
							bitmap = BitmapFactory.decodeStream(is);
							if (bitmap != null) { // -- bitmap 不为空则将其缓存
								// The outcome depends on the save result, not just on a successful
								// decode.
								boolean insert = CacheManager.saveIcon(context, bitmap, cacheFile);
								if (insert) {
									iconDown = true;
								}
							}
						}
					} catch (Exception e) {
						// A malformed URL, network error or decode failure is printed and leaves
						// iconDown false; the callback still runs.
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
						// The downloaded bitmap is recycled after saving; callers receive only the
						// boolean, never the bitmap.
						if (bitmap != null) {
							try {
								bitmap.recycle();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				// 在主线程回调结果
				final boolean finalDown = iconDown;
				Handler handler = MainHandler.getInstance();
				handler.post(new Runnable() {
					@Override
					public void run() {
						// callback must be non-null. A null callback throws on the main thread,
						// not on the worker.
						callback.onIconLoaded(finalDown);
					}
				});
			}
		});
	}

}
