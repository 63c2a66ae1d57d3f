/*
 * Carries the title, message and button text of a caution dialog, posted to the UI handler.
 */
package com.pelranor.common;

import android.os.Message;

class CoutionDlgMsg {
	public String strTitle="";
	public String strMsg="";
	public String strBtnConfirm="";
	
	public CoutionDlgMsg(String title,String msg,String btnConfirm)
	{
		strTitle = title;
		strMsg   = msg;
		strBtnConfirm = btnConfirm;
	}
	
	static void ShowCoutionDlg(String title,String msg,String btnConfirm)
	{
		Message msg2 = new Message();
		// The handler on AndroidApi tells message types apart by what, so it must know 0xA1 and
		// cast obj back to CoutionDlgMsg.
		msg2.what = 0xA1;
		msg2.obj=new CoutionDlgMsg(title, msg, btnConfirm);
		AndroidApi.handlerMsg.sendMessage(msg2);
	}

	
	
	
}
