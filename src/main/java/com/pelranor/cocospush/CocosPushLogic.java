/*
 * Starts the Cocos push service for the given context, using the channel ID read from the agent
 * asset and a fixed app ID, then starts receiving pushes.
 */
package com.pelranor.cocospush;

import android.content.Context;

import com.cocos.CCPush;
import com.pelranor.mxpush.PokerConf;

public class CocosPushLogic{
	
	Context m_mainActivity = null;
	
	
	public void Init(Context m_MainContext)
	{
		// The context is kept in a field, and the same one is passed to both push calls below.
		m_mainActivity = m_MainContext;
		
		String strCocosAgentID = PokerConf.AssetsGetValueStr(m_mainActivity, "cocos_agent_id", "agent.txt", "agent_info");
		String strCocosPushAppID = "YOUR_COCOS_PUSH_APP_ID";
		
		System.out.println("---CocosPush--Init--AppID["+strCocosPushAppID+"]   channel ["+strCocosAgentID+"]");
		CCPush.init(m_mainActivity, strCocosPushAppID, strCocosAgentID, false);
		CCPush.startPush(m_mainActivity);
		
	}

}
