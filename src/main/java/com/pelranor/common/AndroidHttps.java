package com.pelranor.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//在工作线程中发送GET请求,结果通过nativeCallBackHttpsRes返回:0=成功(返回内容),其他=失败(错误信息)
public class AndroidHttps {
	private static final int TIMEOUT = 15000;

	public void SendHttpsReq(final int iMsgType, final String strURL) {
		new Thread() {
			public void run() {
				int iResult = 1;
				String strResult;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(strURL).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int iCode = conn.getResponseCode();
					if (iCode == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1)
							out.write(buf, 0, n);
						in.close();
						iResult = 0;
						strResult = out.toString("UTF-8");
					} else {
						strResult = "HTTP " + iCode;
					}
				} catch (Exception e) {
					strResult = e.toString();
				} finally {
					if (conn != null)
						conn.disconnect();
				}
				AndroidApi.nativeCallBackHttpsRes(iMsgType, iResult, strResult);
			}
		}.start();
	}
}
