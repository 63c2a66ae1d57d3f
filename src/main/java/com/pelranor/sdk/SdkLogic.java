/*
 * Connects the shared SDK entry points of SdkLogicBase to one YiDongJdSms helper. Ini stores the
 * activity and initializes billing. sdkCommand maps string commands to the helper's more-games,
 * exit and sound calls, and sdkPay forwards purchases to StartVac. Ini must run first, because
 * most helper calls are skipped until the helper has been initialized.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Intent;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.common.SdkLogicBase;

public class SdkLogic extends SdkLogicBase
{
	public static Activity m_MainActivity=null;
	
	private YiDongJdSms m_yidongJdSms=new YiDongJdSms();
		
	public void Ini(Activity mainActivity)
	{
		m_MainActivity=mainActivity;
		System.out.println("ydjd sms  ini---------");
		// The provider and service phone are passed as null; the helper initializes only on its
		// first call, so a second Ini keeps the first activity.
		m_yidongJdSms.InitYiDongJd(m_MainActivity,"明星斗地主",null,null);
	}
	public void onPause()
	{
	
	}
	
	public void onResume()
	{
		
	}
	
	public void onStop()
	{
		
	}
	
	public void onDestroy()
	{
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	/**
	 * Returns "2" after either exit command, "1" or "0" for the sound query, and "1" for
	 * everything else, including more games; strCommand must not be null.
	 */
	public String sdkCommand(String strCommand,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		if (strCommand.equals("sdk_more_game"))
		{
			System.out.println("SDKCommand:jidi_move_game");
			m_yidongJdSms.OpenMoreGame();
		}
		else
		 if (strCommand.equals("jidi_exit")||strCommand.equals("sdk_exit"))
		{
			System.out.println("SDKCommand:jidi_exit");
			m_yidongJdSms.exitGame();
			return "2";
		}
		else
		if (strCommand.equals("jidi_get_sound"))
		{
			System.out.println("SDKCommand:jidi_get_sound");
			return m_yidongJdSms.GetJDSoundOpen()?"1":"0";		
		}	
		return "1";
	}
	
	public void sdkLogin(String strLoginType,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		String strMacAddr=AndroidApi.GetMacAddr();
		System.out.println("sdkLogin:"+strMacAddr);
		// Reports a login through the native callback with status 1 and the MAC address, with
		// fixed values for the remaining arguments and no account step.
		AndroidApiSdk.nativeCallBackSdkLogin(1, strMacAddr, "1111", "1111", 0);
	}
	public void sdkPay(int iPayCode, String strOrderId, String strUserName,
			float fPayPrice, int iInfullType)
	{
		System.out.println("sdkPay in sdkLogic - " + iPayCode+"/"+strOrderId+"/"+strUserName+"/"+fPayPrice+"/"+iInfullType+":"+AndroidApiSdk.m_iPayType);
		m_yidongJdSms.StartVac(iPayCode, strOrderId, strUserName, fPayPrice);
	}
	
	
}
