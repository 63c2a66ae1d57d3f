/*
 * Stores web-view dialog parameters in static fields, then posts message 163 to
 * AndroidApi.handlerMsg to trigger display. If the current orientation code equals the requested
 * flag, it requests an orientation and a background thread polls until the codes differ before
 * posting. Otherwise it posts at once. Each call overwrites the shared fields.
 */
package com.pelranor.common;

import android.content.pm.ActivityInfo;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

class WebViewDlgMsg {
	
	public static String m_strTitle;
	public static String m_strUrl;
	public static String m_strNeedLandscape;		// 1 需要横屏 0 竖屏
	public static String m_strWidth;
	public static String m_strHeight;
	public static String m_strOldScreen;
	private static Cocos2dxActivity mainActivity = null;

	static void ShowWebViewDlg(Cocos2dxActivity context, final String strTitle, final String strUrl, final String strNeedLandscape, final String strWidth, final String strHeight)
	{
		mainActivity = context;
		
		m_strTitle = strTitle;
		m_strUrl = strUrl;
		m_strNeedLandscape = strNeedLandscape;
		m_strWidth = strWidth;
		m_strHeight = strHeight;
		
		m_strOldScreen = AndroidApi.GetScreenOrientation();
		// Example: current "1" with flag "1" takes this branch; current "1" with flag "0" posts
		// immediately.
		if((m_strOldScreen.equalsIgnoreCase("1")&&m_strNeedLandscape.equalsIgnoreCase("1"))||(m_strOldScreen.equalsIgnoreCase("0")&&m_strNeedLandscape.equalsIgnoreCase("0")))
		{
			if(m_strOldScreen.equalsIgnoreCase("1"))
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			// 等待屏幕方向切换完成后再显示
			new Thread(){
				public void run()
				{
					// Has no limit and exits only once the orientation code is opposite the flag,
					// checking every 500 ms.
					while(true)
					{
						if((m_strNeedLandscape.equalsIgnoreCase("1")&&AndroidApi.GetScreenOrientation().equalsIgnoreCase("0"))||
								(m_strNeedLandscape.equalsIgnoreCase("0")&&AndroidApi.GetScreenOrientation().equalsIgnoreCase("1")))
						{
						
							Message msg = new Message();
							msg.what = 163;
							AndroidApi.handlerMsg.sendMessage(msg);
							break;
						}
						else
						{
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
		else
		{
			Message msg = new Message();
			msg.what = 163;
			AndroidApi.handlerMsg.sendMessage(msg);
		}
	}
}
