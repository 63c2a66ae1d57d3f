/*
 * Turns SDK payment result codes into a toast and one AndroidApiSdk.CallBackPayReuslt call: 1 for
 * codes 9 and 15, -1 otherwise. Toasts use the activity stored by LiantongSms.ini, so that must
 * run first.
 */
package com.pelranor.sdk;

import android.widget.Toast;

import com.pelranor.common.AndroidApiSdk;
import com.unicom.dcLoader.Utils;

class PayResultListener implements Utils.UnipayPayResultListener {
	@Override
	public void PayResult(String pay_code, int ret, String msg) {
		System.out.println( "arg0=" + pay_code + ",arg1=" + ret + ";arg2=" + msg );
		switch( ret ) {
			case 2:		// 2，支付失败
				Toast.makeText( LiantongSms.m_mainActivity, 
					"支付失败,请使用正确的SIM卡并且保证话费余额充足", Toast.LENGTH_LONG).show();
				// The failure text passes the SDK message and pay code back to the caller.
				String strTemp = "支付失败:";
				strTemp += "arg2=" + msg;
				strTemp += ";arg0=" + pay_code;
				AndroidApiSdk.CallBackPayReuslt( -1, strTemp );
				break;
			case 3:		// 3，支付取消
				AndroidApiSdk.CallBackPayReuslt( -1, "支付已取消" );
				break;
			case 9:		// 9、 支付成功；
				Toast.makeText( LiantongSms.m_mainActivity, "支付成功", Toast.LENGTH_LONG).show();
				AndroidApiSdk.CallBackPayReuslt( 1, "null" );	
				break;
			case 15:	// 15、 第三方支付成功；
				Toast.makeText( LiantongSms.m_mainActivity, "第三方支付成功", Toast.LENGTH_LONG).show();
				AndroidApiSdk.CallBackPayReuslt( 1, "null" );
				break;
			// Unlisted codes count as failure and briefly show the raw code, value and message.
			default:
				Toast.makeText( LiantongSms.m_mainActivity, pay_code + ":" +ret+":"+msg,
		                Toast.LENGTH_SHORT).show();
				AndroidApiSdk.CallBackPayReuslt( -1, "1");
		}
	}
}
