/*
 * Starts carrier SMS payments through the dcLoader SDK; ini must run first, since pay reuses the
 * stored activity and sends each result to a new PayResultListener.
 */
package com.pelranor.sdk;

import android.app.Activity;

import com.unicom.dcLoader.Utils;

// 联通短信支付.

public class LiantongSms {
	
	public static Activity m_mainActivity = null;
	private static String[] g_strLTPayCode = new String[]{ // 默认的联通支付代码.
		"001",
		"002",
		"003",
		"004",
		"005",
		
		"006",
		"007",
		"016",
		"017",
		"010",
		
		"011",
		"012",
		"013",
		"014",
		"015",
	};

	public static void ini( Activity m_mainAct ) {
		m_mainActivity = m_mainAct;
		Utils.getInstances().initSDK( m_mainActivity, 1 );
	}
	
	public static void pay(int nPayCode)
	{
		// Valid indexes are 0 to 14; index 7 gives "016".
		String strLTPayCd = g_strLTPayCode[nPayCode];
		Utils.getInstances().pay( m_mainActivity,strLTPayCd,new PayResultListener());   
	}
	
}
