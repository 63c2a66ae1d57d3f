/*
 * Default SDK layer that subclasses override: its lifecycle hooks and pay call do nothing, and its
 * login reports success at once. sdkCheckSupportInfullType builds a bit mask of supported recharge
 * types from the common flags, the SMS type codes and the recharge switches in agent.txt.
 */
package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;

import com.pelranor.mxpush.PokerConf;

public class SdkLogicBase {
	
	public void onNewIntent(Intent intent)
	{
		
	}
	
	public void onStart() {

	}
	public void onStop() {

	}
	public void onResume() {

	}
	public void onPause() {

	}

	public void onDestroy() {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	public String sdkCommand(String strCommand,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		return "1";
	}
	
	public void Ini(Activity mainActivity)
	{
		
	}
	
	public void sdkLogin(String strLoginType,String strParam2,String strParam3,String strParam4,String strParam5)
	{
		System.out.println("SdkLogicBase:sdkLogin--");
		// Reports a login with status 1 at once, using the MAC address as the first value.
		AndroidApiSdk.nativeCallBackSdkLogin(1, AndroidApi.GetMacAddr(), "1111", "1111", 0);
	}
	
	public void sdkPay(int iPayCode,String strOrderId,String strUserName,float fPayPrice,int iInfullType)
	{
		
	}
								
	public int sdkCheckSupportInfullType()
	{
		int iFlag = AndroidApiSdk.checkCommonSupportInfullType();
		// Each matching code adds one bit. For example, "11051" sets bit 2 (value 4), and "80005"
		// sets bit 10 (value 1024).
		for (String sc : AndroidApiSdk.m_strSmsInfullType) {
			if(sc.equals("11051"))
			{
				iFlag |= 1<<2;
			}
			if(sc.equals("80005"))
			{
				iFlag |= 1<<10;
			}
			if(sc.equals("99999998"))
			{
				iFlag |= 1<<8;
			}
    }
		
		// Without a context the asset switches can't be read, so only the bits set above are
		// returned.
		if(AndroidApiSdk.m_MainContext!=null)
		{
			int iYiDong   = PokerConf.AssetsGetValueInt(AndroidApiSdk.m_MainContext, "recharge_close_1", "agent.txt", "agent_info");
			int iYiDongSub= PokerConf.AssetsGetValueInt(AndroidApiSdk.m_MainContext, "recharge_sub", "agent.txt", "agent_info");
			int iLiantong = PokerConf.AssetsGetValueInt(AndroidApiSdk.m_MainContext, "recharge_close_2", "agent.txt", "agent_info");
			int iDianXin  = PokerConf.AssetsGetValueInt(AndroidApiSdk.m_MainContext, "recharge_close_3", "agent.txt", "agent_info");
			
			
			// The switches are checked in order, so only the first one that is 0 adds its bits.
			if(iYiDong==0)
			{
				if(iYiDongSub==0)
				{
					iFlag |= 1<<5;
				}else if(iYiDongSub==1)
				{
					iFlag |= 1<<6;
				}else if(iYiDongSub==2)
				{
					// With the base sdkCommand the result is "1", so the else branch runs. With
					// iYiDong 0 and iYiDongSub 2, bits 5 and 6 are both set, adding 32 + 64 = 96.
					String strValid = sdkCommand("mm_coution_over_date", "", "", "", "");
					if(strValid.equalsIgnoreCase("2"))
					{
						iFlag |= 1<<5;
					}else{
						iFlag |= 1<<5;
						iFlag |= 1<<6;
					}
				}
			}else if(iLiantong==0)
			{
				iFlag |= 1<<7;
			}else if(iDianXin==0)
			{
				iFlag |= 1<<9;
			}
		}
		
		System.out.println("sdkCheckSupportInfullType:B"+Integer.toBinaryString(iFlag)); 
		return iFlag;
	}
}
