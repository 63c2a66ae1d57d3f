/*
 * Routes login and payment requests from native game code to an SdkLogicBase implementation,
 * choosing a billing channel ("infull type") for each payment and driving the dialogs and server
 * round trips that follow. The entry points package their five string arguments into Messages
 * posted to a Handler that Ini creates, so Ini must run before any entry point. The handler
 * dispatches by message code to static handlers, which read and rewrite shared static payment
 * state: pay code, price, order id, chosen infull type and the online flag. Online payments fetch
 * an order id on worker threads through native calls and post the result back to the handler,
 * which parses it and ends in sdkPayInner, opening a web page or delegating to the SDK logic.
 * Outcomes return through CallBackPayReuslt, which tracks a daily SMS total in preferences,
 * confirms online orders with retries, stores unconfirmed order ids for the next login and reports
 * to native code.
 */
package com.pelranor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.pelranor.mxpush.PokerConf;
import com.pelranor.sdk.SdkLogic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidApiSdk {
	/**
	 * -1 means not loaded yet. checkDownloadConf reads the config file only while this is
	 * negative, so a missing or unparsable file leaves it at -1 and the read is retried on the
	 * next payment; once loaded it holds the file's value, or 0 when the key is absent.
	 */
	public static int m_iQhInFullType = -1;			//服务器配置下发的计费方式
	
	/**
	 * Reset to 0 by sdkPay and rewritten during every payment by handleSdkPayMsg, the server reply
	 * and dialog choices; 0 means no channel has been chosen, which getKefuPhone and the fallback
	 * in handleSdkPayMsg rely on.
	 */
	public static int m_iInFullType = 0;			//接口定义的判断计费方式
	public static int m_iAgentID = 0;				//渠道号
	public static int m_iIfCloseYeePayOneDollar = 1;//1:正常1元    其他表示不支持
	public static int m_iSmsInfullType = 0;			//渠道设定的短信计费方式
	/**
	 * The full comma-separated list from agent.txt; a server-sent type replaces the default SMS
	 * type only when it appears in this list (string comparison).
	 */
	public static String[] m_strSmsInfullType=null;	//渠道设定的短信计费方式复数
	/**
	 * Compared with the literal 99999999, the same value as WEB_PAY_TYPE, by
	 * checkShowThirdPayDialog and isSupportWebViewPay; 0 disables every third-party choice.
	 */
	public static int m_iThirdInfullType = 0;		//第三方支付计费通道0 表示不支持
	
	/**
	 * Value 1 forces the YIDONG types and 2 forces INFULL_TYPE_LIANTONG in getSmsInfullType; value
	 * 4 makes handleSdkPayMsg demand a network connection.
	 */
	public static int m_iChargeLimit = 0;			// 充值限制设定
	/**
	 * Only consulted together with m_iChargeLimit or operator 1; a value other than 0 or 1 on
	 * operator 1 makes getSmsInfullType ask the SDK logic instead.
	 */
	public static int m_iChargeSubLimit = 0;		// 移动计费选择: 0 为MM, 1 为基地
	/**
	 * Set to 1 by Ini only when the configured app id is longer than five characters; decides
	 * which dialog showThirdPayDialog shows and whether F_WEIXIN is offered.
	 */
	public static int m_iWXPay = 0;					//微信支付
	public static String m_strWXAppId = "";			//微信参数
	
	/**
	 * Bit mask of F_ flags returned by the SDK logic, captured once at the end of Ini.
	 */
	public static int m_iSupportInfullTypeFlag = 0;

	//msgwhat
	final public static int SDK_LOGIN_MSG = 1;
	final public static int SDK_PAY_MSG = 2;
	final public static int INNER_PAY_MSG = 160;
	final public static int INNER_PAY_NEW_MSG = 164;
	final public static int OL_PAY_MSG = 161;
	final public static int OL_PAY_NEW_MSG = 163;
	final public static int CHARGE_OK_MSG = 162;
	
	//infull type
	final public static int INFULL_TYPE_SMSAPI = 99999998;
	final public static int INFULL_TYPE_WX = 39;
	final public static int WEB_PAY_TYPE = 99999999;
	final public static int INFULL_TYPE_YEEPAY_ONLINE = 41;
	final public static int INFULL_TYPE_YIDONG_MM = 11042;
	final public static int INFULL_TYPE_YIDONG_JIDI = 11047;
	final public static int INFULL_TYPE_LIANTONG = 11046;
	final public static int INFULL_TYPE_YULEFU = 80005;
	final public static int INFULL_TYPE_DIANXIN = 11048;
	final public static int INFULL_TYPE_SKYPAY = 11051;
	
	//support flag
	final public static int F_JIDI=0x0040;
	final public static int F_MM=0x0020;
	final public static int F_WEIXIN=0x0010;
	final public static int F_SNOWFISH=0x0008;
	final public static int F_SKYPAY=0x0004;
	final public static int F_YEEPAY=0x0002;
	final public static int F_WEBVIEW=0x0001;
	final public static int F_YULEFU=0x0400;
	final public static int F_SMS_API=0x0100;
	final public static int F_LIANTONG=0x0080;
	final public static int F_DIANXIN=0x0200;

	// handle who sdklogic
	static public SdkLogicBase m_pSdkLogic = new SdkLogic();

	public static Activity m_MainContext = null;
	/**
	 * Bound to the thread that calls Ini; worker threads post their results here so dialogs and
	 * native callbacks run on that thread.
	 */
	public static Handler handlerMsg = null; //主线程Handle

	/**
	 * The fields below describe the payment in progress; handleSdkPayMsg fills them and later
	 * handlers, dialog listeners and worker threads read them, so a second payment started before
	 * the first finishes overwrites them.
	 */
	public static int m_iPayCode = 0;	
	public static String m_strOrderId = null;
	public static String m_strUserName = null;
	public static String m_strExtra = null;
	public static int m_iPayType = 0;
	public static float m_fPayPrice = 0;
	/**
	 * True when the user name is "1" or longer than eight characters, or when the chosen type is
	 * INFULL_TYPE_SMSAPI; selects the server order-id path over a direct SDK payment.
	 */
	public static boolean m_bOLCharge = false;
	public static boolean m_bSinglePay = true;
	/**
	 * Lets handleInnerPayMsg show the chooser once for WEB_PAY_TYPE; the choice re-posts
	 * INNER_PAY_MSG, and with this flag set the second pass goes on to pay.
	 */
	public static boolean m_bHaveCheckWX = false;//是不是已经判断究竟使用微信还是网页了

	//-------------------------------------------------------------------------------------------------------				
	//初始化
	//-------------------------------------------------------------------------------------------------------
	public static void Ini(Activity mainActivity) // 初始化
	{
		// The context is stored before the SDK logic and the config reads use it.
		m_MainContext = mainActivity;
		m_pSdkLogic.Ini(m_MainContext);

		// Created here, so messages are handled on the thread running Ini.
		handlerMsg = new SdkMsgHandler();
		
		m_iAgentID = PokerConf.AssetsGetValueInt(m_MainContext, "agent_id", "agent.txt", "agent_info");
		m_iIfCloseYeePayOneDollar = PokerConf.AssetsGetValueInt(m_MainContext, "card_pay_close", "agent.txt", "agent_info", "1");
		// The value is split on commas; its first entry must be numeric or the parseInt below
		// throws and Ini stops before the remaining settings load.
		m_strSmsInfullType = PokerConf.AssetsGetValueStr(m_MainContext, "charge_sms_infull_type", "agent.txt").split(",");
		for(String name: m_strSmsInfullType)
		{
			System.err.println("m_strSmsInfullType:" +name);
		}
		m_iSmsInfullType = Integer.parseInt(m_strSmsInfullType[0]);
		m_iThirdInfullType = PokerConf.AssetsGetValueInt(m_MainContext, "charge_third_infull_type", "agent.txt");
		m_iChargeLimit = PokerConf.AssetsGetValueInt(m_MainContext, "recharge_limit", "agent.txt", "agent_info");
		m_iChargeSubLimit = PokerConf.AssetsGetValueInt(m_MainContext, "recharge_sub", "agent.txt", "agent_info");
		m_strWXAppId = PokerConf.AssetsGetValueStr(m_MainContext, "wx_appid", "agent.txt", "agent_info", "wx");
		 
		// With the default "wx" (two characters) WX payment stays off; any id of six characters or
		// more turns it on.
		if(m_strWXAppId.length() > 5)	 //微信直接支付使用
		{
			m_iWXPay = 1;
		}
		else
		{
			m_iWXPay = 0;
		}
		
		// Read after m_pSdkLogic.Ini so the SDK logic is initialised before it reports its
		// supported types.
		m_iSupportInfullTypeFlag = m_pSdkLogic.sdkCheckSupportInfullType();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onNewIntent(Intent intent)
	{
		// The lifecycle methods below forward unchanged to the SDK logic; the host Activity must
		// call each of them for the SDK to see these events.
		m_pSdkLogic.onNewIntent(intent);
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onStart()
	{
		m_pSdkLogic.onStart();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onStop()
	{
		m_pSdkLogic.onStop();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onResume()
	{
		m_pSdkLogic.onResume();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onPause()
	{
		m_pSdkLogic.onPause();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onDestroy()
	{
		m_pSdkLogic.onDestroy();
	}
	//-------------------------------------------------------------------------------------------------------				
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		m_pSdkLogic.onActivityResult(requestCode, resultCode, data);
	}
	//-------------------------------------------------------------------------------------------------------				
	//主线程JNI接口函数
	//-------------------------------------------------------------------------------------------------------				
	public static String sdkLogin(String strParam1, String strParam2,
			String strParam3, String strParam4, String strParam5) {
		// Returns "1" at once; the login itself runs later on the handler thread in
		// handleLoginMsg.
		System.out.println("sdkLogin in----- "+strParam1);
		Message msg = new Message();
		msg.what = SDK_LOGIN_MSG; // ==1
		msg.obj = new ParamInfo(strParam1, strParam2, strParam3, strParam4, strParam5); // 组合函数的参数
		handlerMsg.sendMessage(msg);

		return "1";
	}

	public static String sdkPay(String strParam1, String strParam2,
			String strParam3, String strParam4, String strParam5) {
		// Cleared before queuing so nothing sees the previous payment's channel while this request
		// waits in the queue.
		m_iInFullType = 0;
		System.out.println("sdkPay in----- "+strParam1+" "+strParam2+" "+strParam3+" "+strParam4+" "+strParam5);
		Message msg = new Message();
		msg.what = SDK_PAY_MSG; // ==2
		msg.obj = new ParamInfo(strParam1, strParam2, strParam3, strParam4, strParam5); // 组合函数的参数
		handlerMsg.sendMessage(msg);

		return "1";
	}
	public static String sdkCheckSupportInfullType(String strParam1, String strParam2,
			String strParam3, String strParam4, String strParam5) {
		System.out.println("androidapisdk:sdkCheckSupportInfullType:"+strParam1);
		
		// Asks the SDK logic afresh and returns the mask as a decimal string, e.g. F_MM|F_WEIXIN
		// becomes "48".
		return ""+m_pSdkLogic.sdkCheckSupportInfullType();
	}

	public static String sdkCommand(String strParam1, String strParam2,
			String strParam3, String strParam4, String strParam5) {
		String strRt = "";
		// Two commands are handled here; every other command name is passed through to the SDK
		// logic with all five parameters.
		if (strParam1.equalsIgnoreCase("open_telephone")) {
			System.out.println("sdkCommand open_telephone:"+strParam2);
			strRt = "1";
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + strParam2));   
	        // FLAG_ACTIVITY_NEW_TASK lets the dial screen start as its own task.
	        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
	        m_MainContext.startActivity(phoneIntent);   
		} else if (strParam1.equalsIgnoreCase("get_kefu_phone_num")) {
			strRt = getKefuPhone();

		} else {
			strRt = m_pSdkLogic.sdkCommand(strParam1, strParam2,
				strParam3, strParam4, strParam5);
		}
		return strRt;
	}
	//-------------------------------------------------------------------------------------------------------				
	// Handle 处理 msg
	//-------------------------------------------------------------------------------------------------------				
	//====================================================================================
	static class SdkMsgHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
	
			// OL_PAY_MSG and OL_PAY_NEW_MSG carry a String and CHARGE_OK_MSG a boxed Integer in
			// msg.obj, as set by the worker threads that post them.
			if (msg.what == SDK_LOGIN_MSG)
			{
				handleLoginMsg(msg);
			}
			else if (msg.what == SDK_PAY_MSG)
			{
				handleSdkPayMsg(msg);
			}
			else if (msg.what == INNER_PAY_MSG)
			{
				handleInnerPayMsg(msg);
			}
			else if (msg.what == INNER_PAY_NEW_MSG)
			{
				handleInnerPayNewMsg(msg);
			}
			else if (msg.what == OL_PAY_MSG)
			{
				String rt = (String)msg.obj;
				handleOLPayMsg(rt);
			}
			else if (msg.what == OL_PAY_NEW_MSG)
			{
				String rt = (String)msg.obj;
				handleOLPayNewMsg(rt);
			}
			else if (msg.what == CHARGE_OK_MSG)
			{
				int iRt = (Integer)msg.obj;
				handleChargeOK(iRt);
			}
			super.handleMessage(msg);
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------				
	public static void handleLoginMsg(Message msg)
	{
		// delay chage ok msg handle
		delayChargeOK();
		ParamInfo info = (ParamInfo) msg.obj;
		m_pSdkLogic.sdkLogin(info.P1, info.P2, info.P3, info.P4, info.P5);
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------				
	public static void handleSdkPayMsg(Message msg)
	{
		ParamInfo info = (ParamInfo) msg.obj;
		// P1 is the pay code, P2 the user name, P3 extra data, P4 the pay type and P5 the price; a
		// non-numeric P1, P4 or P5 throws here.
		m_iPayCode = Integer.parseInt(info.P1); // 支付代码
		m_strUserName = info.P2;
		m_bOLCharge = false;
		m_bSinglePay = true;
		// For example "1" or a nine-character name marks the payment as online; "guest" stays a
		// single local payment.
		if(m_strUserName.equalsIgnoreCase("1") || m_strUserName.length() > 8  )
		{
			m_bOLCharge = true;	
			m_bSinglePay = false;
		}
		// A local order id such as "WW12" for agent 12; the online paths replace it with the id
		// returned by the server.
		m_strOrderId = "WW" + m_iAgentID;// 订单号

		m_strExtra = info.P3;
		m_iPayType = Integer.parseInt(info.P4);
		m_fPayPrice = Float.parseFloat(info.P5);

		System.out.println("handleSdkPayMsg in --" + m_iPayCode + " "
				+ m_strOrderId + " " + m_iPayType + " "
				+ m_fPayPrice + " m_strExtra:" + m_strExtra
				+ " m_strUserName:" + m_strUserName + " m_bOLCharge:"
				+ m_bOLCharge);

		// Loads the server-configured type before the channel choice below reads m_iQhInFullType.
		checkDownloadConf();

		// Pay type 100 is the SMS route: the daily total and the presence of an operator are
		// checked before a channel is picked.
		if (m_iPayType == 100) {
			if (CheckSdkPayDayLimit()) {
				CallBackPayReuslt(-2,
						"\u4eb2,\u60a8\u4eca\u65e5\u77ed\u4fe1\u5145\u503c\u989d\u5ea6\u5df2\u7528\u5b8c,\u8bf7\u660e\u65e5\u518d\u8bd5");
				return;
			}
			// Operator 0 is handled as no SIM: with charge limit 1 and sub limit 1 the payment
			// proceeds anyway, otherwise an eligible online user is offered the third-party dialog
			// and everyone else gets an error.
			if (GlobalMethod.GetNetWorkOperator(m_MainContext) == 0) {
				if(m_iChargeLimit == 1 && m_iChargeSubLimit == 1)
				{
					//接着处理吧
				}
				else if (m_iThirdInfullType > 0 && m_bOLCharge && checkShowThirdPayDialog()) // 没有sim卡
				{
					showThirdPayDialog("\u6ca1\u6709\u624b\u673aSIM\u5361\uff0c\u4f7f\u7528\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f\u52a0\u900120%\u661f\u5e01");
					return;
				}
				else
				{
					CallBackPayReuslt(-2, "\u8bf7\u63d2\u5165\u624b\u673aSIM\u5361");
					return;
				}
			}
		}

		//设置计费方式
		m_iInFullType = 0;
		// Pay codes 19 and 20 always use the online YEEPAY type, whatever the pay type.
		if(m_iPayCode == 19 ||m_iPayCode == 20)
			m_iInFullType = INFULL_TYPE_YEEPAY_ONLINE;
		else
		{
			if(m_iPayType == 100)
			{
				m_iInFullType = m_iSmsInfullType;
				// A server-sent type wins for MM or JIDI only on operator 1, always for SMSAPI,
				// and otherwise only when listed; e.g. with list "11042,11048" a server type 11048
				// is used but 11046 leaves the default 11042.
				if (m_iQhInFullType > 0) {
					// 移动基地与MM在移动网络下直接使用下发的计费方式
					if ((m_iQhInFullType == 11047 || m_iQhInFullType == 11042)
							&& GlobalMethod.GetNetWorkOperator(m_MainContext) == 1) {
						m_iInFullType = m_iQhInFullType;
					} else if (m_iQhInFullType == INFULL_TYPE_SMSAPI) {
						m_iInFullType = INFULL_TYPE_SMSAPI;
					} else {
						String strQhInfullType = "" + m_iQhInFullType;
						for (String sms_name : m_strSmsInfullType )
						{
							if (sms_name.equals(strQhInfullType))
							{
								m_iInFullType = m_iQhInFullType;
								break;
							}
						}
					}
				}
				// SMSAPI payments go through the server, so they are switched to online here.
				if(m_iInFullType == INFULL_TYPE_SMSAPI)  //短信计费API  网络短信
					m_bOLCharge = true;
			}
			else
			{
				// Every pay type other than 100 uses the agent's third-party type, which may be 0.
				m_iInFullType = m_iThirdInfullType;
			}
		}
		
		// Fallback when no type was found: pay type 1 gives 11021, 2 gives 11024 and 100 asks
		// getSmsInfullType.
		if (m_iInFullType == 0)  //没取到有用的计费方式
		{
			if (m_iPayType == 1)
			{
				m_iInFullType = 11021;
			} else if (m_iPayType == 2)
			{
				m_iInFullType = 11024;
			} else if (m_iPayType == 100)	//100 以计费点设定的计费方式判定
			{
				m_iInFullType = getSmsInfullType();	
			}
			// getSmsInfullType returns -1 after it has already shown a dialog or reported a
			// result, so nothing more is reported here.
			if(m_iInFullType < 0)
				return;
			if (m_iInFullType == 0) {
				CallBackPayReuslt(-2, "\u627e\u4e0d\u5230\u4ed8\u8d39\u6e20\u9053\u7c7b\u578btype "
						+ m_iPayType);
				return;
			}
		}

		//设定是否因为网络限制，强制联网充值
		int ifNeedNetWord = PokerConf.AssetsGetValueInt(m_MainContext,
				"charge_need_netword", "agent.txt", "agent_info");
		// The network is required for online charges, pay types above 100, charge limit 4 or the
		// agent flag, and only matters when the status name is "NO NETWORK".
		if ((m_bOLCharge || m_iPayType > 100 || m_iChargeLimit == 4
				|| ifNeedNetWord == 1)
				&& AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK")) {
			//通过网络是否可用判断用户网络设置（是使用WIFI还是GPRS上网）
			if (GlobalMethod.GetNetWorkOperator(m_MainContext) == 0) 
			{
				CallBackPayReuslt(-3, "\u7f51\u7edc\u672a\u8fde\u63a5,\u8bf7\u6253\u5f00\u60a8\u7684\u7f51\u7edc\u540e\u518d\u8bd5");
			} 
			else 
			{
				System.out
						.println("handleSdkPayMsg try to open gprs------------");
				GlobalMethod.showProgressDialog(m_MainContext,"\u6b63\u5728\u4e3a\u60a8\u52aa\u529b\u521d\u59cb\u5316\u6570\u636e,\u8bf7\u7a0d\u540e...");
				// When mobile data can be enabled, a worker waits 10 seconds and then posts
				// INNER_PAY_NEW_MSG, whose handler checks the network again and fails if it is
				// still down.
				if (GlobalMethod.setMobileNetEnable(m_MainContext) == false) 
				{
					CallBackPayReuslt(-3, "\u7f51\u7edc\u672a\u8fde\u63a5,\u8bf7\u6253\u5f00\u60a8\u7684\u7f51\u7edc\u540e\u518d\u8bd5");
					GlobalMethod.dismissProgressDialog();
				} 
				else 
				{
					Thread t = new Thread(new Runnable() // 支付线程
					{
						public void run() {
							try {
								Thread.sleep( 10*1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.what = INNER_PAY_NEW_MSG;
							handlerMsg.sendMessage(msg);
						}
					});
					t.start();
				}
			}

		} 
		else 
		{
			// Called directly with null, which skips the network recheck in handleInnerPayNewMsg.
			handleInnerPayNewMsg(null);
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------				
	public static boolean checkShowThirdPayDialog()
	{
		// Returns true if the third-party type is not 99999999, or paynum_2 is positive, or
		// if_noble_award is 1, or the stored net game count is at least 60; e.g. type 99999999,
		// paynum_2 0, award 0 and count 59 gives false.
		boolean bRt = false;
		if(m_iThirdInfullType != 99999999)
		{
			bRt = true;
			System.out.println("checkShowThirdPayDialog m_iThirdInfullType:"+m_iThirdInfullType+" true");
		}
		else
		{
			int iPayNum2 = PokerConf.AssetsGetValueInt(m_MainContext, "paynum_2", "agent_control.txt","rmb_to_net_money");
			if (iPayNum2 > 0) {
				bRt = true;
				System.out.println("checkShowThirdPayDialog iPayNum2:"+iPayNum2+" true");
			} 
			else
			{
				int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext, "if_noble_award", "agent.txt");
				if (iIfNobleAward == 1) 
				{
					bRt = true;
					System.out.println("checkShowThirdPayDialog iIfNobleAward:"+iIfNobleAward+" true");
				}
				else
				{
					
					String strPath = GlobalMethod.GetSDResPath(m_MainContext) + "/"+ "mylogin.cf";
					int iNetGameCnt = PokerConf.GetValueInt("his_net_game_count", strPath, "my_login_info");
					if(iNetGameCnt >= 60)
					{
						bRt = true;	
						System.out.println("checkShowThirdPayDialog iNetGameCnt:"+iNetGameCnt+" true");
					}
					else
					{
						System.out.println("checkShowThirdPayDialog iNetGameCnt:"+iNetGameCnt+" false");
					}
				}
			}
		}
		return bRt;
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------				
	public static void handleInnerPayMsg(Message msg)
	{
		// Clears any progress dialog left by the 10-second network wait in handleSdkPayMsg.
		GlobalMethod.dismissProgressDialog();
		// The network is rechecked only when this runs from a posted INNER_PAY_MSG, not from a
		// direct call with null.
		if (msg != null && msg.what == INNER_PAY_MSG && AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK")) {
			CallBackPayReuslt(-3, "\u672c\u6b21\u64cd\u4f5c\u9700\u8981\u7f51\u7edc\u8fde\u63a5,\u8bf7\u6253\u5f00\u60a8\u7684\u7f51\u7edc\u540e\u518d\u8bd5");
		} 
		else if(m_iInFullType == WEB_PAY_TYPE && !m_bHaveCheckWX)
		{
			m_bHaveCheckWX = true;
			showThirdPayDialog("\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f");
		}
		else 
		{
			// Cleared so the next web payment shows the chooser again.
			m_bHaveCheckWX = false;
			if (m_bOLCharge) {
				Thread t = new Thread(new Runnable() // 支付线程
						{
							public void run() {
								String rt;
								// The web and YEEPAY types skip the native call and build a fixed
								// "ok_" string, so handleOLPayMsg accepts it and stores the text
								// after the prefix as the order id.
								if (m_iInFullType == WEB_PAY_TYPE) {
									rt = "ok_" + "WEBCHAREGEREQ"
											+ "HAH" + "AHAH";
								} else if (m_iInFullType == INFULL_TYPE_WX) { // 微信充值
									// The price is truncated to whole units, e.g. 6.9 becomes 6.
									rt = nativeCallBackGetOrderId((int)m_fPayPrice,m_iInFullType, 0, "null", m_strWXAppId);
								} else if (m_iInFullType == INFULL_TYPE_YEEPAY_ONLINE) {
									rt = "ok_" + "YEEPAY"
											+ "YEEPAY" + "YEEPAY";
								} else { // 其他使用服务器走计费商去取orderid
									rt = nativeCallBackGetOrderId((int)m_fPayPrice,m_iInFullType, 0, "null","null");
								}
								System.out
										.println("Thread --  handleInnerPayMsg nativeCallBackGetOrderId   rt:"+ rt);
								// Any reply longer than three characters that does not start with
								// "er_" first resubmits a stored unconfirmed order, on this worker
								// thread.
								if (rt.length() > 3 && !rt.substring(0, 3)
										.equalsIgnoreCase("er_") ) { // 防止和服务器不同步，再提交一次延迟的充值结果
									delayChargeOK();
								}
								Message msg = new Message();
								msg.what = OL_PAY_MSG;
								msg.obj = rt;
								handlerMsg.sendMessage(msg);
							}
						});

				t.start();
			} else {
				sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
			}
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void changeInfullTypeTryAgain(int iChangeInfullType)
	{
		System.out.println("changeInfullTypeTryAgain:"+iChangeInfullType);
		// Replaces the channel and reruns the order-center path directly, without the network
		// recheck.
		m_iInFullType = iChangeInfullType;
		handleInnerPayNewMsg(null);
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------				
	public static void handleInnerPayNewMsg(Message msg)
	{
		System.out.println("Thread --  handleInnerPayNewMsg in");
		GlobalMethod.dismissProgressDialog();
		// As in handleInnerPayMsg, the network recheck applies only to a posted INNER_PAY_NEW_MSG.
		if (msg != null && msg.what == INNER_PAY_NEW_MSG && AndroidApi.GetNetStatusName().equalsIgnoreCase("NO NETWORK")) {
			CallBackPayReuslt(-3, "\u672c\u6b21\u64cd\u4f5c\u9700\u8981\u7f51\u7edc\u8fde\u63a5,\u8bf7\u6253\u5f00\u60a8\u7684\u7f51\u7edc\u540e\u518d\u8bd5");
		} 
		else if(m_bOLCharge)
		{
			Thread t = new Thread(new Runnable() // 支付线程
				{
					public void run() {
						String rt;
						
						// These two types need no order from the server; the JSON holds an empty
						// error, and handleOLPayNewMsg does not parse it for them.
						if (m_iInFullType == WEB_PAY_TYPE || m_iInFullType == INFULL_TYPE_YEEPAY_ONLINE ) {
							rt = "{\"error\":\"\"}";
						}else if (m_iInFullType == INFULL_TYPE_WX) 
						{ // 微信充值
								// The request sends "null" as the user name, empty mac and imsi,
								// the SDK's current support mask, login type 0 and the pay code
								// plus one as the charge point.
								rt = nativeCallBackGetOrderCenterId((int)m_fPayPrice,m_iInFullType, "null",
										m_strWXAppId,"","",m_pSdkLogic.sdkCheckSupportInfullType(),0,m_iPayCode+1);
						} 
						else 
						{ // 使用服务器走计费商去取orderid
							rt = nativeCallBackGetOrderCenterId((int)m_fPayPrice,m_iInFullType, "null",
									m_strWXAppId,"","",m_pSdkLogic.sdkCheckSupportInfullType(),0,m_iPayCode+1);
						}
						System.out
								.println("Thread --  handleInnerPayNewMsg nativeCallBackGetOrderCenterId   rt:"+ rt);
	
							Message msg = new Message();
							msg.what = OL_PAY_NEW_MSG;
							msg.obj = rt;
							handlerMsg.sendMessage(msg);
					}
				});

			t.start();
		}
		else
		{
			sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void handleOLPayMsg(String strOrderId)
	{
		System.out.println("handleOLPayMsg  ---------m_iInFullType:"+ m_iInFullType + "  PayPrice:" + m_fPayPrice + " strOrderId:" + strOrderId+"  ");
		// Replies use three-letter prefixes: "er_" reports the rest as an error, "xe_" may offer
		// third-party payment, "ok_" carries the order id; anything of three characters or fewer,
		// or with another prefix, is an error.
		if (strOrderId.length() <= 3) {
			CallBackPayReuslt(-3, "\u83b7\u53d6\u8ba2\u5355\u53f7\u4fe1\u606f\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5");
		} else {
			String strSubOrderStr = strOrderId.substring(0, 3);
			if (strSubOrderStr.equalsIgnoreCase("er_")) {
				CallBackPayReuslt(-3, strOrderId.substring(3));
			} else if (strSubOrderStr.equalsIgnoreCase("xe_")) {
				// The third-party offer is made only for SMS pay type 100 with a third-party type
				// and checkShowThirdPayDialog true; otherwise the server text is shown as an
				// error.
				if(m_iPayType == 100 && m_iThirdInfullType > 0 && checkShowThirdPayDialog() )
				{
					String strCoution = strOrderId.substring(3) + "\uff08\u4f7f\u7528\u4ee5\u4e0b\u652f\u4ed8\u65b9\u5f0f\u52a0\u900120%\u661f\u5e01\uff09";
					showThirdPayDialog(strCoution);
				}
				else
					CallBackPayReuslt(-3, strOrderId.substring(3));
			} else if (strSubOrderStr.equalsIgnoreCase("ok_")) {
				// E.g. "ok_A1B2" gives the order id "A1B2", which replaces the local "WW" id.
				m_strOrderId = strOrderId.substring(3);
				sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
			} else {
				CallBackPayReuslt(-3, "\u83b7\u53d6\u8ba2\u5355\u53f7\u5f02\u5e38,\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc");
			}
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void handleOLPayNewMsg(String strRes)
	{
		System.out.println("handleOLPayNewMsg strOrderId:" + strRes);

		// The web type shows the chooser built from the locally supported types, and YEEPAY pays
		// at once with the local order id; every other type parses the JSON reply.
		if(m_iInFullType == WEB_PAY_TYPE)
		{
			showOpenPayDialog("\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f", checkCommonSupportInfullType());			
		}
		else if(m_iInFullType == INFULL_TYPE_YEEPAY_ONLINE)
		{
			sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
		}
		else
		{
			JSONObject jsonOrder;
			try {
		    	jsonOrder = new JSONObject(strRes);
			} catch (Exception e) {
				e.printStackTrace();				
		    	CallBackPayReuslt(-3, "\u89e3\u6790\u8ba2\u5355\u53f7\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5");
				return ;
			}
			
			// A non-empty "error" ends the payment before any other key is read.
			String strError = jsonOrder.optString("error", "");
			if(strError.length() > 0)
			{
				CallBackPayReuslt(-3, strError);
				
			}
			else
			{
				m_strOrderId = jsonOrder.optString("order", "");
				String strXeMsg = jsonOrder.optString("xeMsg", "");
				int iXeFlag = jsonOrder.optInt("xe", 0);
				// A server message longer than one character with a non-zero "xe" bit mask
				// replaces the payment with the chooser for those bits.
				if(strXeMsg.length() > 1 && iXeFlag != 0)
				{
					showOpenPayDialog(strXeMsg, iXeFlag);
				}
				else
				{
					String strSmsApi = jsonOrder.optString("smsApi", ""); //sms api
					String strSmsApiNum = jsonOrder.optString("smsApiNum", ""); //sms api
					// When both SMS API values are longer than one character, they are packed into
					// a JSON string passed in the order-id slot and the type is switched to
					// SMSAPI.
					if(strSmsApi.length() > 1 && strSmsApiNum.length() > 1)
					{
						JSONObject sms = new JSONObject();
				    	try {
				    		sms.put("smsApi", strSmsApi);
				    		sms.put("smsApiNum", strSmsApiNum);
						} catch (JSONException e) {
							e.printStackTrace();
							CallBackPayReuslt(-3, "\u83b7\u53d6\u8ba2\u5355\u53f7\u4fe1\u606f\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5");
							return ;							
						}
				        m_iInFullType = INFULL_TYPE_SMSAPI;
				        sdkPayInner(m_iPayCode, sms.toString(), m_strExtra, m_fPayPrice, m_iInFullType);
					}
					else
					{
						int iQhInfullType = jsonOrder.optInt("qhInfullType", 0);
						System.out.println("iQhInfullType=" + iQhInfullType);
						// A non-zero "qhInfullType" in the reply replaces the current channel for
						// this payment only; m_iQhInFullType is not changed.
						if (iQhInfullType != 0) {
							m_iInFullType = iQhInfullType;
							sdkPayInner(m_iPayCode, m_strOrderId,
									m_strExtra, m_fPayPrice, m_iInFullType);
							
						}
						else 
						{
							// A stored unconfirmed order is resubmitted synchronously on the
							// handler thread before the SDK payment starts.
							delayChargeOK();
							sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
							
						}
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void webPay(int iPayCode,String strOrderId, String strExtra, int iPrice, int iInfullType)
	{
	    String strUrl = "http://pay.example/android/index.html?";
	    int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext, "if_noble_award", "agent.txt");
	    int iGameID = PokerConf.AssetsGetValueInt(m_MainContext, "game_id", "agent.txt");
	    // A user name of "1" means the real name travels in strExtra, so that is sent instead.
	    if(m_strUserName.equalsIgnoreCase("1"))
	    {
	    	strUrl += "userName=" + strExtra + "&";
	    }
	    else
	    {
	    	strUrl += "userName=" + m_strUserName + "&";
	    }
	    strUrl += "gameId=" + iGameID + "&";
	    strUrl += "agentId=" + m_iAgentID + "&";
	    strUrl += "mac=" + AndroidApi.GetMacAddr() + "&";
	    strUrl += "imsi=" + AndroidApi.GetIMSI() +  "&";

	    strUrl += "infullAmount=" + iPrice +  "&";
	    // Only if_noble_award 2 sends noble=1; 0, 1 and any other value send noble=0.
	    if(iIfNobleAward==2){
	    	strUrl += "noble=1";
	    }else{
	    	strUrl += "noble=0";
	    }
	    // The dialog is modal and not cancelable; its buttons report success or cancellation from
	    // the user's answer, and no server check is made here.
	    new AlertDialog.Builder(m_MainContext).setCancelable(false)
		.setTitle("\u63d0\u793a")
		.setMessage("\u8bf7\u5728\u7f51\u9875\u4e2d\u5b8c\u6210\u5145\u503c,\u5145\u503c\u6210\u529f\u524d\u8bf7\u52ff\u5173\u95ed\u6b64\u5bf9\u8bdd\u6846")
		.setPositiveButton("\u6211\u5df2\u6210\u529f\u5b8c\u6210\u5145\u503c",
			new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					CallBackPayReuslt(1, "\u5145\u503c\u6210\u529f");
				}
			})
		.setNegativeButton("\u6211\u5df2\u53d6\u6d88\u5145\u503c",
			new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					CallBackPayReuslt(-1, "\u53d6\u6d88\u5145\u503c");
				}
			})
		.show();
		
	    // The web view opens after the dialog has been shown.
	    AndroidApi.OpenWebView(strUrl, "\u5145\u503c\u4e2d\u5fc3", "0");
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void showThirdPayDialog(String strCoution)
	{
		// Needs an online charge and a third-party type; otherwise the payment ends with an error.
		if(!m_bOLCharge || m_iThirdInfullType == 0)
		{
			CallBackPayReuslt(-2, "\u6ca1\u6709\u5408\u9002\u7684\u652f\u4ed8\u65b9\u5f0f\u53ef\u4ee5\u63d0\u4f9b\u54e6");
		}
		else if(m_iWXPay == 0)
		{
			 // Without WX support a single confirm dialog offers the third-party type and goes
			 // through the order-center path via INNER_PAY_NEW_MSG.
			 new AlertDialog.Builder(m_MainContext).setCancelable(false)
			 .setTitle("\u63d0\u793a")
			 .setMessage(strCoution)
			 .setNeutralButton("\u786e\u5b9a",
			 	new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						 // Pay type 101 is above 100, so CallBackPayReuslt neither adds to the
						 // daily SMS total nor sends the post-payment confirmation.
						 m_iPayType = 101;
						 m_iInFullType = m_iThirdInfullType;
						 Message msg = new Message();
						 msg.what = INNER_PAY_NEW_MSG;
						 handlerMsg.sendMessage(msg);
					}
				})
			 .setNegativeButton("\u53d6\u6d88",new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
						m_bHaveCheckWX = false;
						CallBackPayReuslt(-1, "\u652f\u4ed8\u5df2\u53d6\u6d88");
					}
				})
			.show();		 
		}
		else
		{
			// With WX support a four-row list is shown; rows 0 to 2 set YEEPAY, WX or the
			// third-party type and row 3 cancels.
			DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int which) {
					switch (which){
		            case 0:
		            	m_iInFullType = INFULL_TYPE_YEEPAY_ONLINE;
		                break;
		            case 1:
		            	m_iInFullType = INFULL_TYPE_WX;//微信充值
		                break;
		            case 2:
		            	m_iInFullType = m_iThirdInfullType;	
		                break;
		            default:
		            {
						m_bHaveCheckWX = false;
		            	CallBackPayReuslt(-1, "\u652f\u4ed8\u5df2\u53d6\u6d88");
		            }
		                break;
					}
					// Only the cancel row (index 3) stops here; the other rows re-enter the older
					// path through INNER_PAY_MSG.
					if(which != 3){
			        	m_iPayType = 101;  //自动触发充值         
				    	Message msg = new Message();
						msg.what = INNER_PAY_MSG;
						handlerMsg.sendMessage(msg);
			        }
				}
			};
			// The row order must match the case indices in onselect above.
			String[] choices = { "\u94f6\u884c\u5361\uff08\u63a8\u8350\uff09","\u5fae    \u4fe1","\u652f\u4ed8\u5b9d,\u5145\u503c\u5361","\u53d6    \u6d88" };
			AlertDialog dialog;
			dialog = new AlertDialog.Builder(m_MainContext)
			.setTitle(strCoution)
			.setCancelable(false)
			.setItems(choices, onselect).create();
			dialog.show();
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static int getSmsInfullType()
	{
		// Returns -1 after it has already shown a dialog or reported an error, so its caller
		// returns silently on a negative value.
		int infullType = -1;
		int iNetType = GlobalMethod.GetNetWorkOperator(m_MainContext);
		// The key is per operator, e.g. operator 2 reads "recharge_close_2"; value 1 closes SMS
		// charging for that operator.
		String strDataName = "recharge_close_" + iNetType;
		int iClosed = PokerConf.AssetsGetValueInt(m_MainContext, strDataName,	"agent.txt", "agent_info");
		if(iClosed == 1)
		{
			String strCoution = PokerConf.AssetsGetValueStr(m_MainContext, "recharge_close_txt",	"agent.txt", "agent_info");
			if(m_bOLCharge && m_iThirdInfullType > 0 && checkShowThirdPayDialog())
			{
				showThirdPayDialog(strCoution+"\uff08\u4f7f\u7528\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f\u52a0\u900120%\u661f\u5e01\uff09");
			}
			else
				CallBackPayReuslt(-2, strCoution);  //本地硬计费点关了哦
		}
		else
		{
			// Charge limits 1 and 2 override the operator; otherwise operator 1 gives the YIDONG
			// types, 2 LIANTONG and 3 DIANXIN.
			if(m_iChargeLimit == 1)
			{
				infullType = (m_iChargeSubLimit == 0) ? INFULL_TYPE_YIDONG_MM : INFULL_TYPE_YIDONG_JIDI;
			}
			else if(m_iChargeLimit == 2)
			{
				infullType = INFULL_TYPE_LIANTONG;
			}
			else if(iNetType == 1)
			{	
				if(m_iChargeSubLimit == 1)
					infullType = INFULL_TYPE_YIDONG_JIDI;
				else if(m_iChargeSubLimit == 0)
					infullType = INFULL_TYPE_YIDONG_MM;
				else
				{
					// When the sub limit is neither 0 nor 1, the SDK logic decides: "2" selects MM
					// and any other reply selects JIDI.
					String strOver = sdkCommand("mm_coution_over_date", "", "", "", "");			
					if(strOver.equalsIgnoreCase("2"))
						infullType = INFULL_TYPE_YIDONG_MM;
					else
						infullType = INFULL_TYPE_YIDONG_JIDI;
				}
			}
			else if(iNetType == 2)
			{
				infullType = INFULL_TYPE_LIANTONG;
			}
			else if(iNetType == 3)
			{
				infullType = INFULL_TYPE_DIANXIN;
			}
			else
			{
				 // An unknown operator, including 0, reports the error and returns -1.
				 CallBackPayReuslt(-2, "\u627e\u4e0d\u5230\u8fd0\u8425\u5546\u4fe1\u606f");
			}
		}

		return infullType;
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void CallBackPayReuslt(int iResult, String strExtra) // 第三方本地计费点付费调用JAVA回调结果
	{
		// 1 is success and -1 cancellation; every other code shows a modal dialog, after which
		// native code receives -1 with a fixed text rather than the original code, e.g. -3 reaches
		// native as -1.
		System.out.println("CallBackPayReuslt\uff1a"+iResult+" strExtra:"+strExtra+" "+m_iInFullType);
		if (iResult == 1) { // 成功
			// Added before confirmation; AddDayMoneyLimit itself counts only pay type 100 and
			// truncates the price, e.g. 6.9 adds 6.
			AddDayMoneyLimit((int) m_fPayPrice);
			// Online SMS payments other than SMSAPI are confirmed on a worker with up to three
			// attempts; handleChargeOK then reports the result, so the native callback waits for
			// it.
			if(m_bOLCharge && m_iPayType == 100 && m_iInFullType != INFULL_TYPE_SMSAPI)  //联网都需要回馈一下
			{
                Thread t = new Thread(new Runnable() // 支付线程
					{
                	public void run() // 线程内容
                	{
                		int iRt = callBackChargeOK(m_strOrderId, 3);
						Message msg = new Message();
						msg.what = CHARGE_OK_MSG;
						msg.obj = iRt;
						handlerMsg.sendMessage(msg);  //告诉主线程
                	}
                });

				t.start();
                return;
			}
		}
		else if(iResult != -1)	//取消充值就直接触发掉了  不必要在弹出窗口
		{
			new AlertDialog.Builder(m_MainContext).setCancelable(false)
				.setTitle("\u63d0\u793a").setMessage(strExtra)
				.setPositiveButton("\u786e\u5b9a",
					new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) 
													{
														nativeCallBackSdkPay(
																-1, "\u5931\u8d25",	m_iInFullType);
													}
												}).show();
			return;
		}
		// Reached for success without confirmation and for cancellation.
		nativeCallBackSdkPay(iResult, strExtra, m_iInFullType); // 通知回调
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void handleChargeOK(int iRt)
	{
		// 2 means every attempt failed: the order id is stored for delayChargeOK and the player
		// sees the timeout message.
		if(iRt == 2)	// 存入记忆
		{
			GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", m_strOrderId);
			CallBackPayReuslt(-3, "\u8ba2\u5355\u63d0\u4ea4\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u767b\u5f55\u6e38\u620f\u67e5\u6536");
		}
		else	//成功与其他失败请求，这是游戏要进行充值中心计费，没有问题也算成功
		{
			// Results 0 ("ok_") and 1 ("cj_") are both reported to native code as success.
			nativeCallBackSdkPay(1, "\u652f\u4ed8\u6210\u529f", m_iInFullType);
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void  delayChargeOK()
	{
		// Resubmits an order id stored by handleChargeOK with one attempt; an empty stored value
		// does nothing.
		String strOldOrderId = GlobalMethod.GetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid");
    	if(strOldOrderId.trim().length() > 0)
    	{
    		int iRt = callBackChargeOK(strOldOrderId, 1);
    		System.out.println("delayChargeOK --  "+strOldOrderId+" rt:"+iRt);
    		// The stored id is cleared on success or on a "cj_" reply, and kept when the attempt
    		// gets neither prefix.
    		if(iRt != 2)
    			GlobalMethod.SetSharedPreferencesStr(m_MainContext, "key_str_delay_orderid", "");  //失败与成功都清掉
    	}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static int callBackChargeOK(String strOrderId, int iMaxRetryCount)
	{
		// Returns 0 for "ok_", 1 for "cj_" and 2 once iMaxRetryCount attempts got neither; the
		// native reply must be at least three characters for substring to succeed.
		int iRt = 0;
		int iRetryCount = 0;
		while (true) 
		{
			String result = nativeCallbackChargeOK(strOrderId);
			System.out.println("callBackChargeOK retrycount:"+iRetryCount+" strOrderId:"+strOrderId+" result:"+result);
			
			String strSubChareStr = result.substring(0, 3);
			if (strSubChareStr.equalsIgnoreCase("ok_")) {
				iRt = 0;
				break;
			} else if (strSubChareStr.equalsIgnoreCase("cj_")) {
				iRt = 1;
				break;
			}else
			{
				// Attempts are 2 seconds apart, so a count of 3 makes up to three calls and blocks
				// for about 4 seconds, which is why callers with higher counts run it on a worker
				// thread.
				iRetryCount++;
				iRt = 2;
				if (iRetryCount >= iMaxRetryCount)
					break;
		        try {
		        	Thread.sleep(2 * 1000);
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
			}
		}
		return iRt;
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	@SuppressLint("SimpleDateFormat")
	public static void AddDayMoneyLimit(int iAddNum)
	{
		// Only SMS pay type 100 counts, and non-positive amounts are ignored.
		if(m_iPayType == 100)
		{
			if(iAddNum<=0)
				return;
			Date dtNow = new Date();
			// The key holds the local date, e.g. "sms_day_limit_" followed by the yyyy-MM-dd form,
			// so the total starts again each calendar day; payments of 6 and 10 on one day store
			// 16.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String strNowDate = df.format(dtNow);
			try
			{
				SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext); 
		        int iNowValue = spGame.getInt("sms_day_limit_"+strNowDate, 0);
		        SharedPreferences.Editor editor = spGame.edit();
		        editor.putInt("sms_day_limit_"+strNowDate, iNowValue + iAddNum);//累计当日短信充值额
		        editor.commit();
			}
			catch(Exception e)
            {
                System.out.println ("AddShortCut  error");
                e.printStackTrace ();
            }
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	@SuppressLint("SimpleDateFormat")
	public static boolean CheckSdkPayDayLimit()
	{
		boolean bRt = false;
		Date dtNow = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String strNowDate = df.format(dtNow);
		try
		{
			SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext); 
	        int iNowValue = spGame.getInt("sms_day_limit_"+strNowDate, 0);
	        // The check is made before the new amount is added: a total of 95 still allows a 30
	        // payment, which raises it to 125, and only then are further SMS payments refused that
	        // day.
	        if(iNowValue >= 100)
	        	bRt = true;
		}
		catch(Exception e)
		{
			System.out.println ("AddShortCut  error");
		    e.printStackTrace ();
		}	
	
		return bRt;
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static void SetYeePayChargeOK()
	{
		// Records once per user id, read from local_data.conf, that a YEEPAY payment succeeded;
		// other types leave the preference unchanged.
		if(m_iInFullType == INFULL_TYPE_YEEPAY_ONLINE)
		{
			try
			{
				String strPath = GlobalMethod.GetSDResPath(m_MainContext) + "/"+ "local_data.conf";
				int iUserID = PokerConf.GetValueInt("key_str_userid", strPath,"LOCAL_DATA_INFO");
				System.out.println("SetChargeOK:"+iUserID);
				SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext); 
		        int iNowValue = spGame.getInt("charge_ok_yeepay_"+iUserID, 0);
		        if(iNowValue == 0)
		        {
		        	SharedPreferences.Editor editor = spGame.edit();
		        	editor.putInt("charge_ok_yeepay_"+iUserID, 1);//记录该用户已充值过
		        	editor.commit();
		        }
			}
			catch(Exception e)
            {
                System.out.println ("SetYeePayChargeOK  error");
                e.printStackTrace ();
            }
		}
	}
	//-------------------------------------------------------------------------------------------------------				
	//
	//-------------------------------------------------------------------------------------------------------	
	public static boolean CheckYeePayChargeOkOnce()  // 已经充值过了
	{
		// True when the flag written by SetYeePayChargeOK exists for the user id now stored in
		// local_data.conf.
		boolean bRt = false;
	    try
	    {
	    	String strPath = GlobalMethod.GetSDResPath(m_MainContext) + "/"	+ "local_data.conf";
	    	int iUserID = PokerConf.GetValueInt("key_str_userid", strPath,"LOCAL_DATA_INFO");
	        SharedPreferences spGame = PreferenceManager.getDefaultSharedPreferences(m_MainContext);
	        int iNowValue = spGame.getInt("charge_ok_yeepay_"+iUserID, 0);
	        System.out.println("CheckChargeOkOnce: "+iNowValue);
	        if(iNowValue > 0)
	        {
	        	bRt = true;
	        }
	     }
	     catch(Exception e)
	     {
	            System.out.println ("CheckYeePayChargeOK  error");
	            e.printStackTrace ();
	     }
	        
		return bRt;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////////
	//充值菜单中可显示的支付方式
	////////////////////////////////////////////////////////////////////////////////////////////////
	public static int checkCommonSupportInfullType()
	{
		// E.g. web view and WX support but no YEEPAY give 0x0011.
		int iRt = 0;
		if(isSupportWebViewPay())
			iRt |= F_WEBVIEW;
		if(isSupportYeePay())
			iRt |= F_YEEPAY;
		if(isSupportWeiXin())
			iRt |= F_WEIXIN;
		
		System.out.println("checkCommonSupportInfullType:0B"+Integer.toBinaryString(iRt));
		return iRt;
	}
	
	static boolean isSupportWebViewPay()
	{
		boolean bRt = false;
		// Web view payment is offered only when the third-party type is 99999999; the remaining
		// conditions match checkShowThirdPayDialog.
		if(m_iThirdInfullType != 99999999)
		{
			
		}
		else
		{		
			int iPayNum2 = PokerConf.AssetsGetValueInt(m_MainContext, "paynum_2", "agent_control.txt","rmb_to_net_money");
			if (iPayNum2 > 0) {
				bRt = true;
				System.out.println("isSupportWebViewPay iPayNum2:"+iPayNum2+" true");
			} 
			else
			{
				int iIfNobleAward = PokerConf.AssetsGetValueInt(m_MainContext, "if_noble_award", "agent.txt");
				if (iIfNobleAward == 1) 
				{
					bRt = true;
					System.out.println("isSupportWebViewPay iIfNobleAward:"+iIfNobleAward+" true");
				}
				else
				{		
					String strPath = GlobalMethod.GetSDResPath(m_MainContext) + "/"+ "mylogin.cf";
					int iNetGameCnt = PokerConf.GetValueInt("his_net_game_count", strPath, "my_login_info");
					if(iNetGameCnt >= 60)
					{
						bRt = true;	
						System.out.println("isSupportWebViewPay iNetGameCnt:"+iNetGameCnt+" true");					
					}
				}
			}
		}
		
		return bRt;
	}
	
	
	//易宝支付是否可用，结果缓存
	static int iSupportYeePay=-1;		
	static boolean isSupportYeePay()
	{	
		boolean bRt = false;
		if(iSupportYeePay>=0)
		{
			if(iSupportYeePay!=0)
				bRt = true;
		}
		else
		{
			if(isSupportWebViewPay()) //需要网页支付，才允许易宝的条件
			{
				try {
					// Support requires the ybVac.txt asset to open; an exception leaves bRt false,
					// so 0 is cached.
					InputStream is = m_MainContext.getAssets().open("ybVac.txt");
					if (is != null) {
						iSupportYeePay=1;
						is.close();
						bRt =  true;
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(!bRt)
				iSupportYeePay=0;
		}
		return bRt;
	}
	
	static boolean isSupportWeiXin()
	{
		return (m_iWXPay == 1);
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	static List<ShowItem> listShowItem;
	public static void showOpenPayDialog(String strCoution, int iFlag)
	{
		// The SMS API bit takes precedence over all others and pays at once with no dialog.
		if((iFlag&F_SMS_API)!=0)
		{
			System.out.println("iFlag & F_SMS_API="+(iFlag & F_SMS_API));
			m_iInFullType = INFULL_TYPE_SMSAPI;
	        sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType);
		}
		else
		{
	        // Rows follow YEEPAY, WX, web view order with cancel always last; e.g.
	        // F_YEEPAY|F_WEBVIEW gives three rows, and index 1 selects m_iThirdInfullType.
	        listShowItem = new ArrayList<ShowItem>();
	        
			if((iFlag&F_YEEPAY)!=0)
			{
				ShowItem item = new ShowItem("\u94f6\u884c\u5361\uff08\u63a8\u8350\uff09",INFULL_TYPE_YEEPAY_ONLINE);
				listShowItem.add(item);
			}
			if((iFlag&F_WEIXIN)!=0)
			{
				ShowItem item = new ShowItem("\u5fae    \u4fe1",INFULL_TYPE_WX);
				listShowItem.add(item);
			}
			if((iFlag&F_WEBVIEW)!=0)
			{
				ShowItem item = new ShowItem("\u652f\u4ed8\u5b9d,\u5145\u503c\u5361",m_iThirdInfullType);
				listShowItem.add(item);	
			}
						
			ShowItem item = new ShowItem("\u53d6    \u6d88",0);
			listShowItem.add(item);				
			
			// The list is shown only for online charges with a third-party type; otherwise the
			// payment ends with an error.
			if(m_bOLCharge && m_iThirdInfullType != 0)
			{
				DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						if (which == listShowItem.size() - 1) // 取消
						{
							System.out.println("\u652f\u4ed8\u5df2\u53d6\u6d88");
							CallBackPayReuslt(-1, "\u652f\u4ed8\u5df2\u53d6\u6d88");
						} 
						else 
						{
							System.out.println("select item");
							m_iInFullType = listShowItem.get(which).iInfullType;
							m_iPayType = 101;		//不区分支付方式就当做网页去提交
							// WX needs an order-center id first, so it goes back through
							// handleInnerPayNewMsg; other rows pay directly with the current order
							// id.
							if(m_iInFullType == INFULL_TYPE_WX)
							    handleInnerPayNewMsg(null);
							else
							    sdkPayInner(m_iPayCode, m_strOrderId, m_strExtra, m_fPayPrice, m_iInFullType); 
						}
					}
				};

				String[] choices = new String[listShowItem.size()];
				for (int i = 0; i < listShowItem.size(); i++) {
					choices[i] = listShowItem.get(i).strName;
				}

				AlertDialog dialog = new AlertDialog.Builder(m_MainContext)
						.setTitle(strCoution).setCancelable(false)
						.setItems(choices, onselect).create();
				dialog.show();
			}
			else
			{
				CallBackPayReuslt(-2, "\u6ca1\u6709\u5408\u9002\u7684\u652f\u4ed8\u65b9\u5f0f\u53ef\u4ee5\u63d0\u4f9b\u54e6");
			}
		}
	}	
	
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	static void checkDownloadConf()// 计费等游戏信息qhInfullType解析，从而获得计费方式
	{
		if(m_iQhInFullType<0)
		{
			// The file in the Cocos2d-x writable path is read line by line and concatenated
			// without separators before being parsed as JSON.
			String strFile = Cocos2dxHelper.getCocos2dxWritablePath() + "/gamestore_info.cf";
			String strLocalConf = "";
			BufferedReader reader = null;
			try {
				File file = new File(strFile);
				if (file == null || (!file.exists())) {
					System.out.println("chekDownloadConf  readconf context==null file no found  "+ strFile);
					// Returning here keeps m_iQhInFullType at -1, so the file is looked for again
					// on the next payment.
					return;
				}
				reader = new BufferedReader(new FileReader(file));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					strLocalConf += tempString;
				}
				System.out.println("reader:" + strLocalConf);
				reader.close();
			} catch (IOException e) {
				System.out.println("chekDownloadConf  readconf IOException "	+ e.getMessage());
				e.printStackTrace();
				return;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
					}
				}
			}
	
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(strLocalConf);
	
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			// From here on the value is no longer negative and the file is not read again; a
			// missing key stores 0, which disables the override in handleSdkPayMsg.
			m_iQhInFullType = jsonObj.optInt("qhInfullType", 0);
			System.out.println("chekDownloadConf  m_iQhInFullType:"+m_iQhInFullType);
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String getKefuPhone()
	{
		String phone = "";
		// 0 means no channel yet, so the agent's general number is used.
		if(m_iInFullType == 0)
		{
			phone = PokerConf.AssetsGetValueStr(m_MainContext, "kefu_telephone", "agent.txt");
		}
		else if(m_iInFullType == INFULL_TYPE_SMSAPI)
		{
			phone = "000-55550100";		
		}
		else
		{
			try
			{
				String[] smsType = null;
				smsType = PokerConf.AssetsGetValueStr(m_MainContext, "charge_sms_infull_type", "agent.txt").split(",");
				// The position of the current type in charge_sms_infull_type selects the same
				// position in charge_sms_kefu; e.g. types "11042,11048" with numbers "a,b" give
				// "b" for 11048.
				int index =0;
				for(String name: smsType)
				{
					System.err.println("smsType:" +name);
					if(name.equals(m_iInFullType+""))
					{
						break;
					}
					index++;
				}
				String[] kefuType = null;
				kefuType = PokerConf.AssetsGetValueStr(m_MainContext, "charge_sms_kefu", "agent.txt").split(",");
				// With no match the index equals the list length, the access throws and the catch
				// leaves phone empty, so the default number below applies.
				phone = kefuType[index];
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(phone.length()==0) //没有取到就用默认客服电话
			phone = PokerConf.AssetsGetValueStr(m_MainContext, "kefu_telephone", "agent.txt");

		System.out.println("getKefuPhone  iInfullType:"+m_iInFullType+" phone:"+phone);
		
		//若客服电话没填好,就随便给一个
		if(phone.length()==0)
			phone = "1";
		return phone;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	//网页支付，或者交给 SdkLogic 支付
	///////////////////////////////////////////////////////////////////////////////////////////////////////
	static void sdkPayInner(int iPayCode,String strOrderId, String strExtra, float fPrice, int iInfullType)
	{
		// Only WEB_PAY_TYPE opens the web page, with the price truncated to an int; every other
		// type, including SMSAPI, goes to the SDK logic.
		if(iInfullType == WEB_PAY_TYPE)
		{
			webPay(iPayCode, strOrderId, strExtra, (int) fPrice, iInfullType);
		}
		else
		{
			m_pSdkLogic.sdkPay(iPayCode, strOrderId, strExtra, fPrice, iInfullType);
		}
	}
		

	/**
	 * Implemented in the native library; the order-id and charge-confirmation methods return the
	 * prefixed or JSON strings parsed above.
	 */
	public static native String nativeCallbackChargeOK(String orderId);
	public static native void navtiveNotice(int type, String strContext);
	public static native void nativeCallBackSdkLogin(int iResult, String name, String password, String token, int infullType);
	public static native void nativeCallBackSdkPay(int iResult, String strExtra, int infullType);
	public static native String nativeCallBackGetOrderId(int payPrice,int iInfull,int iFlag ,String payCodeInfo,String strWxAppId);
	public static native String nativeCallBackGetOrderCenterId(int payPrice,int iInfull,
			String strUserName,String strWxAppId,String mac,String imsi,int iSupportTypeFlag,int iLoginType,int iCharegePoint);

}
