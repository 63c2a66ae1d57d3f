/*
 * Wraps a payment SDK and its companion tool for one Activity. Init stores that Activity,
 * initializes the payment SDK and creates the exit handler, and Pay, MoreGame and ExitGame all
 * rely on that Activity, so Init must run first; ifInit reports whether it has. Pay turns an item
 * index into a pay code from one of two parallel tables and reports every outcome through
 * AndroidApiSdk.CallBackPayReuslt. ExitGame posts a message so the exit dialog runs on the
 * handler's thread.
 */
package com.pelranor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.play.dserv.CheckTool;
import cn.play.dserv.ExitCallBack;

import com.pelranor.common.AndroidApiSdk;
import com.pelranor.mxpush.PokerConf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// 电信爱游戏支付 //
public class DianXinEGamePay {

	private static Activity m_mainActivity = null;
	/**
	 * Item names, indexed by the same payCodeIdx as both code tables; all three arrays hold 18
	 * entries.
	 */
	public static final String[] PAY_PROP_NAME = {
		"一折大礼包",
		"超级炸弹",
		"关卡复活",
		"36个金葫芦",
		"5点体力值",
		"56个金葫芦",
		"76个金葫芦",
		"20000明星币",
		"50000明星币",
		"158个金葫芦",
		
		"0",
		"0",
		"特惠礼包",
		"首次复活",
		"提前选用",
		
		"150000明星币",
		"250000明星币",
		"500000明星币"
	};
	public static final String[] DIANXIN_EGAME_PAY_CODE = {
		"159015",
		"159016",
		"159017",
		"159018",
		"159019",
		"159020",
		"159021",
		"5061947",
		"5061948",
		"159024",
		"159025",
		"0",
		"159027",
		"0",
		"5048212",
		"0",
		"0",
		"0"
	};
	public static final String[] DIANXIN_EGAME_PAY_CODE_CHANNEL = {
		"5010464",
		"5010463",
		"5010462",
		"5010461",
		"5010460",
		"0",
		"5010458",
		"5061949",
		"5061950",
		"5010455",
		"0",
		"0",
		"5010459",
		"0",
		"5048481",
		"0",
		"0",
		"0"
	};

	public static void Init(Activity activity) {
		m_mainActivity = activity;
		EgamePay.init( m_mainActivity );
		// A Handler built with no Looper binds to the calling thread's Looper, so exit messages
		// are handled on the thread that called Init.
		m_dxhandlerMsg = new DianXinMsgHander();
	}

	//更多游戏
	public static void MoreGame() {
		System.out.println("MoreGame == ");
		CheckTool.more(m_mainActivity);
	}

	public static final int MSG_EXIT_GAME		= 0x01;
	
	private static Handler m_dxhandlerMsg = null;
	
	public static void ExitGame() {
		System.out.println("ExitGame == ");
		Message msg = new Message();
		msg.what = MSG_EXIT_GAME;
		// Before Init this handler is still null.
		m_dxhandlerMsg.sendMessage(msg);
	}

	static class DianXinMsgHander extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if ( msg.what == MSG_EXIT_GAME ) {

				// Choosing exit finishes the Activity and ends the process, while cancel does
				// nothing, so the game keeps running.
				CheckTool.exit( m_mainActivity, new ExitCallBack() {
					@Override
					public void exit() {
						m_mainActivity.finish();
						System.exit(0);
					}

					@Override
					public void cancel() {

					}
				});

			}

		}
	}

	// 支付接口
	@SuppressLint("SimpleDateFormat")
	public static void Pay( int payCodeIdx, String strOrderId, String strPayCode, float FeeNeeded ) 
	{
		System.out.println("Pay strOrderId:"+ strOrderId);
		// The cast drops the fraction, so a fee of 2.9 is sent as "2".
		int cmlAmount = (int)FeeNeeded;
		String	strPayPrice = Integer.toString(cmlAmount);	// 设置支付的价格

		// recharge_limit 为 3 时用电信计费代码,否则用渠道计费代码
		String payCode = null;
		// A recharge_limit of 3 selects the first table, and any other value selects the channel
		// table.
		if ( PokerConf.AssetsGetValueInt( m_mainActivity, "recharge_limit", "agent.txt", "agent_info" ) == 3 ) {
			payCode = DIANXIN_EGAME_PAY_CODE[payCodeIdx];
		} else {
			payCode = DIANXIN_EGAME_PAY_CODE_CHANNEL[payCodeIdx];
		}

		// A "0" entry means the item is not sold in the chosen table, so the caller gets -2 and no
		// payment starts.
		if( payCode == null || payCode.equals("0")) {	// 没找到该物品.
			AndroidApiSdk.CallBackPayReuslt( -2, "没有找到该物品" );
			return;
		}

		// 以WW开头且长度为10的订单号改用当前时间代替 //
		if( strOrderId.substring(0,2).equalsIgnoreCase("WW") && strOrderId.length() == 10 )
		{
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss"); 
			Date curDate = new Date(System.currentTimeMillis());//获取当前时间  
			strOrderId = formatter.format(curDate);
			System.out.println( strOrderId );
		}
		
		System.out.println("DianXinAiGamePay:"
			+ "pay-- strPayCode:" + payCode + " name:" + PAY_PROP_NAME[payCodeIdx] + " strOrderId:" + strOrderId);
		HashMap<String, String> payParam = new HashMap<String, String>();
		payParam.put("toolsAlias", payCode);
		payParam.put("toolsPrice", strPayPrice);
		payParam.put("toolsDesc", PAY_PROP_NAME[payCodeIdx]);
		payParam.put("cpParams", strOrderId);
		// Success reports 1, while failure and cancel both report -1, so the caller cannot tell
		// them apart by code. Only a failure shows a toast, and error -104 gets its own message.
		EgamePay.pay(m_mainActivity, payParam, new EgamePayListener() {
			
			@Override
			public void paySuccess(Map<String, String> params) {
				Toast.makeText(m_mainActivity, "获取成功", Toast.LENGTH_LONG).show();
				AndroidApiSdk.CallBackPayReuslt( 1, "111" );
			}
			
			@Override
			public void payFailed(Map<String, String> params, int errorInt) {
				if (errorInt == -104 ) {
					Toast.makeText(m_mainActivity, "当前仅支持电信用户", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(m_mainActivity, "获取失败:" + errorInt, Toast.LENGTH_LONG).show();
				}
				AndroidApiSdk.CallBackPayReuslt( -1, "111" );
			}
			
			@Override
			public void payCancel(Map<String, String> params) {
				AndroidApiSdk.CallBackPayReuslt( -1, "111" );	
			}
		});

		
		return;

	}
	
	public static boolean ifInit() {
		return m_mainActivity != null;
	}
	
}
