/*
 * Wraps the GameInterface billing library around one activity shared by the whole process.
 * InitYiDongJd stores that activity and initializes the library once, and most other methods skip
 * their calls until it has been set. A purchase starts in StartVac, which shows a confirmation
 * dialog while a configured cutoff date has not yet passed. It then goes to PayInner, which maps
 * the game's pay index to a billing code and passes the library's result on to
 * AndroidApiSdk.CallBackPayReuslt. The activity and the pending purchase live in static fields
 * that every instance shares.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.pelranor.common.AndroidApi;
import com.pelranor.common.AndroidApiSdk;
import com.pelranor.mxpush.PokerConf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class YiDongJdSms
{

	/**
	 * Billing codes looked up by the game's pay index as strJDPayCode[iPayCode], so a pay index
	 * must be 0 to 14.
	 */
	private static String[] strJDPayCode = new String[] {
			"001", 
			"002", 
			"003", 
			"004", 
			"005", 
			"222",
			"006",
			"011", 
			"012", 
			"007", 
			"008",
			"666", 
			"008",
			"009", 
			"010", };// 15

	/**
	 * Confirmation messages with the same indexes as strJDPayCode; StartVac shows them before
	 * billing while the prompt period is active.
	 */
	public static final String[] COUTION = new String[] {
			"购买 一折大礼包 需支付￥1.00元，取消不扣费，是否购买？",
			"购买 超级炸弹 需支付￥2.00元，取消不扣费，是否购买？",
			"购买 关卡复活 需支付￥2.00元，取消不扣费，是否购买？",
			"购买 36金葫芦 需支付￥4.00元，取消不扣费，是否购买？",
			"购买 5点体力值 需支付￥4.00元，取消不扣费，是否购买？",
			"0",
		"购买 76金葫芦 需支付￥8.00元，取消不扣费，是否购买？",
			"购买 20000明星币 需支付￥4.00元，还可额外获赠20局VIP特权，取消不扣费，是否购买？",
			"购买 50000明星币 需支付￥10.00元，还可额外获赠50局VIP特权，取消不扣费，是否购买？",
			"购买 158金葫芦 需支付￥15.00元，取消不扣费，是否购买？",
			"购买 40000M点 需支付￥4.00元，取消不扣费，是否购买？",
			"购买 正版激活 需支付￥0.10元，取消不扣费，是否购买？",
			"购买 特惠礼包 需支付￥8.00元，取消不扣费，是否购买？",
			"购买 首次复活 需支付￥0.10元，取消不扣费，是否购买？",
			"购买 提前选用 需支付￥30.00元，取消不扣费，是否购买？",
			};

		 
		
		/**
		 * Set once by InitYiDongJd and never cleared; while it is null the library counts as
		 * uninitialized and most methods skip their library calls.
		 */
		private static Activity mYDJDMainActivity = null;
	private static String mYdJDPayCode =	"";

		public void InitYiDongJd(Activity main, String gameName, String provider, String serviceTel)
	{
		
		if (mYDJDMainActivity == null)
		{
			mYDJDMainActivity = main;
			GameInterface.initializeApp(main, gameName, provider, serviceTel, null, null);        
			System.out.println("InitYiDongJd 初始化基地SDK成功");
		}
		
	}
	
	public boolean GetJDSoundOpen()
	{
		if (mYDJDMainActivity!=null)
		{
			return GameInterface.isMusicEnabled();
		}
		// Before initialization, sound is reported as enabled.
		return true;
	}
	public void OpenMoreGame()
	{
		if (mYDJDMainActivity!=null)
		{
			GameInterface.viewMoreGames(mYDJDMainActivity);	
		}		
	}
	public void exitGame()
	{
		if (mYDJDMainActivity!=null)
		{
			// The library runs its own exit prompt: confirming finishes the activity and ends the
			// process with System.exit(0), and cancelling does nothing.
			GameInterface.exit(mYDJDMainActivity,new GameInterface.GameExitCallback()
			    {
			    	
			            @Override
			            public void onConfirmExit() 
			            {
					mYDJDMainActivity.finish();
				System.exit(0);

			            }
			    	
			            @Override
			            public void onCancelExit() 
			            {

			            }
		    });
		}		
	}
	/**
	 * The pending purchase is kept in static fields so the dialog's buy button can still read it
	 * after StartVac has returned.
	 */
	public static int m_iPayCode = 0;
	public static String m_strOrderId = "";
	public static String m_strUserName = "";
	public static String m_strCoution = "";

	public void StartVac(int iPayCode, String strOrderId, String strUserName,
		float fPayPrice)
	{
		// Null means pay at once; it becomes a message only when IsContionOverData returns true,
		// so once the cutoff has passed, or if none is set, purchases skip the dialog.
		m_strCoution = null;
		
		// 提示
		if (IsContionOverData()){
			m_strCoution = COUTION[iPayCode];
			
			m_iPayCode = iPayCode;
			m_strOrderId = strOrderId;
			m_strUserName = strUserName;
			// Index 8 with the user name buy_vip gets its own message; strUserName must be
			// non-null here.
			if(iPayCode ==8 && strUserName.equals("buy_vip")){
				m_strCoution = "购买 VIP特权 需支付￥10.00元，额外赠送50000星币，取消不扣费，是否购买？";
			}
		}

		if (m_strCoution == null)
		{ // 直接支付
			PayInner(iPayCode, strOrderId, strUserName);
		}
		else
		{
			// The dialog cannot be dismissed with back: only the buy button starts billing, and
			// cancel reports -1 with a cancel message.
			new AlertDialog.Builder(mYDJDMainActivity)
					.setCancelable(false)
					.setTitle("提示")
					.setMessage(m_strCoution)
					.setPositiveButton("购买",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									PayInner(m_iPayCode, m_strOrderId, m_strUserName);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int which)
								{
									AndroidApiSdk.CallBackPayReuslt(-1,
											"支付已取消");
								}
							}).show();
		}
	}
	
	public static void PayInner(int iPayCode, String strOrderId, String strUserName)
	{
		if (mYDJDMainActivity!=null)
		{
				mYdJDPayCode = strJDPayCode[iPayCode];
				
				GameInterface.doBilling(mYDJDMainActivity, true, true,mYdJDPayCode, null, new GameInterface.IPayCallback()
				{
					
					@Override
					public void onResult(int iResultCode, String strResultMsg, Object objResultData)
					{
						// Code 1 shows a success toast and reports 1; code 2 shows a failure toast
						// and reports -1; code 3 reports -1 with no toast; any other code reports
						// nothing.
						if(1 == iResultCode)
						{
							Toast.makeText(AndroidApi.mainActivity, "道具获取成功。", Toast.LENGTH_LONG).show();
							AndroidApiSdk.CallBackPayReuslt(1, " ");
						}
						else if(2 == iResultCode)
						{
							Toast.makeText(AndroidApi.mainActivity, "道具获取失败。", Toast.LENGTH_LONG).show();
							AndroidApiSdk.CallBackPayReuslt(-1, " ");
						}	
						else if(3 == iResultCode)
						{
							AndroidApiSdk.CallBackPayReuslt(-1, " ");
						}	
						
					}
				});	
		}		
	}
	
	/**
	 * True only while the current time is before the mm_coution_over_date value from the assets
	 * config, parsed as yyyy-MM-dd. A null, empty or unparseable value such as "soon" gives false,
	 * which turns the prompt off.
	 */
	public static boolean IsContionOverData()
	{
		String strMMDate = PokerConf.AssetsGetValueStr(mYDJDMainActivity, "mm_coution_over_date", "agent.txt", "agent_info");
		if (strMMDate != null && strMMDate.length() > 0)
		{
			Date dateMM = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				dateMM = sdf.parse(strMMDate);
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			if (dateMM != null)
			{
				Date dtNow = new Date();

				System.out.println("dtNow:"+dtNow+"   dt:"+dateMM);
				if (dtNow.before(dateMM) == true)
					return true;
			}
		}
		return false;
	}
	
	
}
