/*
 * Shares text by SMS: IniShareInfo stores the text, onCreate opens a composer with it, and
 * onActivityResult reports the outcome natively and closes.
 */
package com.pelranor.share.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.pelranor.common.AndroidApi;

/*
 * 短信分享
 */
public class SmsActivity extends Activity{
	/**
	 * Static and shared across instances, so it must be set before onCreate reads it.
	 */
	private static String strSharedText;
	public static void IniShareInfo(String _strSharedText) {
		strSharedText = _strSharedText;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A "0" result means the device cannot send SMS, so the activity shows a notice and closes
		// without composing.
		if(AndroidApi.CanSendSMS().equalsIgnoreCase("0")) {
			Toast.makeText(getApplicationContext(), "\u672c\u673a\u65e0\u6cd5\u53d1\u9001\u77ed\u4fe1", Toast.LENGTH_LONG).show();
			finish();
		}else {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sendIntent.putExtra("sms_body", strSharedText);
			startActivityForResult(sendIntent, 10);	
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK reports status 0 for the current share type; any other result code reports 1.
		if(resultCode==Activity.RESULT_OK) {
			System.out.println("SmsActivity onActivityResult     RESULT_OK");
			AndroidApi.nativeSendShareLogByPlatformType(AndroidApi.iShareType, 0);
		}			
		else {
			System.out.println("SmsActivity onActivityResult    " + resultCode);
			AndroidApi.nativeSendShareLogByPlatformType(AndroidApi.iShareType, 1);
		}
		
		finish();
	}
	
}
