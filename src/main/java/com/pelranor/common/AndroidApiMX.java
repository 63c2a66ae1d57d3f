/*
 * Static bridge that starts push setup and runs code redemption against a shared context. Ini must
 * run first, since CocosChangeCode reads m_MainContext. Redemption results go back to native code
 * through nativeCallBackCocosCode.
 */
package com.pelranor.common;

import android.content.Context;

import com.valnetec.CCRedeemListener;
import com.pelranor.cocospush.CocosPushLogic;
import com.pelranor.mxpush.PokerConf;
import com.valnetec.redeem.CCRedeemInstance;

public class AndroidApiMX {
	public static Context	m_MainContext=null;
	
	/**
	 * Created when the class loads, so Ini only has to call its Init.
	 */
	public static CocosPushLogic	m_pCocosPush=new CocosPushLogic();
	
	public static void Ini(Context mainContext)
	{
		m_MainContext = mainContext;
		
		m_pCocosPush.Init(m_MainContext);
	}
	
	/**
	 * Returns "1" at once, before the redemption finishes. The real outcome arrives later through
	 * the listener. The agent ID is read again from the asset as an int, so the strCococsAgentID
	 * argument is not used.
	 */
	public static String CocosChangeCode(String strCococsAgentID,String strCode)
	{
		
		int iCocosAgentID = PokerConf.AssetsGetValueInt(m_MainContext, "cocos_agent_id", "agent.txt", "agent_info");
		
		System.out.println("CocosChangeCode in----- "+iCocosAgentID+" "+ strCode);
		// The int agent ID is turned into a string by concatenating it with "", for example 12
		// becomes "12".
		CCRedeemInstance.getInstance().init(m_MainContext, "YOUR_COCOS_REDEEM_APP_ID", ""+iCocosAgentID);
		CCRedeemInstance.getInstance().redeemWithCode(strCode,new CCRedeemListener(){
			public void redeemSuccess(int returID)
			{
				System.out.println("兑换成功 返回码："+returID);
				// Result type 0 marks success and passes the returned ID; result type 1 marks
				// failure and passes the error code.
				nativeCallBackCocosCode(0,returID);
			}
			public void redeemFailed(int errorCode, String errorMsg)
			{
				System.out.println("兑换失败 返回码："+errorCode+", Msg： "+errorMsg);
				nativeCallBackCocosCode(1,errorCode);
			}
		});
		return "1";
	}
	
	public static native void nativeCallBackCocosCode(int resultType,int resultCode);

}
